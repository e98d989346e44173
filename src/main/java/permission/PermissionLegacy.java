package permission;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for androidx.core.app.ActivityCompat's rationale check below API 31 (Api23Impl); before
 * API 23 there is no runtime permission and so no rationale.
 */
public final class PermissionLegacy {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
