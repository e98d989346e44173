package app.callback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Activity-result callbacks that hold no screen. kind 28: the sign-up screen's result, which the
 * login screen does not use (the new account logs in through the login form).
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 28:
            default:
                break;
        }
    }
}
