package app.trade.adapter;

import com.brilaria.ui.LoginActivity;

import app.net.NetPatterns;

/**
 * Login steps of LoginActivity.
 * kind 0: after the public-IP requests were queued, the login proper (attemptLogin).
 * kind 1: after login result 10 (reconnect to the other server), the login again; the stored
 *         server letter now picks the other entry.
 * kind 2: on its own thread, waits up to 3 s for the public-IP answer, then kind 3 on the UI
 *         thread.
 * kind 3: the session login (attemptSessionLogin).
 */
public final class LoginTask implements Runnable {
    public final int kind;
    public final LoginActivity activity;

    public LoginTask(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 1:
                if (!activity.isFinishing()) {
                    activity.attemptLogin();
                }
                break;
            case 2:
                for (int i = 0; i < 30 && NetPatterns.publicIp == null; i++) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                activity.runOnUiThread(new LoginTask(activity, 3));
                break;
            default:
                if (!activity.isFinishing()) {
                    activity.attemptSessionLogin();
                }
                break;
        }
    }
}
