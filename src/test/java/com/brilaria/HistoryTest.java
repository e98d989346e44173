package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.ui.MainActivity;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.code.CodeEntry;
import app.code.DateFormats;
import app.code.StockCode;
import app.connection.ConnectionManager;
import app.market.OptionChainRepository;
import app.options.DatePickerDialog;

import stub.StandInState;

/**
 * Trading history (TradingHistoryFragment) and daily profit (EachDayProfitFragment), two drawer screens that
 * query the account's fills by date from the stand-in and list them through ProfitListAdapter.
 * The stand-in's markets move only by the fills (stub.tickMillis 0), so the fills and profits are fixed:
 * buy 1 at 350.05, buy 1 at 350.10, sell 2 at 350.10 = (350.10 - 350.075) x 2 x 250,000 = 12,500 won.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private AppDriver driver;

    /**
     * The stand-in's markets, started by each test, move only by the fills (stub.tickMillis 0; cleared again after the
     * class). The phone is in Korea (surefire's user.timezone), where the market's days begin and end.
     */
    @BeforeClass
    public static void fillsOnly() {
        System.setProperty("stub.tickMillis", "0");
    }

    @AfterClass
    public static void ticksAgain() {
        System.clearProperty("stub.tickMillis");
    }

    @After
    public void tearDown() {
        if (driver != null) {
            driver.stop();
        }
    }

    private MainActivity login() {
        driver = new AppDriver();
        MainActivity main = driver.login("demo01", "demo1234");
        assertNotNull("login opened no main screen", main);
        return main;
    }

    /**
     * Places market orders as the order screens do (ConnectionManager.sendOrder), given as side (2 buy / 3 sell) and
     * quantity pairs, and waits for their fills. Called once the history screen is open (the speed screen, which would
     * announce the fills, is then gone).
     */
    private List<String> place(int... sideAndQuantity) {
        assertTrue(AppDriver.waitUntil(() -> OptionChainRepository.getInstance().getByKey("101W3000") != null, 5000L));
        StockCode futures = OptionChainRepository.getInstance().getByKey("101W3000");
        CodeEntry entry = new CodeEntry(futures, 2);
        ConnectionManager cm = ConnectionManager.getInstance();
        for (int i = 0; i < sideAndQuantity.length; i += 2) {
            // price kind 3 = market
            cm.sendOrder(entry, sideAndQuantity[i], 3, "0", String.valueOf(sideAndQuantity[i + 1]));
        }
        int count = sideAndQuantity.length / 2;
        assertTrue("fills", AppDriver.waitUntil(() -> StandInState.fills(driver.serverA, "demo01").size() == count, 10000L));
        return StandInState.fills(driver.serverA, "demo01");
    }

    /** The day of a fill (the market's clock). */
    private static LocalDate day(String fill) {
        return LocalDate.parse(fill.substring(fill.lastIndexOf(' ') + 1));
    }

    /** Buys 1, buys 1, sells 2 (the round trip of the class comment); returns the day of the fills. */
    private LocalDate placeRoundTrip() {
        List<String> fills = place(2, 1, 2, 1, 3, 2);
        assertTrue(fills.get(0), fills.get(0).matches("1001 66 1 350.05 0 .*"));
        assertTrue(fills.get(2), fills.get(2).matches("1003 83 2 350.10 12500 .*"));
        return day(fills.get(2));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a date view, and in the date dialog it opens picks the day (only when it differs from the shown one). */
    private static void pickDate(Fragment screen, int viewId, LocalDate day) {
        TextView view = screen.requireView().findViewById(viewId);
        if (view.getText().toString().equals(day.toString())) {
            return;
        }
        AppDriver.waitUntil(view::isEnabled, 1000L);
        view.performClick();
        AppDriver.waitUntil(() -> false, 100L);
        DatePickerDialog dialog =
                (DatePickerDialog) screen.getParentFragmentManager().findFragmentByTag("DatePickerFragment");
        assertNotNull("date dialog", dialog);
        DatePicker picker = dialog.requireView().findViewById(R.id.date_picker);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        AppDriver.waitUntil(() -> false, 100L);
        assertEquals(day.toString(), view.getText().toString());
    }

    private static void click(View view) {
        AppDriver.waitUntil(view::isEnabled, 1000L);
        view.performClick();
    }

    private static List<String> row(RecyclerView list, int index, int... ids) {
        list.scrollToPosition(index);
        AppDriver.waitUntil(() -> list.getLayoutManager().findViewByPosition(index) != null, 1000L);
        View row = list.getLayoutManager().findViewByPosition(index);
        assertNotNull("row " + index, row);
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = text(row, ids[i]);
        }
        return Arrays.asList(out);
    }

    @Test
    public void tradingHistoryOfTheDayListsTheFillsAndTotals() {
        MainActivity main = login();
        AppDriver.open(main, R.id.nav_trading_history);
        LocalDate day = placeRoundTrip();
        Fragment screen = AppDriver.current(main);
        View root = screen.requireView();
        assertEquals(LocalDate.now().toString(), text(root, R.id.button_date));
        pickDate(screen, R.id.button_date, day);

        click(root.findViewById(R.id.button_enter));
        RecyclerView list = root.findViewById(R.id.recycler_view);
        assertTrue("rows", AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 3, 5000L));
        assertEquals(Collections.singletonList("demo01 history " + day), StandInState.historyQueries(driver.serverA));
        assertEquals("12,500", text(root, R.id.label_total));
        assertEquals("12,500", text(root, R.id.label_status));
        assertEquals("50,012,500", text(root, R.id.label_balance));
        int[] columns = {R.id.col_first, R.id.col_side, R.id.col_fourth, R.id.col_fifth, R.id.col_flags,
                R.id.col_seventh, R.id.col_stamp1, R.id.col_ninth};
        assertEquals(Arrays.asList("1001", "매수", "신규", "350.05", "1", "", "0", "101W3000"), row(list, 0, columns));
        assertEquals(Arrays.asList("1003", "매도", "청산", "350.10", "2", "350.08", "12,500", "101W3000"),
                row(list, 2, columns));

        // the check box asks for the liquidating fills only
        click(root.findViewById(R.id.check_terms));
        click(root.findViewById(R.id.button_enter));
        assertTrue("liquidations", AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1, 5000L));
        assertEquals("demo01 history " + day + " liquidations", StandInState.historyQueries(driver.serverA).get(1));
        assertEquals("1003", row(list, 0, R.id.col_first).get(0));

        // a day without fills: no rows, no profit, the balance as it is
        pickDate(screen, R.id.button_date, day.minusDays(1));
        click(root.findViewById(R.id.button_enter));
        assertTrue("empty day", AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 0, 5000L));
        assertEquals("demo01 history " + day.minusDays(1) + " liquidations", StandInState.historyQueries(driver.serverA).get(2));
        assertEquals("0", text(root, R.id.label_total));
        assertEquals("50,012,500", text(root, R.id.label_balance));
    }

    @Test
    public void dailyProfitOfARangeShowsTheDayProfit() {
        MainActivity main = login();
        AppDriver.open(main, R.id.nav_each_day_profit);
        // sells 1 at the bid (the last price, 350.00), buys it back at the ask: (350.00 - 350.05) x 250,000 = -12,500 won
        List<String> fills = place(3, 1, 2, 1);
        assertTrue(fills.get(1), fills.get(1).matches("1002 66 1 350.05 -12500 .*"));
        LocalDate day = day(fills.get(1));
        Fragment screen = AppDriver.current(main);
        View root = screen.requireView();
        // the default range is the last seven days; the day of the fills (the market's clock) ends it
        assertEquals(LocalDate.now().minusDays(7).toString(), text(root, R.id.startDateView));
        pickDate(screen, R.id.endDateView, day);

        click(root.findViewById(R.id.okButton));
        RecyclerView list = root.findViewById(R.id.recyclerView);
        assertTrue("rows", AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1, 5000L));
        assertEquals(Collections.singletonList("demo01 profit " + LocalDate.now().minusDays(7) + ".." + day),
                StandInState.historyQueries(driver.serverA));
        // a day's loss keeps its sign and colour, as the total line below does
        assertEquals(Arrays.asList(day.toString(), "1", "1", "-12,500"),
                row(list, 0, R.id.col_day, R.id.col_buy, R.id.col_sell, R.id.col_profit));
        TextView profit = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.col_profit);
        assertEquals(0xFF0000FF, profit.getCurrentTextColor());
        assertEquals("-12,500", text(root, R.id.totalProfitView));
        assertEquals("-12,500", text(root, R.id.averageProfitView));
        assertEquals("1", text(root, R.id.dayCountView));
    }

    @Test
    public void dailyProfitRangeBeyondTheLimitIsRefusedAndReversedRangeSwapped() {
        MainActivity main = login();
        AppDriver.open(main, R.id.nav_each_day_profit);
        Fragment screen = AppDriver.current(main);
        View root = screen.requireView();
        LocalDate today = LocalDate.now();
        LocalDate limitStart = today.minusDays(DateFormats.limit);

        // 32 days: the range message, and nothing goes to the server
        pickDate(screen, R.id.endDateView, today);
        pickDate(screen, R.id.startDateView, limitStart.minusDays(1));
        click(root.findViewById(R.id.okButton));
        AppDriver.waitUntil(() -> false, 300L);
        assertNotNull("range message", main.alertDialog);
        assertEquals(String.format(main.getString(R.string.rangeLimitMsg), DateFormats.limit),
                main.alertDialog.messageView.getText().toString());
        assertEquals(Collections.emptyList(), StandInState.historyQueries(driver.serverA));

        // exactly the limit, entered end first: accepted and sent in order
        pickDate(screen, R.id.startDateView, today);
        pickDate(screen, R.id.endDateView, limitStart);
        click(root.findViewById(R.id.okButton));
        assertTrue("sent", AppDriver.waitUntil(() -> StandInState.historyQueries(driver.serverA).size() == 1, 5000L));
        assertEquals("demo01 profit " + limitStart + ".." + today, StandInState.historyQueries(driver.serverA).get(0));
        // no fills in it: the summary alone (no rows, 0 days)
        assertTrue("answer", AppDriver.waitUntil(() -> text(root, R.id.dayCountView).equals("0"), 5000L));
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("0", text(root, R.id.totalProfitView));
    }

    @Test
    public void tradingHistoryShowsTheDemoMessageOnceDemoModeIsSwitchedOn() {
        MainActivity main = login();
        AppDriver.open(main, R.id.nav_trading_history);
        assertEquals("", text(AppDriver.current(main).requireView(), R.id.empty_view));

        AppDriver.open(main, R.id.nav_setting);
        click(main.findViewById(R.id.settings_tab_account));
        AppDriver.waitUntil(() -> false, 300L);
        View demo = main.findViewById(R.id.switch_demo_mode);
        assertNotNull("demo switch", demo);
        click(demo);
        AppDriver.open(main, R.id.nav_trading_history);
        assertEquals(main.getString(R.string.demo_message), text(AppDriver.current(main).requireView(), R.id.empty_view));
    }
}
