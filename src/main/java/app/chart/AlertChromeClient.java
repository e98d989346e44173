/*
 * Shows JavaScript alert() calls from the chart WebView as native dialogs. The page's JsResult is
 * confirmed through ConfirmClickListener when OK is pressed. It is cancelled when the dialog is
 * dismissed or when building the dialog throws.
 */
package app.chart;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

public final class AlertChromeClient extends WebChromeClient {
    /**
     * The owning page supplies the activity that the dialog is built on.
     */
    public final ChartPage chartPage;

    public AlertChromeClient(ChartPage chartPage) {
        this.chartPage = chartPage;
    }

    @Override  // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(chartPage.getBaseActivity(), 2131951708);
            builder.setMessage(message);
            ConfirmClickListener listener = new ConfirmClickListener(jsResult);
            builder.setPositiveButton(android.R.string.ok, listener);
            // The page waits for an answer: a cancelled dialog (back key, touch outside) answers it too.
            builder.setOnCancelListener(dialog -> jsResult.cancel());
            builder.show();
        }
        catch(Exception exception0) {
            exception0.printStackTrace();
            jsResult.cancel();
        }
        // Returning true claims the alert, so WebView shows no dialog of its own and this code
        // must resolve the JsResult on every path.
        return true;
    }
}
