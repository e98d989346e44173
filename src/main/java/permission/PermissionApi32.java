/*
 * Forwards to Activity.shouldShowRequestPermissionRationale on the given activity and returns its
 * answer for that permission unchanged.
 */
package permission;

import android.app.Activity;

/**
 * Stand-in for androidx.core.app.ActivityCompat.Api32Impl.
 */
public final class PermissionApi32 {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
