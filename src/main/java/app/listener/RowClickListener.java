/*
 * Turns a tap on a price-ladder row into an action on the screen that owns that ladder. The row's
 * position is read at tap time, so a recycled holder acts on the row it shows now. The row index
 * becomes a data-list index by adding the screen's window start.
 */
package app.listener;

import android.os.Bundle;
import android.view.View;

import app.chart.OrderEntryFragment;
import app.chart.QuoteRowHolder;
import app.chart.SpeedPanel;
import app.chart.SymbolViewHolder;
import app.options.QuantityPickerFragment;

/**
 * Row taps of the two price ladders. Kind 4: a SpeedPanel ladder row (SymbolViewHolder) opens the
 * quantity picker for that row. Kind 5: an order-entry ladder row (QuoteRowHolder) becomes the
 * selected price.
 */
public final class RowClickListener implements View.OnClickListener {
    /**
     * Any value other than 4 takes the order-entry path, so holder must then be a QuoteRowHolder
     * or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object holder;

    public RowClickListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 4: {
                SymbolViewHolder row = (SymbolViewHolder) holder;
                int position = row.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, a holder with no current row, so the tap is
                // ignored.
                if (position == -1) {
                    return;
                }
                SpeedPanel panel = (SpeedPanel) row.adapter.fragment;
                QuantityPickerFragment picker = new QuantityPickerFragment();
                Bundle args = new Bundle();
                // For example, rowOffset 10 and position 3 give data-list index 13.
                args.putInt("DataListIndex", panel.rowOffset + position);
                picker.setArguments(args);
                picker.listener = panel;
                picker.show(panel.getParentFragmentManager(), "QuantityPickerDialogFragment");
                return;
            }
            default: {
                QuoteRowHolder row = (QuoteRowHolder) holder;
                int position = row.getAdapterPosition();
                if (position == -1) {
                    return;
                }
                OrderEntryFragment host = row.parentAdapter.host;
                // This uses the same window arithmetic as kind 4: windowStart 20 and position 2
                // select index 22.
                host.selectedIndex = host.windowStart + position;
                host.updateSelection();
                return;
            }
        }
    }
}
