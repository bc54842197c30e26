package app.chat;

/** A 401 answer to a request that carried a session token: the session has ended. */
public final class UnauthorizedException extends Exception {
    public UnauthorizedException(String message) {
        super(message);
    }
}
