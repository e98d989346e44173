/*
 * Drives the app from its launcher intent through each screen it opens, saving a PNG of each one.
 * Two TradingServer instances are started on local ports first; once both are up, the finally
 * block stops them however the run ends. Each later activity is built from the intent the previous
 * one started, which nextStarted finds by polling the main looper. A missing intent ends the run
 * early. The login step runs only when start.user is set.
 */
package com.brilaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.LoginActivity;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.TradingServer;

/**
 * The start command: starts the stand-in server (entries A and B on 127.0.0.1) and runs the app
 * under Robolectric as the phone does (Application, launcher IntroActivity, then each activity it
 * starts), saving a screenshot of each screen it reaches and printing where.
 * Run: mvn test -Dtest=StartApp (screens go to target/screens, or -Dstart.shots=DIR); with
 * -Dstart.user=ID -Dstart.password=PW it also logs in and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs the test class through JUnitCore without a build tool, prints each failure, and exits
     * with 0 on success or 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.toString()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Uses the start.shots property, or target/screens by default, and creates the directory on
     * each call if it is absent.
     */
    static File shotDir() {
        File dir = new File(System.getProperty("start.shots", "target/screens"));
        dir.mkdirs();
        return dir;
    }

    static void shot(Activity activity, String name) throws Exception {
        // Idling first runs pending main-thread work, so the screen is drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View v = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480x800 decor view whatever the configured screen is, matching the
        // bitmap size below.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The same name always maps to the same file, so each run overwrites the previous
        // screenshots.
        File file = new File(shotDir(), name + ".png");
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("START: screen " + activity.getClass().getSimpleName() + " saved to " + file.getAbsolutePath());
    }

    /**
     * Polls until millis of wall time pass. Each round advances the main looper by 20 ms, then
     * sleeps 20 ms so background threads can progress. Returns null on timeout.
     */
    static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20L));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            // An intent without a component is printed and skipped, and the next round starts
            // without sleeping.
            if (next != null) {
                System.out.println("START: " + activity.getClass().getSimpleName() + " started " + next);
                continue;
            }
            Thread.sleep(20L);
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        TradingServer a = TradingServer.start("127.0.0.1", 20040);
        TradingServer b = TradingServer.start("127.0.0.1", 20050, 'B');
        try {
            // Taken from the package manager, so the launcher activity declared in the manifest is
            // the one built.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
            shot(intro, "1-intro");
            Intent next = nextStarted(intro, 5000L);
            if (next == null) {
                System.out.println("START: IntroActivity opened no screen");
                return;
            }
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            shot(login, "2-login");

            String user = System.getProperty("start.user");
            // With no user given, the run ends after the login screenshot.
            if (user == null || user.isEmpty()) {
                return;
            }
            ((EditText) login.findViewById(R.id.userIdInput)).setText(user);
            ((EditText) login.findViewById(R.id.loginPasswordInput)).setText(System.getProperty("start.password", ""));
            login.findViewById(R.id.loginButton).performClick();
            next = nextStarted(login, 20000L);
            if (next == null) {
                // No screen followed the login attempt, so the login activity is captured as it
                // stands.
                shot(login, "3-login-result");
                return;
            }
            // The class is resolved from the started intent, so whichever activity login opens is
            // the one built.
            Class<?> screen = Class.forName(next.getComponent().getClassName());
            Activity main = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
            // The condition is always false, so this waits the full 3000 ms.
            AppDriver.waitUntil(() -> false, 3000L); // the first quotes reach the screen
            shot(main, "3-" + screen.getSimpleName());
        } finally {
            a.stop();
            b.stop();
        }
    }
}
