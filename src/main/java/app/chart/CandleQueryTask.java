/*
 * Carries one candle-stick query's arguments so ChartPage can post it to its main-thread handler,
 * possibly with a delay, and run it later. Every mode value leads to the same
 * requestCandleStickDataInternal call. The page uses mode 0 for the first try and 1 for retries.
 */
package app.chart;

public final class CandleQueryTask implements Runnable {
    public final String code;
    public final String period;
    /**
     * Epoch seconds; the page turns them into a local date and time when it builds the request.
     */
    public final long endTimestamp;
    public final boolean isNRTR;
    public final int nPeriod;
    public final ChartPage page;
    public final int mode;

    public CandleQueryTask(ChartPage page, String code, String period, boolean isNRTR, int nPeriod, long endTimestamp, int mode) {
        this.mode = mode;
        this.page = page;
        this.code = code;
        this.period = period;
        this.isNRTR = isNRTR;
        this.nPeriod = nPeriod;
        this.endTimestamp = endTimestamp;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                page.requestCandleStickDataInternal(code, period, isNRTR, nPeriod, endTimestamp);
                return;
            default:
                page.requestCandleStickDataInternal(code, period, isNRTR, nPeriod, endTimestamp);
                return;
        }
    }
}
