package callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.brilaria.ui.IntroActivity;

/**
 * Result of the screen IntroActivity's launcher opened: the start goes on to the login screen.
 */
public final class IntroResultCallback implements ActivityResultCallback<ActivityResult> {
    public final IntroActivity activity;

    public IntroResultCallback(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (!activity.isFinishing()) {
            activity.openLoginScreen();
        }
    }
}
