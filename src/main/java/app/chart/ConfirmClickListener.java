/*
 * Dialog button listener that confirms the alert's JsResult when the button is pressed, letting
 * the waiting page script continue.
 */
package app.chart;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final JsResult jsResult;

    public ConfirmClickListener(JsResult jsResult) {
        this.jsResult = jsResult;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.jsResult.confirm();
    }
}
