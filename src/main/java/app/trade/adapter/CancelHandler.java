package app.trade.adapter;

import android.content.DialogInterface;

import app.config.ServerConfig;
import app.connection.ConnectionManager;
import app.login.SessionPortManager;
import app.session.SessionManager;

/**
 * Progress-dialog cancel: the user gave up waiting.
 * kind 0: the sign-up connection is closed (reason 3, as after the join answer).
 * kind 2: the login connections are closed (reason 7, sign-off).
 */
public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final int kind;

    public CancelHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ConnectionManager.getInstance().cancelTask(3);
                break;
            default:
                SessionPortManager.getInstance().close(7);
                if (ServerConfig.useSessionManager) {
                    SessionManager.getInstance().disconnect(7);
                }
                ConnectionManager.getInstance().cancelTask(7);
                break;
        }
    }
}
