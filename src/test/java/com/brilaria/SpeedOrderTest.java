package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.ui.MainActivity;
import com.brilaria.ui.speed.SpeedMainFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.chart.QuoteViewHolder;
import app.chart.SpeedPanel;
import app.chart.SymbolViewHolder;
import app.code.TradeTick;
import app.market.OrderListener;
import app.timeline.ScheduleTimeline;

import stub.StandInState;

/**
 * The speed screen (drawer destination nav_speed, the main screen's first destination) and its first page, SpeedPanel:
 * the quote header, the price ladder and the last trades from the stand-in's market, fast orders from a ladder row, and
 * the contract switch through the code list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class SpeedOrderTest {
    private static final String USER = "demo01";
    private static final String FUTURE = "101W3000";

    private AppDriver driver;

    /** Starts the stand-in with its markets trading every tickMillis ms (0: only filled orders move them). */
    private void startServer(long tickMillis) {
        System.setProperty("stub.tickMillis", String.valueOf(tickMillis));
        driver = new AppDriver();
    }

    @After
    public void stop() {
        if (driver != null) {
            driver.stop();
        }
        System.clearProperty("stub.tickMillis");
    }

    /** Logs in; the main screen opens on the speed screen (its start destination). Waits until its ladder shows rows. */
    private SpeedMainFragment openSpeedScreen() {
        MainActivity main = driver.login(USER, "demo1234");
        assertNotNull("no main screen", main);
        SpeedMainFragment speed = (SpeedMainFragment) AppDriver.current(main);
        assertNotNull("no speed screen", speed);
        for (int i = 0; i < 3 && !AppDriver.waitUntil(() -> ladderRow(speed.page1, lastPrice(FUTURE)) != null, 4000L); i++) {
            // a ladder not yet scrolled to the current price: the user brings it into view with the button
            speed.page1.getView().findViewById(R.id.btnChartLoad).performClick();
        }
        assertTrue("the ladder does not show the last price " + lastPrice(FUTURE) + " (client: "
                + speed.page1.timeline.getEntry(speed.page1.timeline.currentIndex).priceText + "): " + rows(speed.page1),
                AppDriver.waitUntil(() -> ladderRow(speed.page1, lastPrice(FUTURE)) != null, 4000L));
        return speed;
    }

    /** The stand-in's last trade price of the instrument. */
    private String lastPrice(String code) {
        List<String> trades = StandInState.trades(driver.serverA, code);
        return trades.get(trades.size() - 1).split(" ")[1];
    }

    /** The laid-out ladder row of this price label, or null. */
    private static SymbolViewHolder ladderRow(SpeedPanel panel, String price) {
        RecyclerView list = panel.bidList;
        for (int i = 0; i < list.getChildCount(); i++) {
            SymbolViewHolder row = (SymbolViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.titleText.getText().toString().equals(price)) {
                return row;
            }
        }
        return null;
    }

    private static List<String> rows(SpeedPanel panel) {
        List<String> l = new ArrayList<>();
        RecyclerView list = panel.bidList;
        for (int i = 0; i < list.getChildCount(); i++) {
            SymbolViewHolder row = (SymbolViewHolder) list.getChildViewHolder(list.getChildAt(i));
            l.add(row.titleText.getText().toString());
        }
        return l;
    }

    /**
     * Where the ladder rows from last + from ticks to last + to ticks show a book quantity, highest price first: L on
     * the left (sell levels), R on the right (buy levels), - none, ? row not laid out.
     */
    private static String bookSide(SpeedPanel panel, String last, int from, int to) {
        StringBuilder sides = new StringBuilder();
        for (int k = to; k >= from; k--) {
            SymbolViewHolder row = ladderRow(panel, step(last, new BigDecimal("0.05").multiply(BigDecimal.valueOf(k)).toPlainString()));
            if (row == null) {
                sides.append('?');
            } else if (row.leftPanel.getVisibility() == View.VISIBLE && !text(row.changeText).isEmpty()) {
                sides.append('L');
            } else if (row.rightPanel.getVisibility() == View.VISIBLE && !text(row.timeText).isEmpty()) {
                sides.append('R');
            } else {
                sides.append('-');
            }
        }
        return sides.toString();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /** The prices of the last-trades list, as shown, top first. */
    private static List<String> shownTrades(SpeedPanel panel) {
        List<String> prices = new ArrayList<>();
        RecyclerView list = panel.askList;
        for (int i = 0; i < list.getChildCount(); i++) {
            QuoteViewHolder row = (QuoteViewHolder) list.getChildViewHolder(list.getChildAt(i));
            prices.add(text(row.priceView));
        }
        return prices;
    }

    /** The stand-in's newest trade prices of the instrument, newest first. */
    private List<String> newestTrades(String code, int n) {
        List<String> trades = StandInState.trades(driver.serverA, code);
        List<String> prices = new ArrayList<>();
        for (int i = trades.size() - 1; i >= 0 && prices.size() < n; i--) {
            prices.add(trades.get(i).split(" ")[1]);
        }
        return prices;
    }

    private static String step(String price, String ticks) {
        BigDecimal p = new BigDecimal(price);
        return p.add(new BigDecimal(ticks)).setScale(p.scale()).toPlainString();
    }

    @Test
    public void speedPanelShowsTheStandInsQuotesLadderAndLastTrades() {
        startServer(1000L);
        SpeedMainFragment speed = openSpeedScreen();
        SpeedPanel panel = speed.page1;
        assertTrue(text(panel.codeButton).contains(FUTURE));

        // the header's last price, the ladder's current row and the last trades follow the stand-in's trades
        boolean shown = AppDriver.waitUntil(() -> {
            String last = lastPrice(FUTURE);
            List<String> trades = shownTrades(panel);
            SymbolViewHolder current = ladderRow(panel, last);
            return trades.size() >= 3 && trades.equals(newestTrades(FUTURE, trades.size()))
                    && text(panel.lastPriceText).endsWith(" " + last)
                    && current != null && current.getAdapterPosition() + panel.rowOffset == panel.timeline.currentIndex
                    && bookSide(panel, last, 1, 5).equals("LLLLL") && bookSide(panel, last, -4, 0).equals("RRRRR")
                    && !bookSide(panel, last, 6, 6).matches("[LR]") && !bookSide(panel, last, -5, -5).matches("[LR]");
        }, 15000L);
        assertTrue("screen: " + text(panel.lastPriceText) + " " + shownTrades(panel) + " "
                + bookSide(panel, lastPrice(FUTURE), -6, 6) + ", stand-in: " + newestTrades(FUTURE, 8), shown);
        // the orderable quantities (sellable, buyable) the stand-in computes for the account
        assertEquals(StandInState.orderable(driver.serverA, USER, FUTURE), text(panel.lowText) + " " + text(panel.highText));
        // the stand-in's quote mode shows the exchange rate under its label (string 0x7f1200aa)
        assertEquals("환율", text(panel.onBoardUpdate));
    }

    @Test
    public void buyingFromALadderRowSendsTheOrderTheStandInAccepts() {
        startServer(0L);
        SpeedMainFragment speed = openSpeedScreen();
        SpeedPanel panel = speed.page1;
        // two ticks below the last price: a buy level under the best sell price, so the order rests
        String price = step(lastPrice(FUTURE), "-0.10");
        SymbolViewHolder row = ladderRow(panel, price);
        row.itemView.findViewById(R.id.ladder_row).performClick();
        AppDriver.waitUntil(() -> false, 300L);

        DialogFragment picker = (DialogFragment) speed.getChildFragmentManager().findFragmentByTag("QuantityPickerDialogFragment");
        assertNotNull("no quantity picker", picker);
        picker.getDialog().findViewById(R.id.buyPL_2).performClick();
        picker.getDialog().findViewById(R.id.sellPL_3).performClick();
        AppDriver.waitUntil(() -> false, 300L);
        DialogFragment confirm = (DialogFragment) speed.getChildFragmentManager().findFragmentByTag("CustomDialogFragment");
        assertNotNull("no order confirmation", confirm);
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();

        // the stand-in got a limit buy of 2 at the row's price and keeps it open
        assertTrue(AppDriver.waitUntil(() -> !StandInState.openOrders(driver.serverA, USER).isEmpty(), 5000L));
        assertEquals(USER + " new " + FUTURE + " 66 0 " + price + " 2",
                StandInState.orderRequests(driver.serverA).get(StandInState.orderRequests(driver.serverA).size() - 1));
        assertTrue(StandInState.openOrders(driver.serverA, USER).get(0).endsWith(" " + FUTURE + " 66 " + price + " 2"));

        // the row shows the open order "(2)" beside the book quantity, which counts it for 8 s only
        assertTrue("row: " + text(ladderRow(panel, price).timeText),
                AppDriver.waitUntil(() -> text(ladderRow(panel, price).timeText).endsWith("  (2)"), 5000L));
        int counted = Integer.parseInt(text(ladderRow(panel, price).timeText).split(" ")[0]);
        assertTrue(AppDriver.waitUntil(() -> text(ladderRow(panel, price).timeText).equals((counted - 2) + "  (2)"), 10000L));
    }

    @Test
    public void switchingContractThroughTheCodeListReloadsTheLadder() {
        startServer(1000L);
        SpeedMainFragment speed = openSpeedScreen();
        SpeedPanel panel = speed.page1;
        OrderListener before = speed.controller;

        panel.codeButton.performClick();
        AppDriver.waitUntil(() -> false, 300L);
        DialogFragment codes = (DialogFragment) speed.getChildFragmentManager().findFragmentByTag("SelectCodeDialogFragment");
        assertNotNull("no code list", codes);
        RecyclerView list = codes.getDialog().findViewById(R.id.code_list);
        View hangSeng = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.tv_code_subtitle);
            if (text(subtitle).startsWith("HSIH26")) {
                hangSeng = list.getChildAt(i);
            }
        }
        assertNotNull("HSIH26 not in the code list", hangSeng);
        hangSeng.performClick();

        // a new controller for the new code; the ladder is rebuilt around the stand-in's Hang Seng price
        assertTrue(AppDriver.waitUntil(() -> ladderRow(panel, lastPrice("HSIH26")) != null
                && text(panel.lastPriceText).endsWith(" " + lastPrice("HSIH26")), 15000L));
        assertTrue(speed.controller != before && before.listeners.isEmpty());
        assertEquals("HSIH26", speed.controller.entry.code.code);
        assertTrue(text(panel.codeButton).contains("HSIH26"));
        assertTrue(ladderRow(panel, step(lastPrice("HSIH26"), "1")) != null);
    }

    /** The speed screen of the main screen just logged in, without waiting for its ladder. */
    private SpeedMainFragment loginToSpeedScreen() {
        MainActivity main = driver.login(USER, "demo1234");
        assertNotNull("no main screen", main);
        return (SpeedMainFragment) AppDriver.current(main);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void ladderWindowStaysInsideTheLadder() {
        // on this small screen the page leaves the ladder list no height: no row is ever laid out
        startServer(100L);
        SpeedPanel panel = loginToSpeedScreen().page1;
        ScheduleTimeline ladder = panel.timeline;
        assertTrue(AppDriver.waitUntil(() -> ladder.loaded && panel.rowCache.size() == 200, 15000L));
        assertEquals(0, panel.bidList.getChildCount());
        // some fifty book updates: the window keeps holding the current price, and nothing scrolls to row -1
        AppDriver.waitUntil(() -> false, 5000L);
        assertTrue(panel.rowOffset + " " + ladder.currentIndex,
                panel.rowOffset <= ladder.currentIndex && ladder.currentIndex < panel.rowOffset + 200);

        // re-centred on a price near either end of the ladder, the window starts at 0 / ends at the last level
        ladder.currentIndex = 3;
        panel.handler.dispatchMessage(panel.handler.obtainMessage(1, 1, 0));
        assertEquals(0, panel.rowOffset);
        assertEquals(ladder.getEntry(0), panel.rowCache.get(0));
        ladder.currentIndex = ladder.entries.size() - 3;
        panel.handler.dispatchMessage(panel.handler.obtainMessage(1, 1, 0));
        assertEquals(ladder.entries.size() - 200, panel.rowOffset);
        assertEquals(200, panel.rowCache.size());
        assertEquals(ladder.getEntry(ladder.entries.size() - 1), panel.rowCache.get(199));
    }

    @Test
    public void quoteHeaderComparesPricesAsNumbersAndKeepsTheNewestTrades() {
        startServer(0L);
        SpeedMainFragment speed = openSpeedScreen();
        SpeedPanel panel = speed.page1;
        OrderListener quotes = speed.controller;

        // open, high and low are red above the previous close, blue at or below it, by value
        quotes.quote.prevClose = "10.00";
        quotes.quote.open = "9.95";
        quotes.quote.high = "10.05";
        quotes.quote.low = "10.00";
        // the list still holds a trade the controller no longer has; two newer ones come in
        TradeTick older = trade("093000", "10.00");
        panel.recentRows.clear();
        panel.recentRows.add(older);
        synchronized (quotes.entries) {
            quotes.entries.clear();
            quotes.entries.add(trade("093002", "10.10"));
            quotes.entries.add(trade("093001", "10.05"));
        }
        panel.onTrade(quotes);
        AppDriver.waitUntil(() -> false, 300L);

        assertEquals(android.graphics.Color.BLUE, panel.openPriceText.getCurrentTextColor());
        assertEquals(android.graphics.Color.RED, panel.highPriceText.getCurrentTextColor());
        assertEquals(android.graphics.Color.BLUE, panel.lowPriceText.getCurrentTextColor());
        assertEquals(java.util.Arrays.asList("10.10", "10.05", "10.00"), shownTrades(panel));
    }

    private static TradeTick trade(String time, String price) {
        TradeTick tick = new TradeTick();
        tick.code = time;
        tick.name = price;
        tick.korName = "1";
        tick.count = 3;
        return tick;
    }
}
