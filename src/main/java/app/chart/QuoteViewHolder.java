package app.chart;

import android.view.View;
import android.widget.TextView;

import k0.b0_2;

public final class QuoteViewHolder extends b0_2 {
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
