package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.brilaria.ui.MainActivity;
import com.brilaria.ui.speed.SpeedMainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.AppLog;
import app.connection.ConnectionManager;

import stub.StandInState;

/**
 * The settings screen (drawer destination "settings"): its password page and its account options page, driven as a
 * user drives them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Logs in and opens the settings screen from the drawer; its password page is shown first. */
    private MainActivity openSettings(String user, String password) {
        MainActivity main = driver.login(user, password);
        assertNotNull("login failed", main);
        AppDriver.open(main, R.id.nav_setting);
        assertTrue("password page", AppDriver.waitUntil(() -> main.findViewById(R.id.edit_current_password) != null,
                5000L));
        return main;
    }

    /** Presses the account options tab; the page resumes and shows the account's values. */
    private static void openAccountPage(MainActivity main) {
        main.findViewById(R.id.settings_tab_account).performClick();
        AppDriver.waitUntil(() -> ((TextView) main.findViewById(R.id.text_leverage)).length() > 0, 5000L);
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** The text of the message box the main screen shows, or null when none is open. */
    private static String alertText(MainActivity main) {
        if (main.alertDialog == null || !main.alertDialog.isShowing()) {
            return null;
        }
        return main.alertDialog.messageView.getText().toString();
    }

    private static void closeAlert(MainActivity main) {
        main.dismissAlertDialog();
    }

    private static String changePassword(MainActivity main, String current, String newPassword, String confirm) {
        type(main, R.id.edit_current_password, current);
        type(main, R.id.edit_new_password, newPassword);
        type(main, R.id.edit_new_password_confirm, confirm);
        closeAlert(main);
        main.findViewById(R.id.btn_change_password).performClick();
        AppDriver.waitUntil(() -> alertText(main) != null, 5000L);
        return alertText(main);
    }

    /** The settings requests (19 password, 20 leverage, 21 mileage, 22 overnight) the stand-in received from the user. */
    private List<Integer> settingsRequests(String user) {
        List<Integer> out = new ArrayList<>();
        for (int value : StandInState.traderRequests(driver.serverA, user)) {
            if (value >= 19 && value <= 22) {
                out.add(value);
            }
        }
        return out;
    }

    private static List<String> items(AppCompatSpinner spinner) {
        List<String> out = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    /** The screen: its title, the server's main banners (the second one is off), and the two tabs over the pages. */
    @Test
    public void settingsScreenShowsBannersAndItsTwoPages() {
        MainActivity main = openSettings("demo01", "demo1234");
        assertEquals(main.getString(R.string.settings_title),
                String.valueOf(((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle()));
        TextView banner = main.findViewById(R.id.text_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("해외선물 야간 거래 시간: 08:00 ~ 익일 06:00", banner.getText().toString());
        assertEquals(0xFF000000 | 3046706, banner.getCurrentTextColor());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text_banner2).getVisibility());

        androidx.viewpager2.widget.ViewPager2 pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.settings_tab_password).isSelected());
        openAccountPage(main);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.settings_tab_password).isSelected());
        assertTrue(main.findViewById(R.id.settings_tab_account).isSelected());
        assertEquals("1 : 10", ((TextView) main.findViewById(R.id.text_leverage)).getText().toString());
    }

    @Test
    public void wrongConfirmationShowsItsMessageAndSendsNothing() {
        MainActivity main = openSettings("demo01", "demo1234");
        assertEquals(main.getString(R.string.password_mismatch), changePassword(main, "demo1234", "newpass1", "newpass2"));
        AppDriver.waitUntil(() -> false, 500L);
        assertEquals(Collections.emptyList(), settingsRequests("demo01"));
    }

    /** The page's own checks, in their order; none of them lets a request go; cleared, the fields show their hints. */
    @Test
    public void passwordChecksRefuseBeforeSending() {
        MainActivity main = openSettings("demo01", "demo1234");
        assertEquals(main.getString(R.string.password_empty), changePassword(main, "", "newpass1", "newpass1"));
        assertEquals(main.getString(R.string.password_empty), changePassword(main, "demo1234", "", ""));
        // the mismatch is told before the length
        assertEquals(main.getString(R.string.password_mismatch), changePassword(main, "demo1234", "abc", "abcd"));
        assertEquals(main.getString(R.string.password_too_short), changePassword(main, "demo1234", "abc", "abc"));
        assertEquals(main.getString(R.string.password_ascii_only), changePassword(main, "demo1234", "비밀번호1", "비밀번호1"));
        // the fields are trimmed (and written back trimmed) before the checks
        assertEquals(main.getString(R.string.password_too_short), changePassword(main, "demo1234", " abc ", "abc"));
        assertEquals("abc", ((EditText) main.findViewById(R.id.edit_new_password)).getText().toString());
        closeAlert(main);
        main.findViewById(R.id.btn_clear_password).performClick();
        int[] hints = {R.string.password_current_hint, R.string.password_new_hint, R.string.password_new_confirm_hint};
        int[] fields = {R.id.edit_current_password, R.id.edit_new_password, R.id.edit_new_password_confirm};
        for (int i = 0; i < fields.length; i++) {
            // the empty fields say what they are
            assertEquals("", ((EditText) main.findViewById(fields[i])).getText().toString());
            assertEquals(main.getString(hints[i]), String.valueOf(((EditText) main.findViewById(fields[i])).getHint()));
        }
        AppDriver.waitUntil(() -> false, 500L);
        assertEquals(Collections.emptyList(), settingsRequests("demo01"));
    }

    /** The server's refusal is shown; a good change is shown, and the new password logs in at the next login. */
    @Test
    public void goodPasswordChangeLogsInNextTime() {
        MainActivity main = openSettings("demo01", "demo1234");
        assertEquals("현재 비밀번호가 일치하지 않습니다.", changePassword(main, "wrong99", "newpass1", "newpass1"));
        assertEquals("비밀번호가 변경되었습니다.", changePassword(main, "demo1234", "newpass1", "newpass1"));
        assertEquals(Arrays.asList(19, 19), settingsRequests("demo01"));
        closeAlert(main);
        assertNotNull("the new password logs in", driver.login("demo01", "newpass1"));
    }

    @Test
    public void anotherLeverageReachesTheServerAndThePageShowsIt() {
        MainActivity main = openSettings("demo01", "demo1234");
        openAccountPage(main);
        TextView current = main.findViewById(R.id.text_leverage);
        AppCompatSpinner choices = main.findViewById(R.id.spinner_leverage);
        assertEquals("1 : 10", current.getText().toString());
        assertEquals(Arrays.asList("1 : 20", "1 : 30"), items(choices));
        assertTrue(main.findViewById(R.id.btn_leverage_confirm).isEnabled());

        choices.setSelection(1);
        main.findViewById(R.id.btn_leverage_confirm).performClick();
        assertTrue(AppDriver.waitUntil(() -> "1 : 30".equals(current.getText().toString()), 5000L));
        assertEquals(Arrays.asList("1 : 10", "1 : 20"), items(choices));
        assertEquals("leverage 30, overnight 0, mileage 12000", StandInState.accountSettings(driver.serverA, "demo01"));
        // the server's answer is shown and the progress box is gone
        assertEquals("레버리지가 1:30(으)로 변경되었습니다.", alertText(main));
        assertTrue(main.progressDialog == null);
    }

    /**
     * The overnight switch shows the account's flag; the user's change reaches the server once and the switch keeps
     * what the server now holds (setting it from the reply sends nothing back).
     */
    @Test
    public void overnightSwitchSendsOnlyWhatTheUserChanges() {
        MainActivity main = openSettings("demo01", "demo1234");
        openAccountPage(main);
        SwitchCompat overnight = main.findViewById(R.id.switch_overnight);
        assertEquals(main.getString(R.string.settings_overnight), overnight.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_overnight).getVisibility());
        assertFalse(overnight.isChecked());

        overnight.performClick();
        assertTrue(AppDriver.waitUntil(() -> alertText(main) != null, 5000L));
        assertEquals("오버나잇이 설정되었습니다.", alertText(main));
        AppDriver.waitUntil(() -> false, 500L);
        assertTrue(overnight.isChecked());
        assertEquals("leverage 10, overnight 1, mileage 12000", StandInState.accountSettings(driver.serverA, "demo01"));
        assertEquals(Arrays.asList(22), settingsRequests("demo01"));

        // the server turns it off while the user is on the password page; back on the page the switch shows it
        closeAlert(main);
        main.findViewById(R.id.settings_tab_password).performClick();
        AppDriver.waitUntil(() -> false, 300L);
        StandInState.setOvernight(driver.serverA, "demo01", false);
        AppDriver.waitUntil(() -> ConnectionManager.getInstance().overnightDeposit == 0, 5000L);
        main.findViewById(R.id.settings_tab_account).performClick();
        AppDriver.waitUntil(() -> false, 500L);
        assertFalse(overnight.isChecked());
        assertEquals(Arrays.asList(22), settingsRequests("demo01"));
        assertEquals("leverage 10, overnight 0, mileage 12000", StandInState.accountSettings(driver.serverA, "demo01"));
    }

    /**
     * The mileage exchange: an amount not above the minimum is refused on the page; "all" takes the whole mileage, the
     * server moves it to the balance and the page shows what is left.
     */
    @Test
    public void mileageExchangeAboveTheMinimumReachesTheServer() {
        MainActivity main = openSettings("demo01", "demo1234");
        openAccountPage(main);
        EditText mileage = main.findViewById(R.id.edit_mileage);
        EditText amount = main.findViewById(R.id.edit_exchange_amount);
        assertEquals("12,000", mileage.getText().toString());
        TextView minimum = main.findViewById(R.id.text_min_exchange);
        assertEquals(main.getString(R.string.min_exchange_format, "10000"), minimum.getText().toString());
        // each field tells what it holds, and the field and buttons of the exchange row lie below the minimum's label
        assertEquals(main.getString(R.string.settings_mileage_hint), String.valueOf(mileage.getHint()));
        assertEquals(main.getString(R.string.settings_exchange_hint), String.valueOf(amount.getHint()));
        assertTrue(minimum.getBottom() <= ((View) amount.getParent()).getTop());

        amount.setText("10000");
        assertEquals("10,000", amount.getText().toString());
        main.findViewById(R.id.btn_mileage_exchange).performClick();
        assertEquals(main.getString(R.string.exchange_amount_too_small), alertText(main));
        closeAlert(main);

        AppDriver.waitUntil(() -> false, 400L);
        main.findViewById(R.id.settings_mileage_all).performClick();
        assertEquals("12,000", amount.getText().toString());
        main.findViewById(R.id.btn_mileage_exchange).performClick();
        assertTrue(AppDriver.waitUntil(() -> alertText(main) != null, 5000L));
        assertEquals("마일리지 12,000이(가) 예탁금으로 전환되었습니다.", alertText(main));
        assertEquals("0", mileage.getText().toString());
        assertEquals("leverage 10, overnight 0, mileage 0", StandInState.accountSettings(driver.serverA, "demo01"));
        assertEquals(Arrays.asList(21), settingsRequests("demo01"));
    }

    /** The demo switch is saved where the app reads it: the trading history page then tells it is the demo mode. */
    @Test
    public void demoSwitchIsSavedForTheOtherScreens() {
        MainActivity main = openSettings("demo01", "demo1234");
        openAccountPage(main);
        SwitchCompat demo = main.findViewById(R.id.switch_demo_mode);
        assertEquals(main.getString(R.string.settings_demo_mode), demo.getText().toString());
        assertFalse(demo.isChecked());
        demo.performClick();
        assertTrue(AppLog.getValue("P7D5LTM8LRL5MSLTN6M5M6L6LTM6N6LRMSLTM6M7N6MWM5MVM8L6"));
        AppDriver.open(main, R.id.nav_trading_history);
        AppDriver.waitUntil(() -> main.findViewById(R.id.empty_view) != null, 5000L);
        assertEquals(main.getString(R.string.demo_message),
                ((TextView) main.findViewById(R.id.empty_view)).getText().toString());
    }

    /** With the order-confirmation switch turned off, the order screen's buy button sends the order without a dialog. */
    @Test
    public void orderConfirmationOffSendsOrdersWithoutTheDialog() {
        MainActivity main = openSettings("demo01", "demo1234");
        openAccountPage(main);
        SwitchCompat confirm = main.findViewById(R.id.switch_order_confirm);
        assertEquals(main.getString(R.string.settings_order_confirm), confirm.getText().toString());
        assertTrue("asks by default", confirm.isChecked());
        confirm.performClick();
        assertFalse(confirm.isChecked());

        AppDriver.open(main, R.id.nav_speed);
        SpeedMainFragment screen = (SpeedMainFragment) AppDriver.current(main);
        assertNotNull("speed screen", screen);
        AppDriver.waitUntil(() -> screen.controller != null, 5000L);
        screen.getView().findViewById(R.id.speed_tab_order).performClick();
        AppDriver.waitUntil(() -> screen.page2.getView() != null && screen.page2.selectedIndex >= 0, 5000L);
        screen.page2.getView().findViewById(R.id.btn_buy).performClick();
        ConnectionManager cm = ConnectionManager.getInstance();
        assertTrue("the order reached the server", AppDriver.waitUntil(
                () -> cm.itemsByKey.size() > 0 || cm.itemList.size() > 0, 5000L));
        assertNull(screen.page2.getParentFragmentManager().findFragmentByTag("OrderConfirmDialog"));
    }
}
