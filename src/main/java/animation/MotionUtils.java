/*
 * Holds shared interpolator instances, three of which MotionSpec substitutes for platform
 * interpolators, plus float and int linear interpolation helpers.
 */
package animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import interpolator.PresetInterpolator;

public abstract class MotionUtils {
   public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
   public static final PresetInterpolator fastOutSlowInInterpolator = new PresetInterpolator(1);
   public static final PresetInterpolator fastOutLinearInInterpolator = new PresetInterpolator(0);
   public static final PresetInterpolator linearOutSlowInInterpolator = new PresetInterpolator(2);
   public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

   public static float lerp(float startValue, float endValue, float proportion) {
      // The proportion is not clamped: lerp(10, 20, 0.25) is 12.5 and lerp(10, 20, 1.5) is 25.
      return startValue + (endValue - startValue) * proportion;
   }

   public static float clampedLerp(float startValue, float endValue, float lowerBound, float upperBound, float currentValue) {
      // Example: start 0, end 100, bounds 0.2 to 0.6 and current 0.4 give proportion 0.5 and a
      // result of 50. Equal bounds never reach the division, since every non-NaN current value is
      // then at or below the lower bound or at or above the upper one.
      if (currentValue <= lowerBound) {
         return startValue;
      } else return currentValue >= upperBound ? endValue : lerp(startValue, endValue, (currentValue - lowerBound) / (upperBound - lowerBound));
   }

   public static int lerpInt(int startValue, float proportion, int endValue) {
      // The argument order is start, proportion, end. Only the delta is rounded: lerpInt(10, 0.5f,
      // 15) rounds 2.5 to 3 and returns 13.
      return Math.round(proportion * (float)(endValue - startValue)) + startValue;
   }
}
