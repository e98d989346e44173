package com.brilaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.io.ServerEntry;

/**
 * The app started as the phone starts it: the Application of the manifest, the launcher activity,
 * IntroTask on its thread, then the activity IntroActivity starts. It reaches the login screen
 * with its id and password fields and the sign-up button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the launcher activity until it starts the next screen; returns that screen's intent. */
    static Intent runIntro(IntroActivity intro) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20L));
            Intent next = shadowOf(intro).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20L);
        }
        return null;
    }

    @Test
    public void startReachesLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("launcher activity", launch);
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        Intent next = runIntro(intro);
        assertNotNull("IntroTask opened no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // the server entries are loaded from the setting: entry 'A' is the stand-in on this machine
        assertEquals("127.0.0.1", ((ServerEntry) ServerEntry.registry.get(0)).host);

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, next).setup();
        LoginActivity login = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText id = login.findViewById(R.id.userIdInput);
        EditText password = login.findViewById(R.id.loginPasswordInput);
        View signUp = login.findViewById(R.id.signUpButton);
        assertNotNull(id);
        assertNotNull(password);
        assertNotNull(signUp);
        assertEquals(View.VISIBLE, id.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(View.VISIBLE, signUp.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
    }
}
