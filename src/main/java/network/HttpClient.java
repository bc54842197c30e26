package network;

import app.chat.HttpResponse;
import app.chat.UnauthorizedException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Sends a JSON request to the app's server and returns its answer. */
public final class HttpClient {
    /** The server's address; the tests and the start point it at this machine. */
    public static String baseUrl = "https://mmp.norvel.example";

    /**
     * A path that is a full address is used as it is. The token goes as a Bearer header when it is
     * not empty, and a 401 to such a request throws UnauthorizedException.
     */
    public static HttpResponse request(String method, String path, JSONObject body, String token, int timeoutMs) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        boolean authorized = token != null && !token.isEmpty();
        if (authorized) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            int code = connection.getResponseCode();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream input = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while (input != null && (read = input.read(buffer)) != -1) bytes.write(buffer, 0, read);
            }
            HttpResponse response = new HttpResponse(code, bytes.toByteArray());
            if (code == 401 && authorized) throw new UnauthorizedException(response.toJson().optString("detail", "Oturum sona erdi."));
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
