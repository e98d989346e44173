/*
 * Clears a BaseActivity's dialog field when that dialog is dismissed: kind 0 handles
 * progressDialog and any other kind handles alertDialog.
 */
package app.net;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final BaseActivity owner;

    public DismissListener(BaseActivity baseActivity, int i) {
        kind = i;
        owner = baseActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                BaseActivity baseActivity = owner;
                Dialog dialog = baseActivity.progressDialog;
                // The field is cleared only if it still holds this dialog, so a newer dialog
                // stored since then is kept.
                if (dialog == dialogInterface) {
                    baseActivity.progressDialog = null;
                    return;
                }
                return;
            default:
                BaseActivity baseActivity2 = owner;
                Dialog dialog2 = baseActivity2.alertDialog;
                if (dialog2 == dialogInterface) {
                    baseActivity2.alertDialog = null;
                    return;
                }
                return;
        }
    }
}
