package app.actions;

import app.options.OptionSelectFragment;

/**
 * Posted by OptionSelectFragment once its list exists (kind 18): brings the preselected row into
 * view.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final OptionSelectFragment fragment;

    public DelayedAction(int kind, OptionSelectFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.selectedIndex >= 0 && fragment.layoutManager != null) {
            fragment.scrollToIndex(fragment.selectedIndex);
        }
    }
}
