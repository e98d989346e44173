package app.trade.decor;

import A.k_2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import divider.LambdaRenderer;
import res.ResourceCache;

public final class BottomSpacingDecoration extends LambdaRenderer {
    public final int bottomSpacing;

    public BottomSpacingDecoration(Context context, int spacing) {
        super(context);
        bottomSpacing = spacing;
        Resources resources = context.getResources();
        ThreadLocal threadLocal = ResourceCache.cache;
        setDrawable(k_2.a(resources, 2131230916, null));
    }

    /**
     * Only the bottom gap is set. The other edges of outRect are left as passed in.
     */
    @Override
    public final void getItemOffsets(Rect outRect, View view) {
        outRect.bottom = bottomSpacing;
    }
}
