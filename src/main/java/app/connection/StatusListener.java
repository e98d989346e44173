/*
 * Callback that receives the manager, an integer status, an integer result and a message text.
 */
package app.connection;

public interface StatusListener {
    void onResponse(ConnectionManager manager, int status, int result, String message);
}
