/*
 * RecyclerView decoration that leaves the given spacing, in pixels, below every item, and hands a
 * drawable from resources to the DividerDecoration base.
 */
package app.trade.decor;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import divider.DividerDecoration;

public final class BottomSpacingDecoration extends DividerDecoration {
    public final int bottomSpacing;

    public BottomSpacingDecoration(Context context, int spacing) {
        super(context);
        bottomSpacing = spacing;
        Resources resources = context.getResources();
        setDrawable(ResourcesCompat.getDrawable(resources, 2131230916, null));
    }

    /**
     * Sets only the bottom offset; the base class's offsets are not used.
     */
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = bottomSpacing;
    }
}
