package app.trade.adapter;

import android.content.DialogInterface;

import com.brilaria.ui.JoinActivity;

/**
 * Dismiss listener of JoinActivity's alerts. kind 0: the server created the account (code 9), so
 * closing the message closes the sign-up screen.
 */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final JoinActivity activity;

    public DialogDismissHandler(JoinActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
