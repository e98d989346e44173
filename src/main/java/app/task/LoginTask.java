/*
 * Carries a login call to a later moment, when a manager must first stop its running connection.
 * SessionPortManager, for one, calls close(5), which sets its connection to null, and posts this
 * task 2000 ms later. run then calls login again, which now finds no connection and starts a new
 * one.
 */
package app.task;

import app.connection.ConnectionManager;
import app.connection.StatusListener;
import app.login.SessionPortManager;
import app.session.ResultListener;
import app.session.SessionManager;

/**
 * Retries a login after the earlier connection was stopped: kind 0 on the session port
 * (SessionPortManager), 1 on the auth port (SessionManager), 2 on the trading port
 * (ConnectionManager).
 */
public final class LoginTask implements Runnable {
    public final Object owner;
    public final Object listener;
    public final String userId;
    public final String password;
    /**
     * Chooses the manager in run. It is not checked against the owner's type, so the caller must
     * pass the kind that matches the constructor used, or run throws ClassCastException.
     */
    public final int kind;

    public LoginTask(SessionPortManager owner, ResultListener listener, String userId, String password, int kind) {
        this((Object) owner, listener, userId, password, kind);
    }

    public LoginTask(SessionManager owner, ResultListener listener, String userId, String password, int kind) {
        this((Object) owner, listener, userId, password, kind);
    }

    public LoginTask(ConnectionManager owner, StatusListener listener, String userId, String password, int kind) {
        this((Object) owner, listener, userId, password, kind);
    }

    private LoginTask(Object owner, Object listener, String userId, String password, int kind) {
        this.owner = owner;
        this.listener = listener;
        this.userId = userId;
        this.password = password;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 0 and 1 goes to ConnectionManager.startLogin.
        switch (this.kind) {
            case 0:
                ((SessionPortManager) this.owner).login((ResultListener) this.listener, this.userId, this.password);
                break;
            case 1:
                ((SessionManager) this.owner).login((ResultListener) this.listener, this.userId, this.password);
                break;
            default:
                ((ConnectionManager) this.owner).startLogin((StatusListener) this.listener, this.userId, this.password);
                break;
        }
    }
}
