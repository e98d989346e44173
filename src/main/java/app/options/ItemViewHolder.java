/*
 * Holds a list row with a title and a subtitle, and hands taps on the whole row to a
 * ClickDispatcher of kind 6 together with this holder.
 */
package app.options;

import android.view.View;
import android.widget.TextView;

import app.list.BaseViewHolder;
import app.trade.adapter.ProfitListAdapter;
import app.ui.ClickDispatcher;

public final class ItemViewHolder extends BaseViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ProfitListAdapter adapter;

    public ItemViewHolder(ProfitListAdapter a, View v) {
        super(v);
        this.adapter = a;
        this.titleView = (TextView)v.findViewById(2131297062);
        this.subtitleView = (TextView)v.findViewById(2131297061);
        v.setOnClickListener(new ClickDispatcher(6, this));
    }
}
