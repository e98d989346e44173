/*
 * Vertical LinearLayoutManager for SpeedPanel's lists that makes each row a fixed share of the
 * list's height. Mode 0 divides askList's height by 8, and any other mode divides bidList's height
 * by 14, so a full list shows about that many rows. The height is set on default params, on
 * inflated params and again on every measure. For example, a 563 px askList gives 563/8 = 70.375,
 * rounded to 70 px rows.
 */
package app.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

public final class ScaledLayoutManager extends LinearLayoutManager {
    public final int mode;
    public final SpeedPanel fragment;

    public ScaledLayoutManager(SpeedPanel fragment, int mode) {
        // Top-to-bottom order, not reversed.
        super(fragment.getContext(), RecyclerView.VERTICAL, false);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        switch(mode) {
            case 0: {
                RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
                // Before the list is laid out its height is 0, so this yields 0;
                // measureChildWithMargins corrects the height later.
                params.height = Math.round(((float)fragment.askList.getHeight()) / 8.0f);
                return params;
            }
            default: {
                RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
                params.height = Math.round(((float)fragment.bidList.getHeight()) / 14.0f);
                return params;
            }
        }
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attributeSet) {
        switch(mode) {
            case 0: {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(context, attributeSet);
                params.height = Math.round(((float)fragment.askList.getHeight()) / 8.0f);
                return params;
            }
            default: {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(context, attributeSet);
                params.height = Math.round(((float)fragment.bidList.getHeight()) / 14.0f);
                return params;
            }
        }
    }

    /**
     * Rows keep the LayoutParams they were inflated with; a row made before the list had its
     * height would stay 0 high, so the height is taken again from the list on every measure.
     */
    @Override
    public final void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        RecyclerView list = mode == 0 ? fragment.askList : fragment.bidList;
        // Until the list has a height, the row's existing height is kept instead of being
        // overwritten with 0.
        if (list.getHeight() > 0) {
            child.getLayoutParams().height = Math.round(((float) list.getHeight()) / (mode == 0 ? 8.0f : 14.0f));
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }
}
