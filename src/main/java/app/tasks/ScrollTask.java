package app.tasks;

import app.options.OptionSelectFragment;

/**
 * Posted by OptionSelectFragment.scrollToIndex after a jump to an off-screen row (kind 4): the row
 * is on screen now, so the second call scrolls to it smoothly.
 */
public final class ScrollTask implements Runnable {
    public final int index;
    public final int kind;
    public final OptionSelectFragment fragment;

    public ScrollTask(int index, int kind, OptionSelectFragment fragment) {
        this.index = index;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollToIndex(index);
    }
}
