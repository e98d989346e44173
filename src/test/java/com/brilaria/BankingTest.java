/*
 * Drives deposit and withdrawal requests and the banking history through the real screens, logged
 * in through AppDriver. Each test gets a fresh driver, which resets the server data and starts
 * both servers. The helpers work together in order: page clicks a tab and returns its
 * AmountInputFragment, requestAndConfirm presses a request button and answers OK in the box tagged
 * "CustomDialogFragment", and deposit then waits for the server's answer in the main screen's
 * alert. Server-side effects are checked through the recorded banking requests and trader request
 * numbers. The history tests set dates through the DatePicker dialog and query by radio button.
 */
package com.brilaria;

import static com.brilaria.AppDriver.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.ui.MainActivity;
import com.brilaria.ui.banking.BankingHistoryFragment;
import com.brilaria.ui.banking.BankingRequestMainFragment;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deposit.AmountInputFragment;
import app.net.MessageDialog;

import stub.StandInState;

/**
 * Deposit and withdrawal requests (BankingRequestMainFragment with its two AmountInputFragment pages) and the banking
 * history (BankingHistoryFragment), driven through the screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BankingTest {
    /** The OK button of the confirmation box (app.options.MessageDialog). */
    private static final int CONFIRM_OK = 2131296396;
    /** The DatePicker of DatePickerDialog's layout. */
    private static final int DATE_PICKER = 2131296472;

    /**
     * Each test gets a new driver, so every test logs in again against servers with freshly reset
     * data.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // Stops both servers and takes this test's main screens out of the app's listener lists
        // before the next test runs in the same JVM.
        driver.stop();
    }

    /** The text of the alert the main screen shows (null when none shows). */
    private static String alertText(MainActivity main) {
        MessageDialog dialog = main.alertDialog;
        // Returns null both when no alert was ever made and when one was made but is dismissed.
        return dialog != null && dialog.isShowing() ? dialog.messageView.getText().toString() : null;
    }

    /** Closes the alert as the user does, with its button. */
    private static void closeAlert(MainActivity main) {
        main.alertDialog.dismiss();
        // The condition never holds, so this is a fixed 100 ms of looper work that lets the
        // dismissal finish before the next step.
        AppDriver.waitUntil(() -> false, 100L);
    }

    private static BankingRequestMainFragment openRequests(MainActivity main) {
        AppDriver.open(main, R.id.nav_banking_request);
        return (BankingRequestMainFragment) current(main);
    }

    /** The page of the request screen (0 deposit, 1 withdrawal), after its tab is clicked. */
    private static AmountInputFragment page(BankingRequestMainFragment screen, int index) {
        // Index 0 clicks the deposit tab; any other index clicks the withdrawal tab.
        screen.getView().findViewById(index == 0 ? R.id.button_first : R.id.button_second).performClick();
        AppDriver.waitUntil(() -> false, 100L);
        // The pager adapter's items follow the tab order, so index 0 is the deposit page.
        AmountInputFragment page = (AmountInputFragment) screen.pagerAdapter.items.get(index);
        // A page whose view is still null was never created, so the tab click did not show it.
        assertNotNull("page " + index + " shown", page.getView());
        return page;
    }

    private static void click(AmountInputFragment page, int id) {
        page.getView().findViewById(id).performClick();
        AppDriver.waitUntil(() -> false, 50L);
    }

    /** Presses the page's request button and answers the confirmation box with OK. */
    private static void requestAndConfirm(AmountInputFragment page, int button) {
        click(page, button);
        // Waits up to 2 s for the confirmation box to appear in the page's parent fragment manager
        // before the lookup below.
        AppDriver.waitUntil(() -> page.getParentFragmentManager().findFragmentByTag("CustomDialogFragment") != null, 2000L);
        DialogFragment box = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("CustomDialogFragment");
        assertNotNull("confirmation box", box);
        box.getDialog().findViewById(CONFIRM_OK).performClick();
    }

    /** Requests a deposit of the given amount on the deposit page and waits for the server's answer. */
    private static String deposit(MainActivity main, AmountInputFragment page, String amount) {
        page.moneyField.setText(amount);
        requestAndConfirm(page, R.id.depositButton);
        // Fails the test if no answer alert appears within 5 s.
        assertTrue("server answer shown", AppDriver.waitUntil(() -> alertText(main) != null, 5000L));
        return alertText(main);
    }

    @Test
    public void depositRequestReachesServerAndShowsItsAnswer() {
        MainActivity main = driver.login("demo01", "demo1234");
        BankingRequestMainFragment screen = openRequests(main);
        AmountInputFragment deposit = page(screen, 0);
        // the company's deposit account comes from the server's settings, the depositor is the account owner
        assertEquals("국민은행", deposit.bankNameField.getText().toString());
        assertEquals("123456-01-234567", deposit.accountNumberField.getText().toString());
        // On the deposit page, amountField holds the depositor's name; on the withdrawal page, the
        // same field shows the balance.
        assertEquals("김민준", deposit.amountField.getText().toString());

        String answer = deposit(main, deposit, "1000000");
        assertEquals("1,000,000원 입금 신청이 처리되었습니다.", answer);
        // The server records the request with a leading 0 for a deposit, while the refused
        // withdrawal below is recorded with a 1.
        assertEquals(Collections.singletonList("0 1000000|김민준|국민은행|123456-01-234567|모의증권||완료"),
                StandInState.bankingRequests(driver.serverA, "demo01"));
        // Passes whether the progress dialog was never made or was closed once the answer came.
        assertTrue("progress closed", main.progressDialog == null || !main.progressDialog.isShowing());
        closeAlert(main);

        // the withdrawal page, reloaded, shows the user's own bank and the balance the server now reports
        AmountInputFragment withdrawal = page(screen, 1);
        // The reload shows 51,000,000, the starting 50,000,000 balance plus the 1,000,000 deposit.
        click(withdrawal, R.id.loadButton);
        assertEquals("신한은행", withdrawal.bankNameField.getText().toString());
        assertEquals("51,000,000", withdrawal.amountField.getText().toString());
    }

    @Test
    public void amountChecksShowTheirMessageAndSendNothing() {
        MainActivity main = driver.login("demo01", "demo1234");
        BankingRequestMainFragment screen = openRequests(main);
        AmountInputFragment deposit = page(screen, 0);

        // An empty amount is caught first, before the depositor name is looked at.
        deposit.moneyField.setText("");
        click(deposit, R.id.depositButton);
        assertEquals(main.getString(R.string.enter_amount), alertText(main));
        closeAlert(main);

        deposit.moneyField.setText("50000");
        deposit.amountField.setText("");
        click(deposit, R.id.depositButton);
        assertEquals(main.getString(R.string.enter_depositor_name), alertText(main));
        closeAlert(main);

        AmountInputFragment withdrawal = page(screen, 1);
        // 9,999 is below the withdrawal minimum, so the minimum_withdraw_amount message shows.
        withdrawal.moneyField.setText("9999");
        click(withdrawal, R.id.withdrawButton);
        assertEquals(main.getString(R.string.minimum_withdraw_amount), alertText(main));
        closeAlert(main);

        assertNull(screen.getChildFragmentManager().findFragmentByTag("CustomDialogFragment"));
        // Gives any stray request 300 ms to reach the server before the request list is checked.
        AppDriver.waitUntil(() -> false, 300L);
        // Neither request number 3 nor 4 may reach the server, since every check failed on the
        // screen.
        assertFalse(StandInState.traderRequests(driver.serverA, "demo01").contains(3));
        assertFalse(StandInState.traderRequests(driver.serverA, "demo01").contains(4));
    }

    @Test
    public void quickAddButtonsKeepAmountsAboveIntRange() {
        MainActivity main = driver.login("demo01", "demo1234");
        BankingRequestMainFragment screen = openRequests(main);
        for (int index = 0; index < 2; index++) {
            AmountInputFragment page = page(screen, index);
            // The field starts empty, so the first add starts from zero.
            page.moneyField.setText("");
            // oneButton adds 10,000, fiftyButton adds 500,000 (10,000 → 510,000) and hundredButton
            // adds 1,000,000.
            click(page, R.id.oneButton);
            assertEquals("10,000", page.moneyField.getText().toString());
            click(page, R.id.fiftyButton);
            assertEquals("510,000", page.moneyField.getText().toString());
            page.moneyField.setText("2147000000");
            assertEquals("2,147,000,000", page.moneyField.getText().toString());
            click(page, R.id.hundredButton);
            // 2,148,000,000 is above Integer.MAX_VALUE (2,147,483,647), so the add must not wrap
            // to a negative amount.
            assertEquals("2,148,000,000", page.moneyField.getText().toString());
        }
    }

    @Test
    public void withdrawalBeyondFreeMoneyShowsTheRefusal() {
        MainActivity main = driver.login("demo01", "demo1234");
        AmountInputFragment withdrawal = page(openRequests(main), 1);
        assertEquals("50,000,000", withdrawal.amountField.getText().toString());
        // allAmountButton copies the 50,000,000 balance into the amount.
        click(withdrawal, R.id.allAmountButton);
        assertEquals("50,000,000", withdrawal.moneyField.getText().toString());
        // tenButton adds 100,000, giving 50,100,000, which is more than the server allows.
        click(withdrawal, R.id.tenButton);
        requestAndConfirm(withdrawal, R.id.withdrawButton);
        assertTrue("server answer shown", AppDriver.waitUntil(() -> alertText(main) != null, 5000L));
        assertEquals("출금 가능 금액(50,000,000원)을 초과했습니다.", alertText(main));
        assertTrue("progress closed", main.progressDialog == null || !main.progressDialog.isShowing());
        // The refused request is still recorded, with the refusal as its status.
        assertEquals(Collections.singletonList("1 50100000|김민준|신한은행|110-234-567890|김민준||거부"),
                StandInState.bankingRequests(driver.serverA, "demo01"));
    }

    /** Picks a date for the from or to button through its date picker. */
    private static void pickDate(BankingHistoryFragment history, int button, LocalDate date) {
        history.getView().findViewById(button).performClick();
        AppDriver.waitUntil(() -> false, 100L);
        DialogFragment picker = (DialogFragment) history.getParentFragmentManager().findFragmentByTag("DatePickerFragment");
        // DatePicker months are zero-based, hence getMonthValue() - 1 in the call below.
        assertNotNull("date picker", picker);
        ((DatePicker) picker.getDialog().findViewById(DATE_PICKER))
                .updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        AppDriver.waitUntil(() -> false, 100L);
    }

    /** Checks the radio button, presses the query button and waits for the server's answer. */
    private static void query(BankingHistoryFragment screen, int radio) {
        // Cleared so the wait below sees this query's answer, not the previous one.
        screen.history = null;
        screen.radioGroup.check(radio);
        screen.getView().findViewById(R.id.button_enter).performClick();
        AppDriver.waitUntil(() -> screen.history != null, 5000L);
        // An extra 100 ms lets the list bind its rows before they are read.
        AppDriver.waitUntil(() -> false, 100L);
    }

    @Test
    public void bankingHistoryListsTodaysDepositByKindAndRange() {
        MainActivity main = driver.login("demo01", "demo1234");
        AmountInputFragment deposit = page(openRequests(main), 0);
        // A deposit made today gives the history exactly one row to find.
        deposit(main, deposit, "1000000");
        closeAlert(main);

        AppDriver.open(main, R.id.nav_banking_history);
        BankingHistoryFragment history = (BankingHistoryFragment) current(main);
        LocalDate today = LocalDate.now();
        pickDate(history, R.id.button_to, today);
        assertEquals(today.toString(), history.toDateView.getText().toString());
        // the range may be given backwards: from today back to a week before
        pickDate(history, R.id.button_from, today);
        pickDate(history, R.id.button_to, today.minusDays(7));
        query(history, R.id.radio_all);
        RecyclerView list = history.recyclerView;
        assertEquals(1, list.getAdapter().getItemCount());
        TextView kind = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.col_kind);
        TextView amount = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.col_amount);
        assertEquals("입금", kind.getText().toString());
        assertEquals("1,000,000", amount.getText().toString());
        // Deposits are shown in opaque red (0xFFFF0000).
        assertEquals(0xFFFF0000, kind.getCurrentTextColor());

        // The deposit is not listed under radio_sell but is listed under radio_buy.
        query(history, R.id.radio_sell);
        assertEquals(0, list.getAdapter().getItemCount());
        query(history, R.id.radio_buy);
        assertEquals(1, list.getAdapter().getItemCount());

        // more than DateFormats.limit days is refused on the screen and not asked for
        int queries = Collections.frequency(StandInState.traderRequests(driver.serverA, "demo01"), 8);
        // Three history queries (request number 8) were sent so far: all, sell and buy.
        assertEquals(3, queries);
        // A range from today back 40 days is more than the 31-day limit in the message below.
        pickDate(history, R.id.button_to, today.minusDays(40));
        history.getView().findViewById(R.id.button_enter).performClick();
        AppDriver.waitUntil(() -> false, 300L);
        assertEquals(String.format(main.getString(R.string.date_gap_msg), 31), alertText(main));
        // The request count is unchanged, so the refused range was never sent.
        assertEquals(queries, Collections.frequency(StandInState.traderRequests(driver.serverA, "demo01"), 8));
        // The list keeps the previous query's result.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
