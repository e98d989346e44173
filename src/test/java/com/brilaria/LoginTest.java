/*
 * Drives LoginActivity under Robolectric against the two local trading servers that a fresh
 * AppDriver starts for each test, then reads back what those servers recorded through
 * StandInState. Each test types an id and password through AppDriver.typeLogin and waits for one
 * outcome: a started MainActivity intent, a MessageDialog alert or a toast. Server-side checks
 * compare the ports a user is logged in on and the count of accepted connections. They show which
 * server entry a login reached and whether any connection was made at all.
 */
package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.connection.ConnectionStates;
import app.net.MessageDialog;

import stub.StandInState;

/**
 * The login screen (LoginActivity) against the stand-in: the session port, the trading login and the auth login in
 * turn, then the main screen; refusals show the server's message; bad lengths are refused before any connection;
 * login result 10 moves the login to the other server entry.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Built anew before every test, so no test sees servers or server records left by another.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The text of the alert the screen shows (null when none shows). */
    private static String alertText(LoginActivity login) {
        MessageDialog dialog = login.alertDialog;
        // Null both when no alert was ever made and when one was made but is no longer showing, so
        // waitUntil polls end only once a dialog is on screen.
        return dialog != null && dialog.isShowing() ? dialog.messageView.getText().toString() : null;
    }

    @Test
    public void goodLoginOpensMainScreenWithAccountNameAndRemembersId() {
        LoginActivity login = driver.openLogin();
        // Checking remember before the login is what makes the next login screen prefill the id
        // and the box.
        login.rememberCheckBox.setChecked(true);
        AppDriver.typeLogin(login, "demo01", "demo1234");
        // Checked right after typing, before any wait: the progress dialog must be up while the
        // login is still running.
        assertTrue("progress shown", login.progressDialog != null && login.progressDialog.isShowing());
        Intent next = AppDriver.nextStarted(login, 20000L);
        assertNotNull("main screen opened", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // the stand-in has the user logged in on all three ports of entry A
        assertEquals(Arrays.asList("AUTH", "SESSION", "TRADING"), sorted(StandInState.loggedInPorts(driver.serverA, "demo01")));
        assertEquals(0, StandInState.acceptedConnections(driver.serverB));

        // The login screen only starts the intent, so it is built into a real MainActivity here to
        // read the account name in the drawer header.
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView account = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.header_account);
        assertEquals("김민준", account.getText().toString());

        // the next login screen shows the remembered id
        LoginActivity again = driver.openLogin();
        assertEquals("demo01", ((EditText) again.findViewById(R.id.userIdInput)).getText().toString());
        assertTrue(again.rememberCheckBox.isChecked());
    }

    private static java.util.List<String> sorted(java.util.List<String> list) {
        // Sorts in place and returns the same list, so the list passed in must be modifiable and
        // is itself changed.
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void refusedLoginShowsServerMessageAndStaysOnLoginScreen() {
        LoginActivity login = driver.openLogin();
        AppDriver.typeLogin(login, "demo01", "wrong99");
        assertTrue("refusal shown", AppDriver.waitUntil(() -> alertText(login) != null, 10000L));
        assertEquals("비밀번호가 일치하지 않습니다. (1/5)", alertText(login));
        // A short wait that must find nothing started: a refusal keeps the user on this screen.
        assertNull(AppDriver.nextStarted(login, 300L));
        assertFalse(login.isFinishing());
        assertTrue(StandInState.loggedInPorts(driver.serverA, "demo01").isEmpty());

        // an account not in normal status: the password is right, the server's own message shows
        login.alertDialog.dismiss();
        AppDriver.typeLogin(login, "locked1", "locked11");
        assertTrue("refusal shown", AppDriver.waitUntil(() -> alertText(login) != null, 10000L));
        assertEquals("정상 상태가 아닌 계정입니다.", alertText(login));
    }

    @Test
    public void unreachableServerShowsFailureAndStaysOnLoginScreen() {
        LoginActivity login = driver.openLogin();
        // Servers stop after the screen opens but before the login, so the connection attempt
        // fails; the alert must show with the progress dialog gone.
        driver.stop();
        AppDriver.typeLogin(login, "demo01", "demo1234");
        assertTrue("failure shown", AppDriver.waitUntil(() -> alertText(login) != null, 10000L));
        assertFalse(login.progressDialog != null && login.progressDialog.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void badLengthsAreRefusedBeforeAnyConnection() {
        LoginActivity login = driver.openLogin();
        String message = login.getString(R.string.msg2125);
        // empty fields: nothing at all
        AppDriver.typeLogin(login, "demo01", "");
        // A condition that never holds turns waitUntil into a fixed 200 ms pause, giving any toast
        // time to post.
        AppDriver.waitUntil(() -> false, 200L);
        assertNull(ShadowToast.getTextOfLatestToast());
        // password of 3 characters, id of 21 characters, password of 21 characters
        String[][] cases = {{"demo01", "abc"}, {"abcdefghijklmnopqrstu", "demo1234"}, {"demo01", "abcdefghijklmnopqrstu"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            // Enabled again before each case, so a button left disabled by the previous case
            // cannot swallow the press.
            login.findViewById(R.id.loginButton).setEnabled(true);
            AppDriver.typeLogin(login, c[0], c[1]);
            AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000L);
            // The message names the failing pair, for example "demo01/abc" for the three-character
            // password.
            assertEquals(c[0] + "/" + c[1], message, ShadowToast.getTextOfLatestToast());
        }
        AppDriver.waitUntil(() -> false, 300L);
        // Zero accepted connections on both entries shows that every length check ran before any
        // connect.
        assertEquals(0, StandInState.acceptedConnections(driver.serverA));
        assertEquals(0, StandInState.acceptedConnections(driver.serverB));
        assertNull(login.progressDialog != null && login.progressDialog.isShowing() ? "progress" : null);
    }

    @Test
    public void resultTenMovesTheLoginToTheOtherServerEntry() {
        MainActivity main = driver.login("trader7", "secret77");
        assertNotNull("main screen opened after the server change", main);
        // 20050 is the port of entry B, so the trading connection moved to the other entry.
        assertEquals(20050, ConnectionStates.tradingPort);
        assertEquals(Arrays.asList("AUTH", "SESSION", "TRADING"), sorted(StandInState.loggedInPorts(driver.serverB, "trader7")));
        assertTrue(StandInState.loggedInPorts(driver.serverA, "trader7").isEmpty());
    }
}
