package app.chat;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** A server answer: its status code and the bytes of its body. */
public final class HttpResponse {
    public final int code;
    public final byte[] body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public final boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** The body as a JSON object, or an empty one when the body is not a JSON object. */
    public final JSONObject toJson() {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
