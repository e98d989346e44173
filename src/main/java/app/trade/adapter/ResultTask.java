/*
 * Carries one connection answer from a network callback to the UI thread of the sign-up or login
 * screen. The constructor used decides which fields are set: kind 0 relies on manager, status and
 * result, kind 1 on result, message and status. The activity is held as Object and cast by kind,
 * so a kind that does not match the constructor's activity type fails with ClassCastException.
 */
package app.trade.adapter;

import com.brilaria.R;
import com.brilaria.ui.JoinActivity;
import com.brilaria.ui.LoginActivity;

import app.common.AppLog;
import app.connection.ConnectionManager;
import app.event.ErrorEvent;
import app.io.RequestWriter;
import app.net.AppUtils;
import app.session.SessionManager;

/**
 * Connection answers handled on the UI thread.
 * kind 0 (JoinActivity, anonymous connection): status 2 registers the screen for the server's
 *        answer (ErrorEvent) and sends the join request with the nine fields; otherwise the
 *        connection error is shown.
 * kind 1 (LoginActivity, trading login when the auth connection is used): success goes on with
 *        SessionManager.login; a failure is shown as LoginSuccessTask shows it.
 */
public final class ResultTask implements Runnable {
    public final int kind;
    public final Object activity;
    public final int status;
    public final int result;
    public final String message;
    public final ConnectionManager manager;

    public ResultTask(JoinActivity activity, int status, ConnectionManager manager, int result, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.status = status;
        this.manager = manager;
        this.result = result;
        this.message = null;
    }

    public ResultTask(LoginActivity activity, int result, String message, int status, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
        this.message = message;
        this.status = status;
        this.manager = null;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                JoinActivity join = (JoinActivity) activity;
                // Falls back to the shared instance when the constructor got a null manager.
                ConnectionManager cm = manager != null ? manager : ConnectionManager.getInstance();
                if (status == 2) {
                    // The listener is added before the request goes out, so the server's answer
                    // cannot arrive before the screen is registered for it.
                    cm.addListener(ErrorEvent.class, join);
                    try {
                        RequestWriter request = new RequestWriter();
                        // The password goes through AppUtils.trimText while the other text fields
                        // use JoinActivity.getTrimmedText; the country is the spinner's selected
                        // item as text, which is "null" when nothing is selected.
                        request.sendRegister(JoinActivity.getTrimmedText(join.userIdInput),
                                AppUtils.trimText(join.passwordInput),
                                JoinActivity.getTrimmedText(join.realNameInput),
                                JoinActivity.getTrimmedText(join.emailInput),
                                JoinActivity.getTrimmedText(join.phoneInput),
                                String.valueOf(join.countrySpinner.getSelectedItem()),
                                JoinActivity.getTrimmedText(join.cityInput),
                                JoinActivity.getTrimmedText(join.nicknameInput),
                                JoinActivity.getTrimmedText(join.referralCodeInput));
                        cm.sendRequest(request);
                    } catch (Exception e) {
                        // A failure while building or sending removes the listener and closes the
                        // connection with reason 3 before the alert, so no listener is left
                        // waiting for an answer.
                        AppLog.logError(e);
                        cm.removeListener(join);
                        cm.cancelTask(3);
                        join.showAlertDialog(join.getString(R.string.title1000), join.getString(R.string.join_connect_failed, result));
                    }
                } else {
                    // Any status other than 2 closes the connection with reason 3 and shows the
                    // same alert, formatted with the result code.
                    cm.cancelTask(3);
                    join.showAlertDialog(join.getString(R.string.title1000), join.getString(R.string.join_connect_failed, result));
                }
                break;
            }
            default: {
                LoginActivity login = (LoginActivity) activity;
                // A login screen that is already closing gets neither a progress dialog nor a next
                // login step.
                if (login.isFinishing()) {
                    return;
                }
                if (result == 2) {
                    ConnectionManager cm = ConnectionManager.getInstance();
                    // The credentials are the ones ConnectionManager kept for the trading login,
                    // not the current input fields.
                    SessionManager.getInstance().login(login, cm.loginUser, cm.loginPassword);
                    // Cancelling this progress dialog runs CancelHandler kind 2, which closes the
                    // login connections with reason 7.
                    login.showProgressDialog(new CancelHandler(2));
                } else {
                    // Run directly rather than posted, since this already runs on the UI thread;
                    // result 10 moves the login to another server entry, any other result shows
                    // the alert.
                    new LoginSuccessTask(login, result, message, status).run();
                }
                break;
            }
        }
    }
}
