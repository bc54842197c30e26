package A;

import app.chat.StringCallback;

/** Kind 15 ignores a failed logout: the token is already gone on this side. */
public class c_2 implements StringCallback {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onError(String message) {
    }
}
