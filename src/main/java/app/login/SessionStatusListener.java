package app.login;

/**
 * Receives the result of a session-port login (SessionListener.login).
 */
public interface SessionStatusListener {
    void onResult(int sessionResult, int result, String message);
}
