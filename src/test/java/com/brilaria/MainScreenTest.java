package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.brilaria.it1.session.SessionService;
import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;
import com.brilaria.ui.speed.SpeedMainFragment;
import com.google.android.material.navigation.NavigationView;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.connection.ConnectionManager;

import stub.StandInState;

/**
 * The main screen (MainActivity) after a login through the login screen: drawer with its nine destinations and
 * menu rules, banners from the server's environment values, account header, logout; and SessionService, which runs
 * while the screen is in the background and ends the session at its timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Logs in through the login screen and returns the controller of the main screen it opens. */
    private ActivityController<MainActivity> loginMain(String user, String password) {
        LoginActivity login = driver.openLogin();
        AppDriver.typeLogin(login, user, password);
        Intent next = AppDriver.nextStarted(login, 20000L);
        assertNotNull("main screen opened", next);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppDriver.waitUntil(() -> false, 300L);
        return controller;
    }

    private static int dayOfTrading() {
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Seoul")).minusHours(7);
        return now.getYear() * 10000 + now.getMonthValue() * 100 + now.getDayOfMonth();
    }

    @Test
    public void drawerBannersAndHeaderFollowAccountAndEnvironment() {
        MainActivity main = loginMain("demo01", "demo1234").get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("김민준", ((TextView) header.findViewById(R.id.header_account)).getText().toString());
        // the status line is for user type 4 only
        assertEquals(View.GONE, header.findViewById(R.id.header_status).getVisibility());
        // the logo shows on the brand colour of the header and the toolbar
        for (View logo : new View[]{header.findViewById(R.id.header_logo), main.findViewById(R.id.main_logo)}) {
            int logoColour = ((GradientDrawable) ((ImageView) logo).getDrawable()).getColor().getDefaultColor();
            assertTrue(logoColour != main.getColor(R.color.brand));
        }

        // banners: ENV_MAIN_BANNER (on, text, colour 3046706) and ENV_MAIN_BANNER2 (off) of stubs/environment.txt
        TextView top = main.findViewById(R.id.top_banner);
        TextView bottom = main.findViewById(R.id.bottom_banner);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals("해외선물 야간 거래 시간: 08:00 ~ 익일 06:00", top.getText().toString());
        assertEquals(0xFF000000 | 3046706, top.getCurrentTextColor());
        assertEquals(View.INVISIBLE, bottom.getVisibility());

        // the nine destinations, all shown; banking requests are off for user type 1 during the investing event
        Menu menu = nav.getMenu();
        int[] items = {R.id.nav_speed, R.id.nav_banking_request, R.id.nav_banking_history, R.id.nav_trading_history,
                R.id.nav_each_day_profit, R.id.nav_investing_event, R.id.nav_client_event, R.id.nav_notice,
                R.id.nav_setting};
        assertEquals(9, menu.size());
        for (int id : items) {
            assertTrue(menu.findItem(id).isVisible());
        }
        int today = dayOfTrading();
        boolean during = 20261201 <= today && today <= 20261231;
        assertEquals(!during, menu.findItem(R.id.nav_banking_request).isEnabled());

        // each drawer item opens its destination (the one of the same name)
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int id : new int[]{R.id.nav_notice, R.id.nav_trading_history, R.id.nav_setting, R.id.nav_speed}) {
            drawer.openDrawer(GravityCompat.START);
            MenuItem item = menu.findItem(id);
            menu.performIdentifierAction(id, 0);
            AppDriver.waitUntil(() -> false, 300L);
            assertEquals(id, main.navController.getCurrentDestination().getId());
            assertEquals(item.getTitle().toString(), main.navController.getCurrentDestination().getLabel().toString());
        }
        // up at a top-level destination opens the drawer; back closes it and the screen stays
        // (the slide itself needs frames, so the start of the slide is what is checked)
        drawer.closeDrawer(GravityCompat.START, false);
        java.util.List<Integer> states = new java.util.ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        assertTrue(main.onSupportNavigateUp());
        assertEquals(Arrays.asList(DrawerLayout.STATE_SETTLING), states);
        // with the drawer open, back goes to the drawer: the screen neither leaves its destination nor closes
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.nav_speed, main.navController.getCurrentDestination().getId());
        assertFalse(main.isFinishing());
        // with the drawer closed, back from another destination returns to the speed order screen
        drawer.closeDrawer(GravityCompat.START, false);
        menu.performIdentifierAction(R.id.nav_notice, 0);
        AppDriver.waitUntil(() -> false, 300L);
        drawer.closeDrawer(GravityCompat.START, false);
        main.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.waitUntil(() -> false, 300L);
        assertEquals(R.id.nav_speed, main.navController.getCurrentDestination().getId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void statusLineForUserTypeFourAndLogoutReturnsToLogin() {
        ActivityController<MainActivity> controller = loginMain("demo02", "demo5678");
        MainActivity main = controller.get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView status = header.findViewById(R.id.header_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(main.getString(R.string.status_line_text), status.getText().toString());

        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_banking_request)
                .isVisible());

        header.findViewById(R.id.header_logout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // the finished screen is destroyed, and the login screen it started opens
        controller.pause().stop().destroy();
        assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void closingTheMainScreenOnTheSpeedScreenLeavesNoRefreshQueued() {
        ActivityController<MainActivity> controller = loginMain("demo01", "demo1234");
        SpeedMainFragment speed = (SpeedMainFragment) AppDriver.current(controller.get());
        controller.pause().stop().destroy();
        for (Handler handler : new Handler[]{speed.page1.handler, speed.page2.handler}) {
            for (int what : new int[]{1, 11, 12}) {
                assertFalse("message " + what + " queued", handler.hasMessages(what));
            }
        }
        // nothing queued runs on a page that has left its screen
        AppDriver.waitUntil(() -> false, 1000L);
    }

    @Test
    public void bankingRequestItemHiddenForUserTypeThree() {
        MainActivity main = loginMain("member3", "member33").get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_banking_request).isVisible());
        assertTrue(menu.findItem(R.id.nav_banking_history).isVisible());
    }

    @Test
    public void lostConnectionShowsErrorThenLoginScreen() {
        MainActivity main = loginMain("demo01", "demo1234").get();
        StandInState.dropConnections(driver.serverA);
        assertTrue("error shown", AppDriver.waitUntil(
                () -> main.alertDialog != null && main.alertDialog.isShowing(), 5000L));
        assertEquals(main.getString(R.string.msg_connection_closed), main.alertDialog.messageView.getText().toString());
        main.alertDialog.findViewById(2131296381).performClick();
        AppDriver.waitUntil(() -> false, 200L);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backgroundStartsSessionServiceWhoseTimeoutEndsTheSession() {
        ActivityController<MainActivity> controller = loginMain("demo01", "demo1234");
        MainActivity main = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(3, StandInState.loggedInPorts(driver.serverA, "demo01").size());

        // to the background: the service is started
        controller.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("SessionService started", started);
        assertEquals(SessionService.class.getName(), started.getComponent().getClassName());

        // back to the foreground: it is stopped
        controller.restart().resume();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("SessionService stopped", stopped);
        assertEquals(SessionService.class.getName(), stopped.getComponent().getClassName());

        // to the background again (start id 2); the service counts down from 10:00 in its notification
        controller.pause().stop();
        started = shadowOf(app).getNextStartedService();
        SessionService service = Robolectric.buildService(SessionService.class, started).create()
                .startCommand(0, 1).startCommand(0, 2).get();
        Notification first = shadowOf(service).getLastForegroundNotification();
        assertNotNull(first);
        assertTrue(String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TEXT)),
                String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("10:00"));

        // a tick at 9:52 refreshes the notification and sends the keep-alive to the server
        int pings = StandInState.pingsReceived(driver.serverA);
        shadowOf(service.timer).invokeTick(592_400L);
        Notification tick = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(102);
        assertTrue(String.valueOf(tick.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("9:52"));
        assertTrue("keep-alive received", AppDriver.waitUntil(() -> StandInState.pingsReceived(driver.serverA) > pings, 3000L));

        // the timeout: broadcast, the session ends (all three connections close), the screen closes, the service stops
        shadowOf(service.timer).invokeFinish();
        AppDriver.waitUntil(() -> main.isFinishing(), 2000L);
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopped whatever its latest start id is (stopSelf(102) would leave it running after start id 2)
        int stopId = shadowOf(service).getStopSelfId();
        assertTrue("stopSelf(" + stopId + ")", stopId <= 0 || stopId == 2);
        assertTrue("connections closed", AppDriver.waitUntil(
                () -> StandInState.loggedInPorts(driver.serverA, "demo01").isEmpty(), 5000L));
        assertEquals(Arrays.asList(), StandInState.loggedInPorts(driver.serverA, "demo01"));
        assertFalse(ConnectionManager.getInstance().isConnected());
    }
}
