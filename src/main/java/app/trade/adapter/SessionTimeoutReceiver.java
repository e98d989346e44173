package app.trade.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilaria.ui.MainActivity;

import app.config.ServerConfig;
import app.connection.ConnectionManager;
import app.login.SessionPortManager;
import app.session.SessionManager;

/**
 * Broadcast receivers of MainActivity. kind 1: SessionService's timeout (ten minutes in the
 * background) ends the session: the three connections close with reason 7 (sign-off) and the
 * main screen closes.
 */
public final class SessionTimeoutReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public SessionTimeoutReceiver(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SessionPortManager.getInstance().close(7);
        if (ServerConfig.sessionEnabled) {
            SessionManager.getInstance().disconnect(7);
        }
        ConnectionManager.getInstance().cancelTask(7);
        activity.finish();
    }
}
