/*
 * View holder for a ProfitListAdapter row that caches its text, image and panel views at creation.
 * A single RowClickListener, built with the argument 4 and this holder, is attached to the row
 * container. Clicks on that container therefore reach the listener with access to the holder, and
 * through it to the adapter.
 */
package app.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.list.BaseViewHolder;

import app.listener.RowClickListener;
import app.trade.adapter.ProfitListAdapter;

public final class SymbolViewHolder extends BaseViewHolder {

    public final ImageView badgeView;
    public final TextView changeText;
    public final ImageView iconView;
    public final TextView priceText;
    public final TextView subtitleText;
    public final TextView timeText;
    public final TextView titleText;
    public final TextView volumeText;
    public final LinearLayout leftPanel;
    public final LinearLayout rightPanel;
    public final ProfitListAdapter adapter;

    public SymbolViewHolder(ProfitListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The listener gets the holder before its fields are filled; they are all set by the end
        // of this constructor.
        RowClickListener listener = new RowClickListener(4, this);

        titleText = (TextView) view.findViewById(2131297048);
        subtitleText = (TextView) view.findViewById(2131297049);
        priceText = (TextView) view.findViewById(2131297092);
        changeText = (TextView) view.findViewById(2131297098);
        volumeText = (TextView) view.findViewById(2131296955);
        timeText = (TextView) view.findViewById(2131296961);
        iconView = (ImageView) view.findViewById(2131296597);
        badgeView = (ImageView) view.findViewById(2131296596);
        // The container is not kept as a field; it only serves to receive clicks.
        View row = (ConstraintLayout) view.findViewById(2131296444);
        leftPanel = (LinearLayout) view.findViewById(2131296632);
        rightPanel = (LinearLayout) view.findViewById(2131296633);
        row.setOnClickListener(listener);
    }
}
