package swipe;

import android.view.View;

/**
 * Drives the settling of a released view (material's SwipeDismissBehavior.SettleRunnable, which is
 * package-private): it reposts itself on each animation frame until the drag helper has settled.
 */
public final class SettleRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public SettleRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
        }
    }
}
