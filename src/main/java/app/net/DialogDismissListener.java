/*
 * Callback for a BaseDialogFragment closing; success is false when it was cancelled.
 */
package app.net;

public interface DialogDismissListener {
    void onDialogDismiss(BaseDialogFragment dialogFragment, boolean success);
}
