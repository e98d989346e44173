package app.trade.adapter;

import com.brilaria.BaseApplication;
import com.brilaria.ui.IntroActivity;

import app.connection.ClientConstants;

/**
 * The splash screen's work. kind 0 runs on its own thread: once per start it shows the loading
 * state, loads the server entries (when not loaded yet) and then hands kind 2 to the UI thread.
 * kind 1 shows the loading state and the version; kind 2 ends it and opens the login screen.
 */
public final class IntroTask implements Runnable {
    public final int kind;
    public final IntroActivity activity;

    public IntroTask(IntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                if (activity.loadStarted) {
                    return;
                }
                activity.loadStarted = true;
                activity.runOnUiThread(new IntroTask(activity, 1));
                BaseApplication.loadServerEntries(activity.getApplicationContext());
                activity.runOnUiThread(new IntroTask(activity, 2));
                break;
            }
            case 1: {
                activity.showProgress();
                if (ClientConstants.versionName != null) {
                    activity.versionView.setText(ClientConstants.versionName);
                }
                break;
            }
            default: {
                activity.dismissProgressDialog();
                if (!activity.isFinishing()) {
                    activity.openLoginScreen();
                }
                break;
            }
        }
    }
}
