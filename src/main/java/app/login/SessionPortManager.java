package app.login;

import app.common.AppLog;
import app.connection.BaseConnection;
import app.connection.ConnectionListener;
import app.io.BinaryReader;
import app.net.AppUtils;
import app.session.ConnectTask;
import app.session.ResultListener;
import app.task.LoginTask;

/**
 * Singleton that owns the session-port connection (ConnectTask with mode 1) and reports its login
 * result to a ResultListener.
 */
public final class SessionPortManager implements ConnectionListener {
    public static volatile SessionPortManager instance = null;
    public volatile ConnectTask connection = null;
    public volatile ResultListener sessionStatusListener = null;
    public String userId;
    public String password;

    public static SessionPortManager getInstance() {
        if (instance == null) {
            instance = new SessionPortManager();
        }
        return instance;
    }

    /**
     * If a connection exists, it is stopped with reason 5 and the login is retried after 2000 ms.
     * Otherwise the credentials are stored before the session thread starts, because it reads them.
     */
    public final void login(ResultListener listener, String userId, String password) {
        if (this.connection != null) {
            this.close(5);
            AppUtils.postDelayed(new LoginTask(this, listener, userId, password, 0), 2000L);
        } else {
            this.sessionStatusListener = listener;
            this.userId = userId;
            this.password = password;
            ConnectTask task = new ConnectTask(1);
            this.connection = task;
            task.startSession(this);
        }
    }

    /** Drops the listener and the connection; the connection is given the reason to stop. */
    public final void close(int reason) {
        this.sessionStatusListener = null;
        if (this.connection != null) {
            this.connection.setStatus(reason);
        }
        this.connection = null;
    }

    /** Exceptions of the listener are logged, so they do not reach the connection thread. */
    public final void notifyResult(int sessionResult, int result, String message, Exception error) {
        try {
            if (this.sessionStatusListener != null) {
                this.sessionStatusListener.onResult(sessionResult, result, message);
            }
        } catch (Exception e) {
            AppLog.v(this, e);
        }
    }

    /** The session port sends nothing the client reads after the login. */
    @Override
    public final void onPacket(BinaryReader packet) {
    }

    @Override
    public final void onTimeout(BaseConnection conn) {
        if (this.connection == conn) {
            conn.timedOut = true;
            conn.setStatus(9);
        }
    }

    @Override
    public final void onClosed(BaseConnection conn, Exception error) {
        if (error != null) {
            AppLog.v(this, error);
        }
        if (this.connection == conn) {
            this.connection = null;
        }
    }
}
