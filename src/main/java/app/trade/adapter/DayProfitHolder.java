/*
 * Holds the four text views of one daily-profit row, which ProfitListAdapter looks up after
 * inflating and fills on each bind.
 */
package app.trade.adapter;

import android.view.View;
import android.widget.TextView;

import app.list.BaseViewHolder;

public final class DayProfitHolder extends BaseViewHolder {
    public TextView buyView;
    public TextView dateView;
    public TextView profitView;
    public TextView sellView;

    public DayProfitHolder(View view) {
        super(view);
    }
}
