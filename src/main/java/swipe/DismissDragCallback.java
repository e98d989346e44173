/*
 * ViewDragHelper callback that implements swipe-to-dismiss for a SwipeDismissBehavior. Capturing a
 * view records its starting left edge. Drags are clamped horizontally to one view width in the
 * allowed direction, and the view fades as it moves. On release, a fling or a long enough drag
 * settles the view one width away, otherwise back to the start, and a SettleRunnable is posted
 * with that decision.
 */
package swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

public final class DismissDragCallback extends ViewDragHelper.Callback {
    public final SwipeDismissBehavior swipeBehavior;
    /**
     * Id of the pointer holding the view, or -1 when none; while it is set, only that pointer may
     * recapture the view.
     */
    public int activePointer;
    /**
     * Left edge at capture; the clamp range, the fade distance and the release threshold are all
     * measured from it.
     */
    public int originalLeft;

    public DismissDragCallback(SwipeDismissBehavior b) {
        swipeBehavior = b;
        activePointer = -1;
    }

    /**
     * A non-zero range lets ViewDragHelper capture horizontal drags, so a zero-width view cannot
     * be dragged.
     */
    @Override
    public final int getViewHorizontalDragRange(View v) {
        return v.getWidth();
    }

    @Override
    public final void onViewCaptured(View v, int pointerId) {
        activePointer = pointerId;
        originalLeft = v.getLeft();
        ViewParent parent = v.getParent();
        if (parent != null) {
            SwipeDismissBehavior b = swipeBehavior;
            // requestingDisallowInterceptTouchEvent is true only while the parent is asked not to
            // intercept, and is reset right after.
            b.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            b.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        swipeBehavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(View v, int left, int top, int dx, int dy) {
        // The view stays opaque up to alphaStartSwipeDistance of its width, is transparent from
        // alphaEndSwipeDistance on, and fades linearly in between. Example: width 400 with
        // fractions 0.1 and 0.6 gives 40 and 240, so a distance of 140 gives alpha 1 - 100/200 =
        // 0.5.
        float startAlphaSwipeDistance = v.getWidth() * swipeBehavior.alphaStartSwipeDistance;
        float endAlphaSwipeDistance = v.getWidth() * swipeBehavior.alphaEndSwipeDistance;
        float distance = Math.abs(left - originalLeft);
        if (distance <= startAlphaSwipeDistance) {
            v.setAlpha(1.0f);
            return;
        }
        if (distance >= endAlphaSwipeDistance) {
            v.setAlpha(0.0f);
            return;
        }
        float alpha = Math.min(Math.max(0.0f, 1.0f - ((distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance))), 1.0f);
        v.setAlpha(alpha);
    }

    @Override
    public final void onViewReleased(View v, float xvel, float yvel) {
        boolean dismiss = false;
        activePointer = -1;
        int width = v.getWidth();
        // A fling is judged by its direction alone; a release without horizontal velocity is
        // judged by distance.
        if (xvel != 0) {
            boolean isRtl = v.getLayoutDirection() == 1;
            SwipeDismissBehavior b = swipeBehavior;
            // Layout direction 1 is RTL. Direction 2 dismisses on any fling. Direction 0 dismisses
            // on a fling toward the end edge (positive velocity in LTR, negative in RTL), and
            // direction 1 on a fling toward the start edge. Any other value never dismisses on a
            // fling.
            int i = b.swipeDirection;
            if (i != 2) {
                if (i == 0) {
                    boolean z = true;
                    if (isRtl) {
                        if (xvel >= 0) {
                            z = false;
                        }
                        dismiss = z;
                    } else {
                        if (xvel <= 0) {
                            z = false;
                        }
                        dismiss = z;
                    }
                } else if (i == 1) {
                    boolean z = true;
                    if (isRtl) {
                        if (xvel <= 0) {
                            z = false;
                        }
                        dismiss = z;
                    } else {
                        if (xvel >= 0) {
                            z = false;
                        }
                        dismiss = z;
                    }
                }
            } else {
                // Either direction dismisses
                dismiss = true;
            }
        } else {
            SwipeDismissBehavior b2 = swipeBehavior;
            int offset = v.getLeft() - originalLeft;
            // Example: width 400 with dragDismissThreshold 0.5 gives 200, so a drag of -210 px
            // dismisses and one of 150 px springs back.
            int dismissThreshold = Math.round(v.getWidth() * b2.dragDismissThreshold);
            if (Math.abs(offset) >= dismissThreshold) {
                dismiss = true;
            }
        }
        int targetLeft;
        if (dismiss) {
            // A dismissed view leaves on the side it was dragged to, except that a leftward fling
            // always sends it one width to the left.
            if (xvel >= 0) {
                int left = v.getLeft();
                int i2 = originalLeft;
                if (left >= i2) {
                    targetLeft = i2 + width;
                } else {
                    targetLeft = i2 - width;
                }
            } else {
                targetLeft = originalLeft - width;
            }
        } else {
            targetLeft = originalLeft;
            dismiss = false;
        }
        // settleCapturedViewAt returns true while motion is still needed; only then is a
        // SettleRunnable posted for the next animation frame, carrying the dismiss decision.
        if (swipeBehavior.viewDragHelper.settleCapturedViewAt(targetLeft, v.getTop())) {
            SwipeDismissBehavior b3 = swipeBehavior;
            SettleRunnable settleRunnable = new SettleRunnable(b3, v, dismiss);
            v.postOnAnimation(settleRunnable);
        }
    }

    /**
     * Direction 0 allows movement toward the end edge only (right in LTR, left in RTL), direction
     * 1 toward the start edge only, and any other value both ways, each up to one view width from
     * originalLeft. Example: LTR, direction 0, originalLeft 0, width 400: a proposed left of -30
     * becomes 0 and 450 becomes 400.
     */
    @Override
    public final int clampViewPositionHorizontal(View v, int left, int dx) {
        int min;
        int max;
        boolean isRtl = v.getLayoutDirection() == 1;
        int i = swipeBehavior.swipeDirection;
        if (i != 0) {
            if (i == 1) {
                if (isRtl) {
                    min = originalLeft;
                    max = v.getWidth() + originalLeft;
                } else {
                    min = originalLeft - v.getWidth();
                    max = originalLeft;
                }
            } else {
                min = originalLeft - v.getWidth();
                max = originalLeft + v.getWidth();
            }
        } else if (isRtl) {
            min = originalLeft - v.getWidth();
            max = originalLeft;
        } else {
            min = originalLeft;
            max = v.getWidth() + originalLeft;
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(View v, int top, int dy) {
        // Returning the current top keeps the view from moving vertically.
        return v.getTop();
    }

    /**
     * Capture needs either no pointer holding the view or the same pointer, and the behavior's
     * consent through canSwipeDismissView.
     */
    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        int i = activePointer;
        return (i == -1 || i == pointerId) && swipeBehavior.canSwipeDismissView(child);
    }
}
