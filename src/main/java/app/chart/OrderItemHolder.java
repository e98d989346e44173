/*
 * Keeps the seven text views of one list row plus the owning ProfitListAdapter. Only codeText gets
 * a click listener, an ItemClickListener built with code 7 and this holder.
 */
package app.chart;

import android.view.View;
import android.widget.TextView;

import app.trade.adapter.ProfitListAdapter;

import listeners.ItemClickListener;

import app.list.BaseViewHolder;

public final class OrderItemHolder extends BaseViewHolder {
    public final ProfitListAdapter adapter;
    public final TextView codeText;
    public final TextView nameText;
    public final TextView priceText;
    public final TextView quantityText;
    public final TextView ratioText;
    public final TextView sideText;
    public final TextView statusText;

    public OrderItemHolder(final ProfitListAdapter owner, View root) {
        super(root);
        this.adapter = owner;
        // One listener instance is created per holder and attached only to codeText.
        ItemClickListener listener = new ItemClickListener(7, this);
        this.codeText = root.findViewById(2131296965);
        this.nameText = root.findViewById(2131296996);
        this.priceText = root.findViewById(2131296991);
        this.quantityText = root.findViewById(2131296983);
        this.ratioText = root.findViewById(2131296982);
        this.sideText = root.findViewById(2131296987);
        this.statusText = root.findViewById(2131296973);
        this.codeText.setOnClickListener(listener);
    }
}
