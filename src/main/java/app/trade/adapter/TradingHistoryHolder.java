/*
 * Holds the fifteen text views of one trading history row.
 */
package app.trade.adapter;

import android.view.View;
import android.widget.TextView;

import app.list.BaseViewHolder;

/**
 * Row holder of the trading history list (ProfitListAdapter viewType 1).
 */
public final class TradingHistoryHolder extends BaseViewHolder {
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public TextView rankView;
    public TextView fourthText;
    public TextView fifthText;
    public TextView sixthText;
    public TextView flagsText;
    public TextView seventhText;
    public TextView eighthText;
    public TextView stamp1View;
    public TextView stamp2View;
    public TextView stamp3View;
    public TextView sizeView;
    public TextView ninthText;

    /**
     * Passes only the row view to BaseViewHolder and looks up no child views, so all fifteen
     * fields stay null until something assigns them.
     */
    public TradingHistoryHolder(View view) {
        super(view);
    }
}
