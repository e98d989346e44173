/*
 * Base for the app's activities. It pins the font scale at 1.0, tracks the current instance, and
 * keeps one progress dialog and one alert dialog in fields; a DismissListener clears each field
 * when its dialog closes. Runtime permissions go through requestPermissionsIfNeeded, which stores
 * the requested array and both callbacks. Later, onRequestPermissionsResult, or onActivityResult
 * re-running the check, runs one callback and clears that state. Only request code 8197 is
 * handled, so other results pass through untouched.
 */
package app.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.BaseService;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import permission.PermissionApi32;
import permission.PermissionApi31;
import permission.PermissionLegacy;
import androidx.core.app.ActivityCompat;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate and onStart and cleared after onDestroy. The permission calls use it as
     * their target activity, so they need the activity to be created and not yet destroyed.
     */
    public BaseActivity currentActivity = null;
    public MessageDialog progressDialog = null;
    /**
     * State for the one permission request in flight. A new call overwrites it, so only the latest
     * request's callbacks run when a result arrives.
     */
    public String[] pendingPermissions = null;
    public Runnable onPermissionsGranted = null;
    public Runnable onPermissionsDenied = null;
    public MessageDialog alertDialog = null;

    public BaseActivity() {
    }

    /**
     * Dismisses the dialog only if it is still on screen, but clears the field in every case.
     */
    public final void dismissAlertDialog() {
        Dialog dialog = alertDialog;
        if (dialog != null && dialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    /**
     * Unlike dismissAlertDialog, this calls dismiss even when the dialog is not showing, and it
     * leaves a null field alone.
     */
    public void dismissProgressDialog() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns false only when some ungranted permission should show a rationale; then the denied
     * callback runs and nothing is requested. Otherwise it requests every ungranted permission
     * with code 8197 and returns true. If all are granted, including the case of an empty array,
     * it runs the success callback, clears the stored state and returns true. Example: camera
     * granted, microphone missing without rationale, so only the microphone is requested.
     */
    public final boolean requestPermissionsIfNeeded(String[] permissions, Runnable successRunnable, Runnable deniedRunnable) {
        pendingPermissions = permissions;
        onPermissionsGranted = successRunnable;
        onPermissionsDenied = deniedRunnable;
        ArrayList arrayList = new ArrayList();
        for (String permission : permissions) {
            // 0 is PackageManager.PERMISSION_GRANTED, so any other result counts as missing.
            if (BaseService.checkSelfPermission(this.currentActivity, permission) != 0) {
                BaseActivity baseActivity = this.currentActivity;
                int permissionCompatVersion = Build.VERSION.SDK_INT;
                // Below API 33 the notification permission never shows a rationale, since it does
                // not exist there. Otherwise API 32 and up asks PermissionApi32, API 31 asks
                // PermissionApi31, and older levels ask PermissionLegacy.
                boolean zShouldShowRationale = (permissionCompatVersion < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) ? false : permissionCompatVersion >= 32 ? PermissionApi32.shouldShowRationale(baseActivity, permission) : permissionCompatVersion == 31 ? PermissionApi31.shouldShowRationale(baseActivity, permission) : PermissionLegacy.shouldShowRationale(baseActivity, permission);
                if (zShouldShowRationale) {
                    if (onPermissionsDenied != null) {
                        runOnUiThread(deniedRunnable);
                    }
                    return false;
                }
                arrayList.add(permission);
            }
        }
        if (arrayList.size() > 0) {
            String[] strArr = new String[arrayList.size()];
            arrayList.toArray(strArr);
            // The stored state stays set until the result reaches onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this.currentActivity, strArr, 8197);
            return true;
        }
        if (onPermissionsGranted != null) {
            runOnUiThread(successRunnable);
        }
        pendingPermissions = null;
        onPermissionsGranted = null;
        onPermissionsDenied = null;
        return true;
    }

    /**
     * Both current dialogs are dismissed first, even when the message is empty; in that case no
     * dialog is shown and null is returned. A null title falls back to a string resource. The
     * dialog has a single right-hand button that only dismisses it, and back presses and outside
     * taps do not cancel it.
     */
    public final MessageDialog showAlertDialog(String title, String message) {
        dismissProgressDialog();
        dismissAlertDialog();
        String title2 = title == null ? getString(2131886122) : title;
        if (message == null || message.length() == 0) {
            return null;
        }
        MessageDialog messageDialog = new MessageDialog(this, 2131951940);
        messageDialog.configure(this, title2, message, null, null, getString(2131886423), new DismissButtonListener());
        messageDialog.setCancelable(false);
        messageDialog.show();
        alertDialog = messageDialog;
        // Kind 1 clears alertDialog when this dialog closes, unless another dialog has replaced it
        // in the field.
        messageDialog.setOnDismissListener(new DismissListener(this, 1));
        return alertDialog;
    }

    /**
     * Null or empty messages are ignored; the others go through AppUtils, which onCreate has
     * already initialised.
     */
    public final void showToast(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        AppUtils.showToastMessage(message, false);
    }

    /**
     * Pins the font scale at 1.0 so the system font-size setting does not resize layouts; a
     * context already at 1.0 is passed through unchanged.
     */
    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context newBase) {
        Configuration configuration = newBase.getResources().getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-runs the check with the stored request. The check runs the callback of its outcome;
        // a request it sends keeps the pending state for onRequestPermissionsResult.
        if (requestCode == 8197) {
            requestPermissionsIfNeeded(this.pendingPermissions, this.onPermissionsGranted, this.onPermissionsDenied);
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        currentActivity = this;
    }

    @Override // android.app.Activity
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialogs' windows go away while the activity
        // still exists.
        dismissProgressDialog();
        dismissAlertDialog();
        super.onDestroy();
        currentActivity = null;
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
    }

    /**
     * The request counts as all granted only when the array is non-empty and every entry is 0. For
     * example, [0, -1] stops at index 1 and runs the denied callback. The stored request is
     * cleared either way.
     */
    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8197) {
            // An empty result counts as denied
            boolean all = false;
            if (grantResults.length > 0) {
                all = true;
                int length = grantResults.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        if (onPermissionsGranted != null) {
                            runOnUiThread(onPermissionsGranted);
                        }
                        break;
                    } else {
                        if (grantResults[i] != 0) {
                            all = false;
                            break;
                        }
                        i++;
                    }
                }
            }
            if (!all) {
                Runnable pendingRunnable = onPermissionsDenied;
                if (pendingRunnable != null) {
                    runOnUiThread(pendingRunnable);
                }
            }
            pendingPermissions = null;
            onPermissionsGranted = null;
            onPermissionsDenied = null;
        }
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        currentActivity = this;
    }

    public void showProgress() {
        showProgressDialog(null);
    }

    /**
     * Does nothing while the activity is finishing. A progress dialog that is already showing is
     * reused: its text is reset and its cancel listener replaced, even with null. Otherwise a new
     * cancelable dialog is built from a layout, and its message view is kept so later calls can
     * update it.
     */
    public final void showProgressDialog(DialogInterface.OnCancelListener cancelListener) {
        if (isFinishing()) {
            return;
        }
        String message = getString(2131886453);
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            if (message.length() > 0) {
                MessageDialog messageDialog = progressDialog;
                if (messageDialog.isShowing()) {
                    messageDialog.messageView.setText(message);
                }
            }
            progressDialog.setOnCancelListener(cancelListener);
            return;
        }
        // Drops a dialog that exists but is no longer showing before building a new one.
        dismissProgressDialog();
        String title = getString(2131886122);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
        MessageDialog messageDialog2 = new MessageDialog(this, 2131951942);
        View viewInflate = layoutInflater.inflate(2131493035, (ViewGroup) null);
        // An empty title hides one view of the layout (8 is View.GONE) instead of filling the
        // title text.
        if (TextUtils.isEmpty(title)) {
            viewInflate.findViewById(2131296925).setVisibility(8);
        } else {
            TextView textView = (TextView) viewInflate.findViewById(2131297099);
            textView.setText(title);
        }
        TextView textView2 = (TextView) viewInflate.findViewById(2131297071);
        messageDialog2.messageView = textView2;
        textView2.setText(message);
        // -2 is WRAP_CONTENT for both width and height.
        messageDialog2.addContentView(viewInflate, new ViewGroup.LayoutParams(-2, -2));
        messageDialog2.setCancelable(true);
        if (cancelListener != null) {
            messageDialog2.setOnCancelListener(cancelListener);
        }
        messageDialog2.show();
        progressDialog = messageDialog2;
        // Kind 0 clears progressDialog when this dialog closes, if it is still the stored one.
        messageDialog2.setOnDismissListener(new DismissListener(this, 0));
    }
}
