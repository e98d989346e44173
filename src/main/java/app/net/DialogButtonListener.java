/*
 * Hides the soft keyboard, then forwards the click to the dialog listener, reporting kind 0 as
 * BUTTON_POSITIVE (-1) and any other kind as BUTTON_NEGATIVE (-2).
 */
package app.net;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final DialogInterface.OnClickListener listener;
    public final int kind;

    public DialogButtonListener(MessageDialog messageDialog, DialogInterface.OnClickListener onClickListener, int i) {
        kind = i;
        dialog = messageDialog;
        listener = onClickListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                AppUtils.hideKeyboard(v);
                listener.onClick(dialog, -1);
                break;
            default:
                AppUtils.hideKeyboard(v);
                listener.onClick(dialog, -2);
                break;
        }
    }
}
