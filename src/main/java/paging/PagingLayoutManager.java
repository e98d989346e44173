package paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chart.OrderEntryFragment;

/**
 * Vertical layout manager of the order-entry ladder: every row is one fourteenth of the list
 * height, so the list always shows 14 price rows.
 */
public final class PagingLayoutManager extends LinearLayoutManager {
    public final int mode;
    public final OrderEntryFragment fragment;

    public PagingLayoutManager(int mode, OrderEntryFragment fragment) {
        super(fragment.getContext(), RecyclerView.VERTICAL, false);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
        params.height = Math.round(((float) fragment.orderList.getHeight()) / 14.0f);
        return params;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attributeSet) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(context, attributeSet);
        params.height = Math.round(((float) fragment.orderList.getHeight()) / 14.0f);
        return params;
    }

    /**
     * Rows keep the LayoutParams they were inflated with; a row made before the list had its
     * height would stay 0 high, so the height is taken again from the list on every measure.
     */
    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        if (fragment.orderList.getHeight() > 0) {
            child.getLayoutParams().height = Math.round(((float) fragment.orderList.getHeight()) / 14.0f);
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }
}
