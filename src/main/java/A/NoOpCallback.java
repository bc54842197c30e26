package A;

import app.chat.StringCallback;

/** Ignores the error: kind 15 is a failed logout, whose token is already gone on this side. */
public class NoOpCallback implements StringCallback {
    public final int kind;

    public NoOpCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onError(String message) {
    }
}
