package app.trade.adapter;

import android.content.Intent;

import com.brilaria.R;
import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;

import app.common.AppLog;
import app.connection.ConnectionManager;
import app.error.ProtocolMappers;
import app.login.SessionPortManager;
import app.net.AppUtils;

/**
 * A login step's answer, on the UI thread. Result 2 (BDN_LOGIN_SUCCESS) of the session port starts
 * the trading login (ConnectionManager.startLogin, answered in onResponse); result 2 of the last
 * login (trading, or the auth port where used) opens the main screen and closes the login screen.
 * Result 10 moves the login to the server entry the message names. Any other result shows the server's message (or the result's name when the server sent none).
 */
public final class LoginSuccessTask implements Runnable {
    public final LoginActivity activity;
    public final int result;
    public final String message;
    public final int status;

    public LoginSuccessTask(LoginActivity activity, int result, String message, int status) {
        this.activity = activity;
        this.result = result;
        this.message = message;
        this.status = status;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (result == 10) {
            // BDN_LOGIN_RECONNECT_TO_OTHER_SERVER from the session or auth port: the message names
            // the user's server entry; it is stored as ConnectionThread stores it, and the login
            // runs again there (as LoginActivity.onResponse does for the trading port).
            char letter = message != null && message.length() > 0 ? message.charAt(0) : 'A';
            AppLog.store("5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_" + SessionPortManager.getInstance().userId, String.valueOf(letter), true);
            ConnectionManager.getInstance().enabled = true;
            AppUtils.postDelayed(new LoginTask(activity, 1), 1000L);
            return;
        }
        if (result == 2 && !activity.tradingLoginStarted) {
            activity.tradingLoginStarted = true;
            SessionPortManager session = SessionPortManager.getInstance();
            ConnectionManager.getInstance().startLogin(activity, session.userId, session.password);
            activity.showProgressDialog(new CancelHandler(2));
            return;
        }
        if (result == 2) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
            return;
        }
        String text = message;
        if (text == null || text.length() == 0) {
            text = activity.getString(R.string.login_failed, ProtocolMappers.bdnLoginResultName(result));
        }
        activity.showAlertDialog(activity.getString(R.string.title1000), text);
    }
}
