package app.chart;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import k0.C_2;
import k0.b0_2;

import app.code.NameInfo;

public final class QuoteAdapter extends C_2 {
    public final SpeedPanel fragment;
    public final LayoutInflater inflater;
    public final int upColor;
    public final int downColor;

    public QuoteAdapter(SpeedPanel fragment) {
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
        this.upColor = fragment.getColorRes(2131099682);
        this.downColor = fragment.getColorRes(2131100465);
    }

    @Override
    public final int a() {
        return fragment.recentRows.size();
    }

    @Override
    public final void f(b0_2 viewHolder, int position) {
        QuoteViewHolder holder = (QuoteViewHolder) viewHolder;
        NameInfo item = (NameInfo) fragment.recentRows.get(position);
        holder.nameView.setText(item.code);
        holder.priceView.setText(item.name);
        holder.changeView.setText(item.korName);
        if (item.count == 3) {
            holder.priceView.setTextColor(holder.adapter.upColor);
            holder.changeView.setTextColor(holder.adapter.upColor);
        }
        else {
            holder.priceView.setTextColor(holder.adapter.downColor);
            holder.changeView.setTextColor(holder.adapter.downColor);
        }
    }

    @Override
    public final b0_2 g(RecyclerView recyclerView, int viewType) {
        View view = inflater.inflate(2131493025, recyclerView, false);
        return new QuoteViewHolder(this, view);
    }
}
