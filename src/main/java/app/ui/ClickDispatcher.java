package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.options.CodeListDialog;
import app.options.ItemViewHolder;

/**
 * Row-click listener.
 * Kind 6: a tap on a code-list row makes that row the dialog's selection, reports success to the
 * dialog's listener and closes the dialog.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ClickDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 6: {
                ItemViewHolder holder = (ItemViewHolder) owner;
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                CodeListDialog dialog = (CodeListDialog) holder.adapter.fragment;
                dialog.selected = dialog.items.get(position);
                dialog.dispatchDismiss(true);
                dialog.dismiss();
                break;
            }
        }
    }
}
