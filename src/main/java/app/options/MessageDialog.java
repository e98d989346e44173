/*
 * Shows a message with an optional lower line and one or two buttons, and reports which button
 * closed it through dispatchDismiss. newInstance packs the texts, a dialog type and a vertical
 * position into arguments, and onCreate unpacks them. onCreateView builds the view from these
 * values and attaches a DialogLayoutListener when a position was given.
 */
package app.options;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.net.BaseDialogFragment;
import app.code.CodeTable;

public class MessageDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Target y for the dialog's vertical centre; -1 leaves the window position unchanged.
     */
    public int verticalPosition;
    /**
     * Value taken from CodeTable.values(3); 1 hides the second button, 3 relabels both buttons,
     * and other values keep the layout as it is.
     */
    public int dialogType;
    public int index;
    public String message;
    public String bottomMessage;

    /**
     * Returns null for a null or empty message, and stores BottomMessage only when it is
     * non-empty.
     */
    public static MessageDialog newInstance(String message, String bottomMessage, int verticalPosition) {
        if (message != null && message.length() != 0) {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();

            // The type is stored as an ordinal and turned back into a value by indexing
            // CodeTable.values(3) in onCreate, so the two calls must agree.
            args.putInt("DialogType", CodeTable.ordinal(2));
            args.putString("Message", message);
            if (bottomMessage != null && bottomMessage.length() > 0) {
                args.putString("BottomMessage", bottomMessage);
            }
            args.putInt("VerticalPosition", verticalPosition);
            dialog.setArguments(args);
            return dialog;
        }
        return null;
    }

    /**
     * コンストラクター
     */
    public MessageDialog() {
        super();
        this.index = 0;
        this.verticalPosition = -1;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
        View view = i.inflate(2131492915, c);
        int[] buttons = { 2131296396, 2131296381 };
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        ((TextView)view.findViewById(2131297071)).setText(this.message);
        // The lower text view is removed from the layout when there is no bottom message, so it
        // takes no space.
        if (this.bottomMessage != null && this.bottomMessage.length() > 0) {
            ((TextView)view.findViewById(2131296954))
                .setText(this.bottomMessage);
        }
        else {
            view.findViewById(2131296954)
                .setVisibility(View.GONE);
        }
        if (this.dialogType == 1) {
            view.findViewById(2131296381)
                .setVisibility(View.GONE);
        }
        else if (this.dialogType == 3) {
            ((Button)view.findViewById(2131296396))
                .setText(2131886520);
            ((Button)view.findViewById(2131296381))
                .setText(2131886414);
        }
        // The listener waits for the first layout that has a height, since the offset depends on
        // that height.
        if (this.verticalPosition != -1) {
            DialogLayoutListener lstn = new DialogLayoutListener(
                0, this
            );
            view.addOnLayoutChangeListener(lstn);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        Dialog d = this.getDialog();
        if (d != null) {
            Window w;

            d.setCancelable(true);
            d.setCanceledOnTouchOutside(true);
            w = d.getWindow();
            if (w != null) {
                w.setBackgroundDrawableResource(2131230916);
            }
        }
    }

    //***** OnClickListener

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The first button reports true and the second reports false, then the dialog closes.
        if (viewId == 2131296396) {
            dispatchDismiss(true);
            dismiss();
        }
        else if (viewId == 2131296381) {
            dispatchDismiss(false);
            dismiss();
        }
    }

    //***** BaseDialogFragment

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            int index;

            index = arguments.getInt("DialogType");
            this.dialogType = CodeTable.values(3)[index];
            this.message = arguments.getString("Message");
            this.bottomMessage = arguments.getString("BottomMessage");
            this.verticalPosition = arguments.getInt("VerticalPosition");
        }
    }
}
