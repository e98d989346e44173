package app.chart;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class AlertChromeClient extends WebChromeClient {
    public final ChartPage chartPage;

    public AlertChromeClient(ChartPage chartPage) {
        this.chartPage = chartPage;
    }

    @Override  // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        try {
            A0.g_2 builder = new A0.g_2(chartPage.getBaseActivity(), 2131951708);
            // The dialog's message and OK button are set on the builder's params directly.
            e.b params = (e.b) builder.b;
            params.f = message;
            ConfirmClickListener listener = new ConfirmClickListener(jsResult);
            params.g = params.a.getText(android.R.string.ok);
            params.h = listener;
            builder.a().show();
        }
        catch(Exception exception0) {
            exception0.printStackTrace();
        }
        return true;
    }
}
