/*
 * Dialog with a title, an optional message and up to two buttons, built by configure from a layout
 * inflated with the given context. A button appears only when it has a label, and a labelled
 * button forwards clicks through DialogButtonListener. messageView is kept so the owner can change
 * the text after the dialog is shown, as BaseActivity does for its progress dialog.
 */
package app.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class MessageDialog extends Dialog {
    public static final int THEME;
    public TextView messageView = null;

    static {
        THEME = 0;
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The left button gets a click handler only when both its label and listener are given, and it
     * reports BUTTON_POSITIVE; the right button reports BUTTON_NEGATIVE.
     */
    public final void configure(Context context, String title, String message, String leftButton, DialogInterface.OnClickListener leftClickListener, String rightButton, DialogInterface.OnClickListener clickListener) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View viewInflate = layoutInflater.inflate(2131493034, (ViewGroup) null);
        TextView textView = (TextView) viewInflate.findViewById(2131297099);
        Button button = (Button) viewInflate.findViewById(2131296396);
        Button button2 = (Button) viewInflate.findViewById(2131296381);
        if (leftButton != null) {
            button.setText(leftButton);
            if (leftClickListener != null) {
                viewInflate.findViewById(2131296396).setOnClickListener(new DialogButtonListener(this, leftClickListener, 0));
            }
        } else {
            viewInflate.findViewById(2131296396).setVisibility(8);
        }
        if (rightButton != null) {
            button2.setText(rightButton);
            viewInflate.findViewById(2131296381).setOnClickListener(new DialogButtonListener(this, clickListener, 1));
        } else {
            viewInflate.findViewById(2131296381).setVisibility(8);
        }
        viewInflate.findViewById(2131296395).setVisibility(8);
        messageView = (TextView) viewInflate.findViewById(2131297071);
        textView.setText(title);
        // A null message hides the message view (8 is View.GONE).
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(8);
        }
        setContentView(viewInflate);
    }
}
