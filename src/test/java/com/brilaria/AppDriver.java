package com.brilaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StandInState;
import stub.TradingServer;

/** Test helper: runs the app as a user would, against the stand-in server (entries A and B). */
public final class AppDriver {
    public TradingServer serverA;
    public TradingServer serverB;
    private final java.util.List<ActivityController<MainActivity>> mains = new java.util.ArrayList<>();

    public AppDriver() {
        // the framework's wall clock (Robolectric's, which starts in 1970) shows today's time, so date pickers opened at
        // today's date are not past their maximum of "now"
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        StandInState.resetData();
        serverA = TradingServer.start("127.0.0.1", 20040);
        serverB = TradingServer.start("127.0.0.1", 20050, 'B');
    }

    public void stop() {
        serverA.stop();
        serverB.stop();
        // the app's connections see the servers close: their error boxes are posted and shown in this test, not the next
        waitUntil(() -> false, 300L);
        // the test's main screens leave the app's listener lists, which outlive the test in this JVM
        for (ActivityController<MainActivity> main : mains) {
            androidx.fragment.app.FragmentManager fm = main.get().getSupportFragmentManager();
            if (fm.findFragmentById(R.id.nav_host_fragment) != null) {
                fm.beginTransaction().remove(fm.findFragmentById(R.id.nav_host_fragment)).commitNowAllowingStateLoss();
            }
            main.pause();
        }
    }

    /** Runs the main looper (and lets the connection threads work) until the condition holds or the time runs out. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20L));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the given one started (with a component), waiting up to the given time. */
    public static Intent nextStarted(Activity activity, long millis) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                next[0] = i;
            }
            return next[0] != null;
        }, millis);
        return next[0];
    }

    /** Starts the app from its launcher and returns the login screen it reaches. */
    public LoginActivity openLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, nextStarted(intro, 5000L)).setup().get();
    }

    /** Types the id and password on the login screen and presses the login button. */
    public static void typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.userIdInput)).setText(user);
        ((EditText) login.findViewById(R.id.loginPasswordInput)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Logs in through the login screen and returns the main screen it opens (null when it opens none). */
    public MainActivity login(String user, String password) {
        LoginActivity login = openLogin();
        typeLogin(login, user, password);
        Intent next = nextStarted(login, 20000L);
        if (next == null) {
            return null;
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        mains.add(main);
        waitUntil(() -> false, 300L);
        return main.get();
    }

    /** The destination the main screen shows now. */
    public static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Opens a drawer destination of the main screen, as the drawer menu does. */
    public static void open(MainActivity main, int destination) {
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(destination);
        waitUntil(() -> false, 300L);
    }
}
