/*
 * Shows an editable count that starts from the Count argument and changes through a keypad of
 * fifteen buttons. Two buttons close the dialog and report true or false through dispatchDismiss,
 * and one resets the count to zero. Five buttons replace the count with a fixed value, and the
 * rest add or subtract from it. The count field and its label are updated together.
 */
package app.options;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.net.BaseDialogFragment;

public class CounterDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Current value, read from the arguments in onCreate and 0 when none were given; an addition
     * that drops it below zero clamps it to 0.
     */
    public int count;
    public TextView countView;

    /**
     * コンストラクター
     */
    public CounterDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
        View view = i.inflate(2131492914, c);
        // Every id here has a branch in onClick; an id added here without a branch there leaves
        // the count unchanged.
        int[] buttons = {
                2131296396,
                2131296381,
                2131296393,
                2131296394,
                2131296369,
                2131296371,
                2131296373,
                2131296374,
                2131296375,
                2131296372,
                2131296383,
                2131296385,
                2131296386,
                2131296388,
                2131296384
        };
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        countView = (TextView)view.findViewById(2131297001);
        countView.setText(String.valueOf(this.count));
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
        int value = 0;
        // set が true のときは値を置き換え、false のときは加算する
        boolean set = false;

        // The two close buttons report true and false respectively before dismissing, and return
        // early so the count is not touched.
        if (viewId == 2131296396) {
            dispatchDismiss(true);
            dismiss();
            return;
        }
        if (viewId == 2131296381) {
            dispatchDismiss(false);
            dismiss();
            return;
        }
        if (viewId == 2131296369) {
            count = 0;
            countView.setText("0");
            return;
        }
        // Worked case: with count 7, the set button for 5 makes it 5, while the add button for 5
        // makes it 12.
        if (viewId == 2131296371) {
            set = true;
            value = 1;
        }
        else if (viewId == 2131296373) {
            set = true;
            value = 2;
        }
        else if (viewId == 2131296374) {
            set = true;
            value = 3;
        }
        else if (viewId == 2131296375) {
            set = true;
            value = 5;
        }
        else if (viewId == 2131296372) {
            set = true;
            value = 10;
        }
        else if (viewId == 2131296383) {
            value = 1;
        }
        else if (viewId == 2131296385) {
            value = 2;
        }
        else if (viewId == 2131296386) {
            value = 3;
        }
        else if (viewId == 2131296388) {
            value = 5;
        }
        else if (viewId == 2131296384) {
            value = 10;
        }
        else if (viewId == 2131296393) {
            value = -1;
        }
        else if (viewId == 2131296394) {
            value = 1;
        }
        // Every registered button other than close and reset gives a nonzero value, so this guard
        // only skips ids with no branch.
        if (value != 0) {
            if (set) {
                count = value;
            }
            else {
                count += value;
                // Only the add path can go negative, through the minus-one button; at count 0 it
                // gives -1, which is clamped back to 0.
                if (count < 0) {
                    count = 0;
                }
            }
            countView.setText(String.valueOf(count));
        }
    }

    //***** BaseDialogFragment

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.count = arguments.getInt("Count");
        }
        setStyle(STYLE_NO_TITLE, 0);
        setStyle(STYLE_NO_FRAME, 0);
    }
}
