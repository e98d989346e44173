package app.chart;

import android.webkit.WebViewClient;

/**
 * Keeps the chart page's navigation inside its WebView.
 */
public final class ChartWebViewClient extends WebViewClient {
}
