package app.trade.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;

/**
 * Dismiss listener of MainActivity's closing alerts: kind 0 after the session timeout (the
 * connections are already closed), kind 1 after a lost connection. Both return to the login
 * screen.
 */
public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
            case 1:
            default:
                if (!activity.isFinishing()) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
                break;
        }
    }
}
