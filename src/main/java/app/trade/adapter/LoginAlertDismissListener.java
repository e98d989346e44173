package app.trade.adapter;

import android.content.DialogInterface;

import com.brilaria.ui.LoginActivity;

/**
 * Dismiss listener of LoginActivity's alerts. kind 1: after the server-entry error the id field
 * takes the focus again, so the user can correct the id.
 */
public final class LoginAlertDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final LoginActivity activity;

    public LoginAlertDismissListener(int kind, LoginActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (activity.userIdInput != null) {
            activity.userIdInput.requestFocus();
        }
    }
}
