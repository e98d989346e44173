package recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller of the ladders and the option board: it brings the target row to the top of the
 * list.
 */
public class ScrollAction extends LinearSmoothScroller {
    public final int kind;

    public ScrollAction(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
