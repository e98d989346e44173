/*
 * Holds one quote row's three text views, looked up once at creation so binding does no lookups.
 * It also holds its adapter, whose colours onBindViewHolder reads through the holder.
 */
package app.chart;

import android.view.View;
import android.widget.TextView;

import app.list.BaseViewHolder;

public final class QuoteViewHolder extends BaseViewHolder {
    public final QuoteAdapter adapter;
    public final TextView changeView;
    public final TextView nameView;
    public final TextView priceView;

    public QuoteViewHolder(QuoteAdapter quoteAdapter, View itemView) {
        super(itemView);
        adapter = quoteAdapter;
        nameView = (TextView) itemView.findViewById(2131297000);
        priceView = (TextView) itemView.findViewById(2131296999);
        changeView = (TextView) itemView.findViewById(2131296998);
    }
}
