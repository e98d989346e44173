package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.ui.MainActivity;
import com.brilaria.ui.speed.SpeedMainFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chart.OrderEntryFragment;
import app.chart.PositionListFragment;
import app.common.AppLog;
import app.connection.ClientConstants;
import app.timeline.ScheduleTimeline;

import stub.StandInState;

/** Order entry (page 2 of the speed screen) and positions / open orders (page 3), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {
    /** The settings' "no order confirmation" preference (settings.SettingsFragment writes it). */
    private static final String NO_CONFIRM = "L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS";

    private AppDriver driver;
    private SpeedMainFragment speed;

    @Before
    public void start() {
        System.setProperty("stub.tickMillis", "0");
        // the app runs in a new process each time (its main screen exits the process): no contract is chosen yet
        ClientConstants.currentCode = null;
        driver = new AppDriver();
    }

    @After
    public void stop() {
        AppLog.setFlag(NO_CONFIRM, false);
        driver.stop();
        System.clearProperty("stub.tickMillis");
    }

    /** Logs in as demo01 and opens the order-entry page once its ladder has the current price selected. */
    private OrderEntryFragment openOrderEntry() {
        MainActivity main = driver.login("demo01", "demo1234");
        assertNotNull(main);
        if (!(AppDriver.current(main) instanceof SpeedMainFragment)) {
            AppDriver.open(main, R.id.nav_speed);
        }
        speed = (SpeedMainFragment) AppDriver.current(main);
        assertNotNull(speed);
        speed.getView().findViewById(R.id.speed_tab_order).performClick();
        OrderEntryFragment page = speed.page2;
        assertTrue(AppDriver.waitUntil(() -> page.getView() != null && page.selectedIndex >= 0
                && page.orderList.getChildCount() > 0 && page.bidQuantityText.getText().length() > 0, 15000L));
        return page;
    }

    private PositionListFragment openPositions() {
        speed.getView().findViewById(R.id.speed_tab_position).performClick();
        AppDriver.waitUntil(() -> false, 300L);
        return speed.page3;
    }

    private DialogFragment dialog(String tag) {
        AppDriver.waitUntil(() -> false, 100L);
        return (DialogFragment) speed.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static void press(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        AppDriver.waitUntil(() -> false, 100L);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The ladder row on screen whose price label is the given one. */
    private static View ladderRow(OrderEntryFragment page, String price) {
        RecyclerView list = page.orderList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (price.equals(text(row, R.id.txtRowCode))) {
                return row;
            }
        }
        return null;
    }

    /** Each row of the positions page as "kind|name|side|price|volume|action". */
    private static String rows(PositionListFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(text(row, R.id.col_row_kind)).append('|').append(text(row, R.id.col_name)).append('|')
                    .append(text(row, R.id.col_side)).append('|').append(text(row, R.id.col_price)).append('|')
                    .append(text(row, R.id.col_volume)).append('|').append(text(row, R.id.tv_row_action)).append('\n');
        }
        return out.toString();
    }

    /** The price of the stand-in's last trade of 101W3000. */
    private String lastPrice() {
        List<String> trades = StandInState.trades(driver.serverA, "101W3000");
        return trades.get(trades.size() - 1).split(" ")[1];
    }

    private static View rowAction(PositionListFragment page, int index) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        return list.getChildAt(index).findViewById(R.id.tv_row_action);
    }

    @Test
    public void limitBuyFromOrderEntryAppearsAsOpenOrderAndCancellingRemovesIt() {
        OrderEntryFragment page = openOrderEntry();
        ScheduleTimeline ladder = ScheduleTimeline.getInstance();
        // three ticks below the current price: a limit buy there rests
        String price = ladder.getEntry(ladder.currentIndex + 3).priceText;
        ladderRow(page, price).findViewById(R.id.body).performClick();
        assertEquals(price, text(page.getView(), R.id.tv_selected_price));

        page.getView().findViewById(R.id.btn_buy).performClick();
        DialogFragment confirm = dialog("OrderConfirmDialog");
        assertNotNull(confirm);
        assertTrue(text(confirm.getDialog().getWindow().getDecorView(), R.id.tv_message).contains(price));
        press(confirm, R.id.btn_ok);

        assertTrue(AppDriver.waitUntil(() -> StandInState.openOrders(driver.serverA, "demo01").size() == 1, 5000L));
        assertEquals("demo01 new 101W3000 66 0 " + price + " 1", StandInState.orderRequests(driver.serverA).get(0));
        // the ladder shows my open order at its price
        assertTrue(AppDriver.waitUntil(() -> text(ladderRow(page, price), R.id.txtRowAmount).startsWith(" (1) "), 3000L));

        PositionListFragment positions = openPositions();
        assertTrue(AppDriver.waitUntil(() -> rows(positions).contains(price), 3000L));
        assertEquals("미체결|KOSPI200 F 2603|매수|" + price + "|1|취소\n", rows(positions));

        rowAction(positions, 0).performClick();
        DialogFragment cancel = dialog("CancelConfirmDialog");
        assertNotNull(cancel);
        press(cancel, R.id.btn_ok);
        assertTrue(AppDriver.waitUntil(() -> StandInState.openOrders(driver.serverA, "demo01").isEmpty(), 5000L));
        assertTrue(AppDriver.waitUntil(() -> rows(positions).isEmpty(), 3000L));
    }

    @Test
    public void filledBuyAppearsAsPositionAndLiquidatingItLeavesNone() {
        OrderEntryFragment page = openOrderEntry();
        // no confirmation (the settings switch): the order and the liquidation go at once
        AppLog.setFlag(NO_CONFIRM, true);
        page.getView().findViewById(R.id.chk_market).performClick();
        page.getView().findViewById(R.id.btn_buy).performClick();
        assertNull(dialog("OrderConfirmDialog"));
        assertTrue(AppDriver.waitUntil(() -> StandInState.positions(driver.serverA, "demo01").size() == 1, 5000L));
        assertEquals("demo01 new 101W3000 66 1 0 1", StandInState.orderRequests(driver.serverA).get(0));
        // the ladder marks the position's average price
        String average = StandInState.positions(driver.serverA, "demo01").get(0).split(" ")[3];
        AppDriver.waitUntil(() -> false, 1000L);
        View marked = ladderRow(page, average);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.imgDown).getVisibility());
        // a second market buy fills one tick (0.05) higher: average half a tick under the last price, so the
        // position's profit at the last price is 2 x 0.025 x 250,000 won = +12,500 (red)
        page.getView().findViewById(R.id.btn_buy).performClick();
        assertTrue(AppDriver.waitUntil(
                () -> StandInState.positions(driver.serverA, "demo01").get(0).startsWith("101W3000 66 2 "), 5000L));

        PositionListFragment positions = openPositions();
        assertTrue(AppDriver.waitUntil(() -> rows(positions).startsWith("잔고|KOSPI200 F 2603|매수|"), 3000L));
        assertTrue(rows(positions).endsWith("|2|청산\n"));
        TextView amount = positions.getView().findViewById(R.id.recyclerView).findViewById(R.id.col_position_no);
        assertEquals("12,500", amount.getText().toString());
        assertEquals(0xFFFF0000, amount.getCurrentTextColor());

        // the stand-in's ticker moves the price: the speed screen's open profit follows at once (NOTIFY 8), the
        // positions page when it is opened again
        String filled = lastPrice();
        for (int i = 0; i < 50 && lastPrice().equals(filled); i++) {
            StandInState.tick(driver.serverA);
        }
        BigDecimal held = new BigDecimal(StandInState.positions(driver.serverA, "demo01").get(0).split(" ")[3]);
        long profit = new BigDecimal(lastPrice()).subtract(held).multiply(BigDecimal.valueOf(2 * 250_000L))
                .setScale(0, RoundingMode.HALF_UP).longValue();
        String shown = String.format("%,d", profit);
        TextView open = speed.getView().findViewById(R.id.text_cost);
        assertTrue(shown, AppDriver.waitUntil(() -> open.getText().toString().equals(shown), 3000L));
        assertEquals(profit > 0 ? 0xFFFF0000 : 0xFF0000FF, open.getCurrentTextColor());
        speed.getView().findViewById(R.id.speed_tab_order).performClick();
        AppDriver.waitUntil(() -> false, 1100L);
        openPositions();
        TextView moved = positions.getView().findViewById(R.id.recyclerView).findViewById(R.id.col_position_no);
        assertTrue(AppDriver.waitUntil(() -> shown.equals(moved.getText().toString()), 3000L));

        rowAction(positions, 0).performClick();
        assertNull(dialog("LiquidationConfirmDialog"));
        assertTrue(AppDriver.waitUntil(() -> StandInState.positions(driver.serverA, "demo01").isEmpty(), 5000L));
        assertTrue(AppDriver.waitUntil(() -> rows(positions).isEmpty(), 3000L));
    }

    @Test
    public void orderEntryControlsFollowTheirRules() {
        OrderEntryFragment page = openOrderEntry();
        View root = page.getView();
        ScheduleTimeline ladder = ScheduleTimeline.getInstance();
        // the orderable quantities are the stand-in's (NOTIFY 17: first = sellable, second = buyable)
        assertEquals(StandInState.orderable(driver.serverA, "demo01", "101W3000"),
                text(root, R.id.tv_orderable_first) + " " + text(root, R.id.tv_orderable_second));

        // quantity: minus stops at 1, plus has no bound
        root.findViewById(R.id.btn_quantity_down).performClick();
        assertEquals("1", text(root, R.id.tv_quantity));
        root.findViewById(R.id.btn_quantity_up).performClick();
        root.findViewById(R.id.btn_quantity_up).performClick();
        assertEquals("3", text(root, R.id.tv_quantity));
        root.findViewById(R.id.btn_quantity_down).performClick();
        root.findViewById(R.id.btn_quantity_down).performClick();
        root.findViewById(R.id.btn_quantity_down).performClick();
        assertEquals("1", text(root, R.id.tv_quantity));

        // number pad: a preset then a step, confirmed; a cancelled pad leaves the quantity
        root.findViewById(R.id.tv_quantity).performClick();
        DialogFragment pad = dialog("CountNumberPadDialogFragment");
        assertNotNull(pad);
        press(pad, R.id.counter_set_5);
        press(pad, R.id.counter_add_5);
        press(pad, R.id.btn_ok);
        assertEquals("10", text(root, R.id.tv_quantity));
        root.findViewById(R.id.tv_quantity).performClick();
        pad = dialog("CountNumberPadDialogFragment");
        press(pad, R.id.counter_minus);
        press(pad, R.id.btn_cancel);
        assertEquals("10", text(root, R.id.tv_quantity));

        // step buttons move the selection one price up / down; reset restores quantity 1 at the current price
        String current = ladder.getEntry(ladder.currentIndex).priceText;
        assertEquals(current, text(root, R.id.tv_selected_price));
        root.findViewById(R.id.btn_row_up).performClick();
        root.findViewById(R.id.btn_row_up).performClick();
        assertEquals(ladder.getEntry(ladder.currentIndex - 2).priceText, text(root, R.id.tv_selected_price));
        root.findViewById(R.id.btn_row_down).performClick();
        assertEquals(ladder.getEntry(ladder.currentIndex - 1).priceText, text(root, R.id.tv_selected_price));
        root.findViewById(R.id.chk_market).performClick();
        root.findViewById(R.id.btn_clear_password).performClick();
        assertEquals("1", text(root, R.id.tv_quantity));
        assertEquals(current, text(root, R.id.tv_selected_price));
        assertTrue(!((android.widget.CheckBox) root.findViewById(R.id.chk_market)).isChecked());

        // re-centred on a price near either end of the ladder, the window starts at 0 / ends at the last level
        ladder.currentIndex = 3;
        page.handler.dispatchMessage(page.handler.obtainMessage(1, 1, 0));
        assertEquals(0, page.windowStart);
        ladder.currentIndex = ladder.entries.size() - 3;
        page.handler.dispatchMessage(page.handler.obtainMessage(1, 1, 0));
        assertEquals(ladder.getEntry(ladder.entries.size() - 1), page.visibleItems.get(page.visibleItems.size() - 1));

        // the ladder is reset for a new contract: no price is selected, the steps do nothing and Buy / Sell send nothing
        page.onPagePause();
        assertEquals("", text(root, R.id.tv_selected_price));
        root.findViewById(R.id.btn_row_down).performClick();
        assertEquals("", text(root, R.id.tv_selected_price));
        root.findViewById(R.id.btn_buy).performClick();
        assertNull(dialog("OrderConfirmDialog"));
        AppLog.setFlag(NO_CONFIRM, true);
        root.findViewById(R.id.btn_sell).performClick();
        AppDriver.waitUntil(() -> false, 500L);
        assertTrue(StandInState.orderRequests(driver.serverA).isEmpty());
    }

    @Test
    public void cancelAllAndLiquidateAllAskFirstAndActOnTheRightRows() {
        OrderEntryFragment page = openOrderEntry();
        View root = page.getView();
        ScheduleTimeline ladder = ScheduleTimeline.getInstance();
        AppLog.setFlag(NO_CONFIRM, true);
        // a filled market buy, a resting limit buy below and a resting limit sell above the current price
        root.findViewById(R.id.chk_market).performClick();
        root.findViewById(R.id.btn_buy).performClick();
        root.findViewById(R.id.chk_market).performClick();
        String low = ladder.getEntry(ladder.currentIndex + 3).priceText;
        String high = ladder.getEntry(ladder.currentIndex - 3).priceText;
        ladderRow(page, low).findViewById(R.id.body).performClick();
        AppDriver.waitUntil(() -> false, 1100L);
        root.findViewById(R.id.btn_buy).performClick();
        ladderRow(page, high).findViewById(R.id.body).performClick();
        root.findViewById(R.id.btn_sell).performClick();
        assertTrue(AppDriver.waitUntil(() -> StandInState.openOrders(driver.serverA, "demo01").size() == 2, 5000L));
        AppLog.setFlag(NO_CONFIRM, false);

        PositionListFragment positions = openPositions();
        assertTrue(AppDriver.waitUntil(() -> rows(positions).split("\n").length == 3, 3000L));
        String[] shown = rows(positions).split("\n");
        assertTrue(shown[0], shown[0].startsWith("잔고|KOSPI200 F 2603|매수|"));
        assertEquals("미체결|KOSPI200 F 2603|매수|" + low + "|1|취소", shown[1]);
        assertEquals("미체결|KOSPI200 F 2603|매도|" + high + "|1|취소", shown[2]);

        // the sell (third row) is cancelled through its own confirmation
        rowAction(positions, 2).performClick();
        press(dialog("CancelConfirmDialog"), R.id.btn_ok);
        assertTrue(AppDriver.waitUntil(() -> rows(positions).split("\n").length == 2, 5000L));
        List<String> open = StandInState.openOrders(driver.serverA, "demo01");
        assertEquals(1, open.size());
        assertTrue(open.get(0), open.get(0).endsWith(" 66 " + low + " 1"));

        // cancel all asks first, then leaves the position
        positions.getView().findViewById(R.id.btn_cancel_all).performClick();
        press(dialog("AllCancelConfirmDialog"), R.id.btn_ok);
        assertTrue(AppDriver.waitUntil(() -> rows(positions).split("\n").length == 1, 5000L));
        assertTrue(StandInState.orderRequests(driver.serverA).contains("demo01 cancel all"));
        assertTrue(StandInState.openOrders(driver.serverA, "demo01").isEmpty());
        // with no open order left (the last row is a position) cancel all asks nothing
        AppDriver.waitUntil(() -> false, 1100L);
        positions.getView().findViewById(R.id.btn_cancel_all).performClick();
        assertNull(dialog("AllCancelConfirmDialog"));

        positions.getView().findViewById(R.id.btn_liquidate_all).performClick();
        press(dialog("AllLiquidationConfirmDialog"), R.id.btn_ok);
        assertTrue(AppDriver.waitUntil(() -> rows(positions).isEmpty(), 5000L));
        assertTrue(StandInState.orderRequests(driver.serverA).contains("demo01 liquidate all"));
        assertTrue(StandInState.positions(driver.serverA, "demo01").isEmpty());
    }
}
