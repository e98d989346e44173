package app.dispatch;

import app.chart.ChartPage;
import app.code.CodeEntry;
import app.code.StockCode;

/**
 * Work the chart page posts to the main thread: kind 4 runs a script in the chart, kind 5 switches
 * the speed-order screen to the day contract of the given code (forced, as the screen's other
 * contract choosers switch: the code always differs from the current one here).
 */
public final class DispatchCallback implements Runnable {
    public final ChartPage page;
    public final int kind;
    public final Object arg;

    public DispatchCallback(ChartPage page, int kind, Object arg) {
        this.page = page;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 4:
                if (this.page.webView != null) {
                    this.page.webView.evaluateJavascript((String) this.arg, null);
                }
                break;
            case 5:
                this.page.host.switchContract(this.page, new CodeEntry((StockCode) this.arg, 2), true);
                break;
        }
    }
}
