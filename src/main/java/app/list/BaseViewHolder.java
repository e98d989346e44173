package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's row holders; RecyclerAdapterBase binds these.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
