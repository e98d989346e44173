package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Stand-in for androidx.core.app.ActivityCompat.requestPermissions. The result arrives in the
 * activity's onRequestPermissionsResult under requestCode.
 */
public final class PermissionRequester {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
