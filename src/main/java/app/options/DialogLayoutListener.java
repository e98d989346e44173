/*
 * Moves a MessageDialog window once its content has been laid out, so the dialog is centred
 * vertically on the dialog's verticalPosition.
 */
package app.options;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class DialogLayoutListener implements View.OnLayoutChangeListener {
    /**
     * kind が 0 のときは MessageDialog クラスの this を格納する。
     */
    public final Object target;
    /**
     * Only kind 0, which treats target as a MessageDialog, is handled.
     */
    public final int kind;

    /**
     * コンストラクター
     */
    public DialogLayoutListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
        case 0:
            {
                MessageDialog d = (MessageDialog)this.target;
                Dialog dialog = d.getDialog();
                Window w;

                if (dialog != null) {
                    w = dialog.getWindow();
                    if (w != null) {
                        int height = bottom - top;

                        // Layouts with zero height are ignored; on the first real one the listener
                        // removes itself so the position is set only once.
                        if (height > 0) {
                            v.removeOnLayoutChangeListener(this);
                            w = d.getDialog().getWindow();
                            w.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                            WindowManager.LayoutParams params = w.getAttributes();
                            // The window is pinned to the top and offset by half its content
                            // height; with verticalPosition 800 and a height of 300, y becomes
                            // 650.
                            params.y = d.verticalPosition - (height / 2);
                            w.setAttributes(params);
                        }
                    }
                }
            }
            break;
        default:
            throw new NullPointerException();
        }
    }
}
