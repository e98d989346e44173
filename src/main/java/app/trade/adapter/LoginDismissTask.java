package app.trade.adapter;

import com.brilaria.ui.LoginActivity;

/**
 * Ends the login progress on the UI thread: kind 0 after the trading connection's answer, kind 1
 * after the session or auth connection's answer.
 */
public final class LoginDismissTask implements Runnable {
    public final int kind;
    public final LoginActivity activity;

    public LoginDismissTask(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.dismissProgressDialog();
    }
}
