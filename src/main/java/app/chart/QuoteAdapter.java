/*
 * RecyclerView adapter that shows SpeedPanel's recentRows, one TradeTick per row, through
 * QuoteViewHolder. The count and the contents are read from the panel's list each time, so the
 * panel must notify the adapter after changing that list. Both colours are resolved once, in the
 * constructor.
 */
package app.chart;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import android.view.ViewGroup;

import app.list.BaseViewHolder;
import app.list.RecyclerAdapterBase;

import app.code.TradeTick;

public final class QuoteAdapter extends RecyclerAdapterBase {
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
    public final int getItemCount() {
        // The row count is the panel list's current size.
        return fragment.recentRows.size();
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        QuoteViewHolder holder = (QuoteViewHolder) viewHolder;
        // The cast assumes every element of recentRows is a TradeTick.
        TradeTick item = (TradeTick) fragment.recentRows.get(position);
        // The name view shows item.code, the price view item.name and the change view
        // item.korName.
        holder.nameView.setText(item.code);
        holder.priceView.setText(item.name);
        holder.changeView.setText(item.korName);
        // A count of 3 selects upColor and any other value downColor. Both views are coloured on
        // every bind, so a reused row never keeps its old colour.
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
    public final BaseViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        View view = inflater.inflate(2131493025, recyclerView, false);
        return new QuoteViewHolder(this, view);
    }
}
