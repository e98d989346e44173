package app.ui;

import com.brilaria.R;
import com.brilaria.ui.MainActivity;

/**
 * Posted to the main screen's UI thread by ConnectionManager and SessionManager.
 * Kind 3: the connection closed or failed; the main screen shows its error dialog.
 */
public final class ShowErrorRunnable implements Runnable {
    public final MainActivity host;
    public final int kind;
    public final Exception error;

    public ShowErrorRunnable(MainActivity host, int kind, Exception error) {
        this.host = host;
        this.kind = kind;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                host.showErrorDialog(host.getString(R.string.msg_connection_closed));
                break;
        }
    }
}
