/*
 * Base class for per-child layout and touch callbacks over a CoordinatorLayout, with do-nothing
 * defaults. Every boolean hook returns false and every void hook returns without effect, except
 * onNestedScroll, which updates the consumed array, and onSaveInstanceState, which returns a
 * shared empty state. Subclasses override only the callbacks they need.
 */
package coordinator;

import android.graphics.Rect;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

public abstract class CoordinatorBehavior {

   public CoordinatorBehavior() {
   }

   public boolean isDependent(View child, View parent) {
      return false;
   }

   public void onApplyWindowInsets(WindowInsetsCompat insets) {
   }

   public boolean isInsetAware(View child) {
      return false;
   }

   public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
      return false;
   }

   public void onDetachedFromLayout(CoordinatorLayout parent, View child) {
   }

   public void resetBehavior() {
   }

   public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
      return false;
   }

   public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
      return false;
   }

   public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTarget, int axes, int type) {
      return false;
   }

   public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed, int type) {
   }

   /**
    * consumed must be non-null with at least two slots. Example: consumed {3, 0} with dxConsumed 2
    * and dyConsumed 5 becomes {5, 5}.
    */
   public void onNestedScroll(CoordinatorLayout parent, View child, int dxConsumed, int dyUnconsumed, int dyConsumed, int[] consumed) {
      consumed[0] += dxConsumed;
      consumed[1] += dyConsumed;
   }

   public void onStopNestedScroll(CoordinatorLayout parent, View child, View target, int type) {
   }

   public Parcelable onSaveInstanceState(View child) {
      // Returns the shared empty marker rather than null, so a subclass that keeps nothing still
      // hands back a Parcelable.
      return View.BaseSavedState.EMPTY_STATE;
   }

   public void onRestoreInstanceState(View child, Parcelable state) {
   }

   public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int heightUsed) {
      return false;
   }

   public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
      return false;
   }

   public boolean isAnchorView(View child) {
      return false;
   }

   public boolean onRequestChildRectangleOnScreen(CoordinatorLayout parent, View child, Rect rectangle, boolean immediate) {
      return false;
   }
}
