/*
 * Holds one list row with a title and two tappable text buttons, and keeps the adapter so the
 * click listeners can reach the fragment behind it.
 */
package app.options;

import android.view.View;
import android.widget.TextView;

import app.list.BaseViewHolder;
import app.trade.adapter.ProfitListAdapter;

public final class ActionViewHolder extends BaseViewHolder {
    public final TextView firstButton;
    public final TextView titleView;
    public final TextView secondButton;
    public final ProfitListAdapter adapter;

    public ActionViewHolder(ProfitListAdapter a, View v) {
        super(v);
        this.adapter = a;
        this.titleView = (TextView)v.findViewById(2131297075);
        this.firstButton = (TextView)v.findViewById(2131296962);
        this.secondButton = (TextView)v.findViewById(2131297078);
        // Kind 0 makes ItemClickListener call selectItem with action 2, and any other kind with
        // action 3, so the two buttons differ only by kind.
        this.firstButton.setOnClickListener(new ItemClickListener(this, 0));
        this.secondButton.setOnClickListener(new ItemClickListener(this, 1));
    }
}
