package app.trade.adapter;

import com.brilaria.R;
import com.brilaria.ui.MainActivity;

import app.connection.ConnectionManager;
import app.connection.ConnectionStates;
import app.connection.StatusListener;
import app.io.ServerEntry;

/**
 * The server asked the client to move to another server entry (ReconnectEvent; ConnectionManager
 * has stored the entry's letter for the user).
 * kind 0 (UI thread): takes the new entry and logs in there again with "__CONN_CHANGE__"
 *        (ConnectionManager.enabled); while that runs the screen counts as paused, so the close
 *        of the old connection shows no error. The answer comes to this object as StatusListener.
 * kind 1 (UI thread): the new login succeeded, the screen is bound to the managers again.
 * kind 2 (UI thread): the new login failed, its message is shown.
 */
public final class MainReconnectTask implements Runnable, StatusListener {
    public final int kind;
    public final MainActivity activity;
    public String message;

    public MainReconnectTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ConnectionManager cm = ConnectionManager.getInstance();
                String user = cm.loginUser;
                String password = cm.loginPassword;
                ServerEntry ce = ServerEntry.lookup(user);
                if (ce == null) {
                    activity.showErrorDialog(activity.getString(R.string.msg2141));
                    return;
                }
                ConnectionStates.host = ce.host;
                ConnectionStates.tradingPort = ce.tradingPort;
                ConnectionStates.authPort = ce.authPort;
                ConnectionStates.sessionPort = ce.sessionPort;
                activity.isPaused = true;
                cm.enabled = true;
                cm.startLogin(new MainReconnectTask(activity, 3), user, password);
                break;
            }
            case 1:
                activity.resetFragmentState();
                break;
            default:
                activity.showErrorDialog(message);
                break;
        }
    }

    @Override
    public final void onResponse(ConnectionManager manager, int status, int result, String message) {
        manager.progressListener = null;
        MainReconnectTask next = new MainReconnectTask(activity, result == 2 ? 1 : 2);
        next.message = message == null || message.length() == 0
                ? activity.getString(R.string.login_failed, String.valueOf(result)) : message;
        activity.runOnUiThread(next);
    }
}
