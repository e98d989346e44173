package app.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list adapters. refresh() redraws every row from the screen's current list.
 */
public abstract class RecyclerAdapterBase extends RecyclerView.Adapter<BaseViewHolder> {
    public final void refresh() {
        notifyDataSetChanged();
    }
}
