package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import com.brilaria.ui.MainActivity;
import com.brilaria.ui.speed.SpeedMainFragment;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;

import app.chart.ChartPage;
import app.connection.ClientConstants;

import stub.StandInState;

/**
 * The web chart page (page 4 of the speed screen) against the stand-in: the page is loaded from the trading server's
 * host, and the calls the page's script makes on the AndroidChart bridge are answered with events run in the WebView.
 * Robolectric's WebView runs no script, so the test calls the bridge as the page would and reads the script the app
 * evaluates.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        // a fresh start: no contract chosen yet (an earlier test in this JVM may have switched it)
        ClientConstants.currentCode = null;
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Logs in, opens the speed screen and its chart tab; returns the chart page. */
    private ChartPage openChart() {
        MainActivity main = driver.login("demo01", "demo1234");
        assertNotNull("login", main);
        AppDriver.open(main, R.id.nav_speed);
        SpeedMainFragment screen = (SpeedMainFragment) AppDriver.current(main);
        assertNotNull("speed screen", screen);
        AppDriver.waitUntil(() -> screen.controller != null, 5000L);
        screen.rootView.findViewById(R.id.speed_tab_chart).performClick();
        AppDriver.waitUntil(() -> screen.page4 != null && screen.currentPage == screen.page4
                && shadowOf(screen.page4.webView).getLastLoadedUrl() != null, 5000L);
        return screen.page4;
    }

    /** Waits for the next script the page gets that dispatches the event; returns the event's detail (null if none). */
    private static JSONObject awaitEvent(WebView web, String event, String before) throws Exception {
        String[] js = new String[1];
        AppDriver.waitUntil(() -> {
            js[0] = shadowOf(web).getLastEvaluatedJavascript();
            return js[0] != null && !js[0].equals(before) && js[0].contains("new CustomEvent(\"" + event + "\"");
        }, 5000L);
        if (js[0] == null || js[0].equals(before) || !js[0].contains(event)) {
            return null;
        }
        int start = js[0].indexOf("{ detail: ") + "{ detail: ".length();
        return new JSONObject(js[0].substring(start, js[0].lastIndexOf(" });")));
    }

    @Test
    public void candleQueryThroughBridgeIsAnsweredWithStandInTrades() throws Exception {
        ChartPage page = openChart();
        WebView web = page.webView;
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, page.placeholderView.getVisibility());
        // the page comes from the server: no local files are open to it
        assertFalse(web.getSettings().getAllowFileAccess());
        assertEquals("http://127.0.0.1:" + StandInState.chartPort(driver.serverA) + "/xchart.html?device=android&code=101W3000&interval=10",
                shadowOf(web).getLastLoadedUrl());

        // ten-minute candles ending two hours ago, on a bucket edge: no later trade can change them
        long end = Math.floorDiv(System.currentTimeMillis() / 1000 - 7200, 600) * 600 - 1;
        page.queryCandleStickData("101W3000", "10", false, 150, end);
        JSONObject detail = awaitEvent(web, "responseQueryCandleStickData", null);
        assertNotNull("no responseQueryCandleStickData", detail);

        ZonedDateTime seoul = Instant.ofEpochSecond(end).atZone(ZoneId.of("Asia/Seoul"));
        String date = seoul.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String time = String.valueOf(seoul.getHour() * 10000 + seoul.getMinute() * 100 + seoul.getSecond());
        // code id 1, type wire 0 (day entry), period wire 3 (minutes), 10 minutes, 150 rounded up to 200
        assertEquals(List.of("1 0 3 10 200 " + date + " " + time), StandInState.candleQueries(driver.serverA));

        assertEquals("101W3000", detail.getString("code:"));
        assertEquals("MINUTE", detail.getString("periodType:"));
        assertEquals(10, detail.getInt("nPeriod:"));
        JSONArray nodes = detail.getJSONArray("nodeArray");
        assertEquals(200, nodes.length());
        assertEquals(200, detail.getInt("count:"));
        assertEquals(end + 1, nodes.getJSONObject(199).getLong("time") + 600);
        List<String> trades = StandInState.trades(driver.serverA, "101W3000");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            long from = n.getLong("time");
            BigDecimal open = null, high = null, low = null, close = null;
            long volume = 0;
            for (String t : trades) {
                String[] f = t.split(" ");
                long epoch = Long.parseLong(f[0]);
                if (epoch >= from && epoch < from + 600) {
                    BigDecimal p = new BigDecimal(f[1]);
                    open = open == null ? p : open;
                    high = high == null || p.compareTo(high) > 0 ? p : high;
                    low = low == null || p.compareTo(low) < 0 ? p : low;
                    close = p;
                    volume += Long.parseLong(f[2]);
                }
            }
            assertNotNull("candle " + from + " without trades", open);
            assertEquals(0, open.compareTo(new BigDecimal(n.getString("open"))));
            assertEquals(0, high.compareTo(new BigDecimal(n.getString("high"))));
            assertEquals(0, low.compareTo(new BigDecimal(n.getString("low"))));
            assertEquals(0, close.compareTo(new BigDecimal(n.getString("close"))));
            assertEquals(volume, n.getLong("volume"));
        }

        // a symbol the code list does not know: no request, no event
        String last = shadowOf(web).getLastEvaluatedJavascript();
        page.queryCandleStickData("XX9999", "10", false, 100, end);
        AppDriver.waitUntil(() -> false, 1500L);
        assertEquals(1, StandInState.candleQueries(driver.serverA).size());
        assertEquals(last, shadowOf(web).getLastEvaluatedJavascript());
    }

    /**
     * The page's other bridge calls: the symbol list, live trades of the code it requested (until it leaves it), candles
     * of another symbol (the speed screen switches to it first), a toast, and JS alerts answered on OK and on cancel.
     */
    @Test
    public void pageBridgeListsSymbolsStreamsTradesAndSwitchesContract() throws Exception {
        ChartPage page = openChart();
        WebView web = page.webView;

        page.queryAllSymbols();
        JSONObject symbols = awaitEvent(web, "responseQueryAllSymbols", null);
        assertNotNull("no responseQueryAllSymbols", symbols);
        JSONArray list = symbols.getJSONArray("nodeArray");
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            codes.append(list.getJSONObject(i).getString("code")).append(' ');
        }
        assertEquals("101W3000 HSIH26 NQH26 ", codes.toString());

        // trades reach the page only after it requested the code
        String last = shadowOf(web).getLastEvaluatedJavascript();
        page.requestCode("101W3000");
        JSONObject trade = awaitEvent(web, "receiveTrade", last);
        assertNotNull("no receiveTrade", trade);
        List<String> trades = StandInState.trades(driver.serverA, "101W3000");
        boolean found = false;
        for (String t : trades) {
            String[] f = t.split(" ");
            found |= Long.parseLong(f[0]) == trade.getLong("tradeTime") && f[1].equals(trade.getString("tradePrice"))
                    && Integer.parseInt(f[2]) == trade.getInt("tradeVolume");
        }
        assertTrue("trade " + trade + " not in the stand-in's history", found);
        page.leaveCode("101W3000");
        AppDriver.waitUntil(() -> false, 300L);
        last = shadowOf(web).getLastEvaluatedJavascript();
        AppDriver.waitUntil(() -> false, 2500L);
        assertEquals(last, shadowOf(web).getLastEvaluatedJavascript());

        // day candles of another symbol, the latest ones: the screen switches to it, then the request goes out
        page.queryCandleStickData("HSIH26", "1D", true, 10, System.currentTimeMillis() / 1000);
        JSONObject days = awaitEvent(web, "responseQueryCandleStickData", last);
        assertNotNull("no candles of HSIH26", days);
        assertEquals("HSIH26", ClientConstants.currentCode.code.code);
        assertEquals(List.of("4 0 4 1 100 99999999 "), StandInState.candleQueries(driver.serverA));
        assertEquals("HSIH26", days.getString("code:"));
        assertEquals("DAY", days.getString("periodType:"));
        assertTrue(days.getJSONArray("nodeArray").length() >= 20);

        page.showToastFromWeb("from the page");
        AppDriver.waitUntil(() -> false, 300L);
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());

        // a JS alert is a dialog; OK confirms it, cancelling it answers the page as cancelled
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        int[] answers = new int[1];
        assertTrue(chrome.onJsAlert(web, "http://127.0.0.1/", "first", new JsResult(r -> answers[0]++)));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("first", ((TextView) first.findViewById(android.R.id.message)).getText().toString());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> false, 100L);
        assertEquals(1, answers[0]);
        JsResult second = new JsResult(r -> { });
        chrome.onJsAlert(web, "http://127.0.0.1/", "second", second);
        ShadowDialog.getLatestDialog().onBackPressed();
        AppDriver.waitUntil(() -> false, 100L);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // (Robolectric's JsResult records a cancel instead of answering the receiver)
        assertTrue("cancelled alert left unanswered", ((ShadowJsResult) Shadow.extract(second)).wasCancelled());
    }
}
