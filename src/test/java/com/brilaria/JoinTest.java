package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaria.ui.JoinActivity;
import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.MessageDialog;

import stub.StandInState;

/**
 * Sign-up (JoinActivity, opened by the login screen's sign-up button) against the stand-in: the twelve field rules,
 * then the anonymous connection, the join request and the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the sign-up screen from the login screen's button. */
    private JoinActivity openJoin(LoginActivity login) {
        login.findViewById(R.id.signUpButton).performClick();
        Intent next = AppDriver.nextStarted(login, 2000L);
        assertNotNull("sign-up screen opened", next);
        assertEquals(JoinActivity.class.getName(), next.getComponent().getClassName());
        // The sign-up screen is built from the very intent the login screen sent, so it starts as
        // it would in the app.
        return Robolectric.buildActivity(JoinActivity.class, next).setup().get();
    }

    /** Types the fields (id, password, confirmation, name, e-mail, phone, city, nickname, referral) and presses join. */
    private static void typeJoin(JoinActivity join, String... f) {
        // This order matches the values in GOOD and in each call; f needs at least nine entries or
        // the loop throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.userIdInput, R.id.passwordInput, R.id.passwordConfirmInput, R.id.realNameInput,
                R.id.emailInput, R.id.phoneInput, R.id.cityInput, R.id.nicknameInput, R.id.referralCodeInput};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) join.findViewById(ids[i])).setText(f[i]);
        }
        // Enabling the button by hand lets the click reach the join handler whatever state the
        // typed fields left it in.
        join.findViewById(R.id.joinButton).setEnabled(true);
        join.findViewById(R.id.joinButton).performClick();
    }

    private static String alertText(JoinActivity join) {
        MessageDialog dialog = join.alertDialog;
        // Null both before any dialog exists and after one is dismissed, so waitUntil can poll for
        // the next answer.
        return dialog != null && dialog.isShowing() ? dialog.messageView.getText().toString() : null;
    }

    private static String alertTitle(JoinActivity join) {
        return ((TextView) join.alertDialog.findViewById(2131297099)).getText().toString();
    }

    private static final String[] GOOD = {"newbie01", "pass123", "pass123", "홍길동", "gil@example.com", "01012345678",
            "서울", "길동", "demo01"};

    @Test
    public void eachBrokenRuleShowsItsMessageAndNothingIsSent() {
        JoinActivity join = openJoin(driver.openLogin());
        // {field index, value, expected message}: the first rule that fails is the one shown
        Object[][] cases = {
                {0, "abcd", R.string.msg2003},
                {0, "abc_de", R.string.msg2005},
                {1, "abcd", R.string.msg2009},
                {1, "pass12!", R.string.msg2007},
                {2, "pass124", R.string.msg2006},
                {3, "홍", R.string.msg2004},
                {4, "gil.example.com", R.string.msg2001},
                {5, "01012345", R.string.msg2008},
                {6, "", R.string.msg2012},
                {7, "길", R.string.msg2012},
                {8, "abcdefghijklmnopqrstu", R.string.msg2013},
        };
        // Each case starts from a fresh copy of GOOD so only one field is broken at a time.
        for (Object[] c : cases) {
            String[] f = GOOD.clone();
            f[(Integer) c[0]] = (String) c[1];
            // When the password changes, the confirmation copies it so the mismatch rule cannot
            // fire first; "abcd" in both yields msg2009.
            if ((Integer) c[0] == 1) {
                f[2] = f[1];
            }
            typeJoin(join, f);
            assertEquals(c[1] + " -> " + c[2], join.getString((Integer) c[2]), alertText(join));
            // Dismissing makes alertText null again, so the next case reads only its own message.
            join.alertDialog.dismiss();
        }
        AppDriver.waitUntil(() -> false, 200L);
        // Zero accepted connections shows that every rule is checked before any connection is
        // opened.
        assertEquals(0, StandInState.acceptedConnections(driver.serverA));
        assertFalse(StandInState.hasAccount(driver.serverA, "newbie01"));
    }

    @Test
    public void unreachableServerShowsConnectionError() {
        JoinActivity join = openJoin(driver.openLogin());
        driver.stop();
        typeJoin(join, GOOD);
        assertTrue("error shown", AppDriver.waitUntil(() -> alertText(join) != null, 10000L));
        // Only the text before the first "(" of the message, formatted with 0, is compared, so
        // what follows it may differ.
        assertTrue(alertText(join), alertText(join).startsWith(join.getString(R.string.join_connect_failed, 0).split("\\(")[0]));
        // After the failure no progress dialog is left open and the screen stays for another try.
        assertFalse(join.progressDialog != null && join.progressDialog.isShowing());
        assertFalse(join.isFinishing());
    }

    @Test
    public void goodFieldsCreateTheAccountWhichThenLogsIn() {
        LoginActivity login = driver.openLogin();
        JoinActivity join = openJoin(login);
        typeJoin(join, GOOD);
        assertTrue("server answer shown", AppDriver.waitUntil(() -> alertText(join) != null, 10000L));
        assertTrue(alertText(join), alertText(join).contains("회원가입이 완료되었습니다"));
        assertEquals(join.getString(2131886500), alertTitle(join));
        assertTrue(StandInState.hasAccount(driver.serverA, "newbie01"));
        // closing the message closes the sign-up screen
        join.alertDialog.findViewById(2131296381).performClick();
        // Finishing may follow the click only after the main looper runs, so the check waits for
        // it first.
        AppDriver.waitUntil(join::isFinishing, 1000L);
        assertTrue(join.isFinishing());

        // the same id again: the server's refusal shows and the screen stays
        JoinActivity second = openJoin(login);
        typeJoin(second, GOOD);
        assertTrue("server answer shown", AppDriver.waitUntil(() -> alertText(second) != null, 10000L));
        assertEquals("이미 사용 중인 아이디입니다.", alertText(second));
        assertEquals(second.getString(2131886255), alertTitle(second));
        second.alertDialog.findViewById(2131296381).performClick();
        assertFalse(second.isFinishing());

        MainActivity main = driver.login("newbie01", "pass123");
        assertNotNull("the new account logs in", main);
        TextView account = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.header_account);
        // The header shows the real name given at sign-up, so the session belongs to the new
        // account.
        assertEquals("홍길동", account.getText().toString());
    }
}
