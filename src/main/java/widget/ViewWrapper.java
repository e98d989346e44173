package widget;

import android.view.View;

/**
 * The view whose visibility VisibilityListener (kind 1) animates (appcompat's
 * ToolbarWidgetWrapper keeps its toolbar package-private).
 */
public final class ViewWrapper {
    public final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }
}
