package swipe;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Stand-in for the members of material's SwipeDismissBehavior that DismissDragCallback reads:
 * material keeps them package-private, and requestingDisallowInterceptTouchEvent comes from a
 * later material version than the one this app links.
 */
public class SwipeDismissBehavior {
    public ViewDragHelper viewDragHelper;
    public boolean requestingDisallowInterceptTouchEvent;
    /** 0: start to end, 1: end to start, 2: either way. */
    public int swipeDirection = 2;
    public float dragDismissThreshold = 0.5f;
    public float alphaStartSwipeDistance = 0.0f;
    public float alphaEndSwipeDistance = 0.5f;

    public boolean canSwipeDismissView(View view) {
        return true;
    }
}
