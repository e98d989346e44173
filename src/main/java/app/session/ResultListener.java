/*
 * Callback receiving a login's session result, application result and message.
 */
package app.session;

public interface ResultListener {
    void onResult(int sessionResult, int appResult, String message);
}
