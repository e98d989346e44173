/*
 * Hosts a web chart in a WebView and bridges it to the app's market data. On resume it loads the
 * chart from the connected host when the current code has type 2 and a market other than 3;
 * otherwise it shows a placeholder. The page script calls back through the "AndroidChart"
 * interface: requestCode and leaveCode switch live trades on and off, and onTrade then pushes them
 * as "receiveTrade" events. queryCandleStickData sends a candle request tagged with a random id
 * kept in pendingTradeIds, until sendCandleStickResponses finds the matching CandleList and
 * delivers it as "responseQueryCandleStickData". All script execution is posted to mainHandler.
 */
package app.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilaria.ui.MainActivity;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.code.CodeEntry;
import app.code.CandleList;
import app.code.Quote;
import app.code.StockCode;
import app.code.Candle;

import app.config.ServerConfig;
import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.dispatch.DispatchCallback;
import app.handler.HandlerCallback;
import app.io.RequestWriter;
import app.common.AppLog;
import app.market.OptionChainRepository;
import app.market.OrderListener;
import app.net.AppUtils;
import app.code.CodeTable;
import app.connection.ConnectionStates;
import app.session.SessionManager;
import app.task.SymbolListTask;

import trade.order.PriceRange;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChartPage extends BaseChartFragment implements View.OnClickListener {

    public TextView placeholderView;
    public WebView webView;
    /**
     * Numbers each dispatched event so every script declares a variable name that no earlier
     * script used.
     */
    public int eventCounter = 0;
    /**
     * True until the chart URL is loaded or the script calls requestCode; onDestroyView and reset
     * set it again so the next resume reloads.
     */
    public boolean needsLoad = true;
    /**
     * Set by requestCode and cleared by leaveCode and reset; onTrade forwards trades only while it
     * is true.
     */
    public boolean subscribed = false;
    /**
     * Today's date as a yyyymmdd integer, computed in onTrade when a quote has no date.
     */
    public int cachedDate = 0;
    /**
     * Holds the random ids of candle queries sent and not yet answered; it is cleared on each
     * fresh chart load.
     */
    public final ArrayList<Long> pendingTradeIds = new ArrayList<>();
    /**
     * JavaScript-interface methods run on a WebView background thread, so work that touches the
     * WebView is posted to the main looper through this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper(), new HandlerCallback(1));

    public ChartPage(SpeedMainFragment fragment) {
        super(fragment);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        View view = inflater.inflate(2131492934, container, false);
        placeholderView = (TextView) view.findViewById(2131296963);
        webView = (WebView) view.findViewById(2131297127);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);
        // Zoom is off and text zoom is pinned at 100, so system font scaling does not change the
        // chart layout.
        settings.setLoadWithOverviewMode(true);
        // The chart script needs JavaScript and DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setTextZoom(100);
        webView.setWebViewClient(new ChartWebViewClient());
        webView.setWebChromeClient(new AlertChromeClient(this));
        // Exposes this object's @JavascriptInterface methods to the page as window.AndroidChart.
        webView.addJavascriptInterface(this, "AndroidChart");
        MainActivity activity = (MainActivity) getActivity();
        // The activity is null when the fragment is detached; the cast assumes a MainActivity.
        if (activity != null) {
            activity.setMainMenuVisible(true);
        }
        return view;
    }

    @Override
    public final void onPagePause() {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        needsLoad = true;
    }

    @Override
    public final void deactivate() {
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A chart that is already loaded is kept as it is across resumes.
        if (!needsLoad) {
            return;
        }
        CodeEntry entry = ClientConstants.currentCode;
        if (entry == null) {
            return;
        }
        int market = entry.code.market;
        // For example, an entry of type 2 in market 3 gets the placeholder.
        if (entry.type == 2 && market != 3) {
            webView.setVisibility(0);
            placeholderView.setVisibility(4);
            // Ids of queries from an earlier chart are dropped, because their answers would go to
            // a page that is gone.
            pendingTradeIds.clear();
            // The URL carries the device kind, the code and a fixed interval of 10, on port 20048
            // of the connected host.
            String url = "http://" + ConnectionStates.host + ":20048/xchart.html?device=android&code=" + ClientConstants.currentCode.code.code + "&interval=" + 10;
            webView.loadUrl(url);
            needsLoad = false;
            return;
        }
        // 4 is INVISIBLE and 0 is VISIBLE, so the hidden view keeps its layout space.
        webView.setVisibility(4);
        placeholderView.setVisibility(0);
    }

    @Override
    public final void onOrderUpdate() {
    }

    @Override
    public final void reset() {
        needsLoad = true;
        subscribed = false;
    }

    @Override
    public final void onQuote(PriceRange range) {
    }

    @Override
    public final void onSessionStart() {
    }

    @Override
    public final void onSessionEnd() {
    }

    @Override
    public final void onBookUpdate(OrderListener listener) {
    }

    @Override
    public final void onTrade(OrderListener listener) {
        // Nothing is sent until the chart has loaded and the script has subscribed.
        if (needsLoad || !subscribed) {
            return;
        }
        Quote quote = listener.quote;
        if (quote == null || quote.time == null) {
            return;
        }
        listener.refresh();
        try {
            // The quote is read again after refresh, so the values sent are the ones present after
            // refresh.
            Quote pt = listener.quote;
            int dateInt;
            // A missing date becomes today's date in seoulZone, as year*10000 + month*100 + day.
            if (pt.date == null) {
                LocalDateTime now = LocalDateTime.now(app.code.DateFormats.seoulZone);
                cachedDate = (now.getYear() * 10000) + (now.getMonthValue() * 100) + now.getDayOfMonth();
                dateInt = cachedDate;
            } else {
                dateInt = Integer.parseInt(pt.date);
            }
            int timeInt = Integer.parseInt(pt.time);
            DateTimeFormatter fmt = app.code.DateFormats.yyyymmddFormat;

            LocalDateTime localDateTime;
            if (dateInt == 0) {
                localDateTime = LocalDateTime.now(app.code.DateFormats.seoulZone);
            } else {
                int year = dateInt / 10000;
                int month = (dateInt % 10000) / 100;
                int day = dateInt % 100;
                int hour = 0, minute = 0, second = 0;
                // The time is hhmmss: for example, 93015 gives 9:30:15. A time of 0 or less leaves
                // midnight.
                if (timeInt > 0) {
                    hour = timeInt / 10000;
                    minute = (timeInt % 10000) / 100;
                    second = timeInt % 100;
                }
                // A date of 0, or one with a zero year, month or day, falls back to the current
                // time.
                if (year == 0 || month == 0 || day == 0) {
                    localDateTime = LocalDateTime.now(app.code.DateFormats.seoulZone);
                } else {
                    localDateTime = LocalDateTime.of(year, month, day, hour, minute, second);
                }
            }
            // The local time is read in seoulZone and turned into epoch seconds, the unit sent as
            // tradeTime.
            long epockSeconds = localDateTime.atZone(app.code.DateFormats.seoulZone).toEpochSecond();

            JSONObject obj = new JSONObject();
            obj.put("code", listener.entry.code.code);
            obj.put("tradePrice", pt.price);
            obj.put("tradeVolume", Integer.parseInt(pt.tradeVolume));
            obj.put("tradeTime", epockSeconds);
            obj.put("chedate", dateInt);
            obj.put("chetime", timeInt);

            dispatchJsEvent("tradeEvent", "receiveTrade", obj.toString());
        } catch (JSONException e) {
            AppLog.logError(e);
        }
    }

    /**
     * Builds a script that creates a CustomEvent named by action, with data as its detail, and
     * dispatches it on window. data must therefore be a JavaScript literal such as a JSON object
     * string. For example, name "tradeEvent" with counter 7 declares tradeEvent7.
     */
    public final void dispatchJsEvent(String name, String action, String data) {
        eventCounter++;
        String js = "let " + name + eventCounter + " = new CustomEvent(\"" + action + "\", { detail: " + data + " });\n javascript:window.dispatchEvent(" + name + eventCounter + "); \n";
        // The script is handed to a DispatchCallback on the main thread, which runs it.
        mainHandler.post(new DispatchCallback(this, 4, js));
    }

    @JavascriptInterface
    public void queryAllSymbols() {
        mainHandler.post(new SymbolListTask(14, this));
    }

    @JavascriptInterface
    public void queryCandleStickData(String symbolCode, String period, boolean isNRTR, int nPeriod, long endTimestamp) {
        // Unknown symbols are ignored, and so are calls made while no listener is current.
        StockCode stockCode = OptionChainRepository.getInstance().getByKey(symbolCode);
        if (stockCode == null) {
            return;
        }
        OrderListener listener = OrderListener.current;
        if (listener == null) {
            return;
        }
        long retryDelay = 0L;
        // When the requested symbol is not the listener's current code, a DispatchCallback
        // carrying the stock code is posted first, and the query waits 600 ms.
        if (!symbolCode.equals(listener.entry.code.code)) {
            mainHandler.post(new DispatchCallback(this, 5, stockCode));
            retryDelay = 600L;
        }
        mainHandler.postDelayed(new CandleQueryTask(this, symbolCode, period, isNRTR, nPeriod, endTimestamp, 0), retryDelay);
    }

    /**
     * Runs on the main thread from CandleQueryTask. It re-posts itself every 500 ms while no
     * listener is current or the current code differs from the requested symbol.
     */
    public final void requestCandleStickDataInternal(String symbolCode, String period, boolean isNRTR, int nPeriod, long endTimestamp) {
        StockCode stockCode = OptionChainRepository.getInstance().getByKey(symbolCode);
        if (stockCode == null) {
            return;
        }
        OrderListener listener = OrderListener.current;
        if (listener == null || !symbolCode.equals(listener.entry.code.code)) {
            mainHandler.postDelayed(new CandleQueryTask(this, symbolCode, period, isNRTR, nPeriod, endTimestamp, 1), 500L);
            return;
        }
        // This random id tags the request; sendCandleStickResponses matches it against
        // CandleList.timestamp.
        long queryId = new Random().nextLong();
        int querySubType;
        int periodUnit;
        // "1D" gives sub type 5 with unit 1. Any other period is parsed as the unit with sub type
        // 4; for example, "15" gives unit 15, and non-numeric text throws.
        if ("1D".equals(period)) {
            querySubType = 5;
            periodUnit = 1;
        } else {
            periodUnit = Integer.parseInt(period);
            querySubType = 4;
        }
        // The count is rounded up to the next multiple of 100 strictly above nPeriod: 250 gives
        // 300, 300 gives 400, and 0 gives 100.
        int count = (nPeriod / 100 + 1) * 100;

        LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochSecond(endTimestamp), app.code.DateFormats.seoulZone);
        String startDate = String.valueOf(app.code.DateFormats.toDateInt(time));
        // The end time becomes hhmmss, so 9:05:03 gives 90503.
        String startTime = String.valueOf(time.getHour() * 10000 + time.getMinute() * 100 + time.getSecond());

        if (isNRTR) {
            startDate = "99999999";
            startTime = "";
        }

        // The id is recorded before sending so a fast answer finds it. It is also recorded when
        // nothing is sent, and then it stays pending.
        pendingTradeIds.add(Long.valueOf(queryId));
        CodeEntry entry = new CodeEntry(stockCode, 2);

        if (OrderListener.isActive()) {
            try {
                RequestWriter writer = new RequestWriter();
                writer.sendCandleSticks(entry, queryId, querySubType, periodUnit, count, startDate, startTime);
                // flagCc selects the session connection instead of ConnectionManager; with a null
                // session connection nothing goes out.
                if (ServerConfig.flagCc) {
                    SessionManager sm = SessionManager.getInstance();
                    if (sm.connection != null) {
                        sm.connection.send(writer);
                    }
                } else {
                    ConnectionManager.getInstance().sendRequest(writer);
                }
            } catch (Exception e) {
                AppLog.logError(listener, e);
            }
        }
    }

    @Override
    public final void sendCandleStickResponses() {
        OrderListener listener = OrderListener.current;
        if (listener == null) {
            return;
        }

        // Each pending id is looked up in the listener's candleQueue. The match is removed and the
        // loop breaks at once, so the queue iterator is not advanced after the list has been
        // changed.
        Iterator<Long> pending = pendingTradeIds.iterator();
        while (pending.hasNext()) {
            Long tradeId = pending.next();
            CandleList trades = null;
            LinkedList candleQueue = listener.candleQueue;
            Iterator it = candleQueue.iterator();
            while (it.hasNext()) {
                CandleList ct = (CandleList) it.next();
                if (ct.timestamp == tradeId) {
                    candleQueue.remove(ct);
                    trades = ct;
                    break;
                }
            }
            // Ids with no answer yet stay pending for a later call.
            if (trades == null) continue;

            // Removing through the iterator lets the loop over pending ids carry on.
            pending.remove();
            try {
                JSONObject result = new JSONObject();
                // The page reads these keys exactly as spelled here, trailing colons included.
                result.put("count:", trades.size());
                result.put("code:", trades.group.code.code);
                result.put("name:", trades.group.code.korName);
                // periodType is derived from startIndex through CodeTable.periodName, and nPeriod
                // comes from endIndex.
                result.put("periodType:", CodeTable.periodName(trades.startIndex));
                result.put("nPeriod:", trades.endIndex);
                result.put("queryDate:", trades.label);
                result.put("queryTime:", trades.description);

                JSONArray nodeArray = new JSONArray();
                for (Candle record : (Iterable<Candle>) trades) {
                    JSONObject entryObj = new JSONObject();
                    entryObj.put("time", record.epochSeconds);
                    entryObj.put("open", record.open);
                    entryObj.put("close", record.close);
                    entryObj.put("high", record.high);
                    entryObj.put("low", record.low);
                    entryObj.put("volume", record.volume);
                    nodeArray.put(entryObj);
                }
                result.put("nodeArray", nodeArray);
                dispatchJsEvent("candleEvent", "responseQueryCandleStickData", result.toString());
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void requestCode(String symbolCode) {
        // Only the listener's current code subscribes; the call also marks the chart as loaded.
        if (!symbolCode.equals(OrderListener.current.entry.code.code)) {
            return;
        }
        needsLoad = false;
        subscribed = true;
    }

    @JavascriptInterface
    public void leaveCode(String symbolCode) {
        // A leave for any other code is ignored, so switching codes cannot unsubscribe the new
        // one.
        if (!symbolCode.equals(OrderListener.current.entry.code.code)) {
            return;
        }
        subscribed = false;
    }

    @JavascriptInterface
    public void showToastFromWeb(String message) {
        getBaseActivity().showToast(message);
    }

    @Override
    public final void onClick(View v) {
        // Disables the clicked view for 1000 ms so that repeated taps are dropped.
        AppUtils.disableFor(v, 1000L);
    }
}
