package recycler;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.OrderEntryFragment;
import app.chart.SpeedPanel;

/**
 * Scroll listener of the ladders. When the user has scrolled and the list comes to rest, message 1
 * goes to the page's handler, which re-windows the row cache when the visible rows near its edge.
 * Kind 1: SpeedPanel, kind 2: OrderEntryFragment.
 */
public final class PagingScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object page;

    public PagingScrollListener(int kind, Object page) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        switch (kind) {
            case 1:
                ((SpeedPanel) page).handler.sendEmptyMessage(1);
                return;
            default:
                ((OrderEntryFragment) page).handler.sendEmptyMessage(1);
                return;
        }
    }
}
