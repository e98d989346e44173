/*
 * Button listener that dismisses its dialog whichever button was pressed.
 */
package app.net;

import android.content.DialogInterface;

public final class DismissButtonListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
