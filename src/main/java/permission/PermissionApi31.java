/*
 * Forwards to Activity.shouldShowRequestPermissionRationale, which is true after an earlier denial
 * unless the user chose not to be asked again.
 */
package permission;

import android.app.Activity;

/**
 * Stand-in for androidx.core.app.ActivityCompat.Api31Impl.
 */
public final class PermissionApi31 {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
