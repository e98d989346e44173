/*
 * Holds one animated property's timing as plain mutable fields with value equality. Interpolators
 * are compared by class alone, so two interpolators of the same class with different settings
 * count as equal. hashCode uses the same fields, folding each long's two 32-bit halves as
 * Long.hashCode does and combining them with 31, so equal objects hash alike.
 */
package animation;

import android.animation.TimeInterpolator;

/**
 * Timing of one animated property in a MotionSpec: delay, duration, interpolator and repeat
 * (material's MotionTiming keeps these fields private).
 */
public final class AnimationTiming {
   public long delay;
   public long duration;
   public TimeInterpolator interpolator;
   public int repeatCount;
   public int repeatMode;

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof AnimationTiming)) {
         return false;
      }
      AnimationTiming that = (AnimationTiming) o;
      return delay == that.delay && duration == that.duration && repeatCount == that.repeatCount
            && repeatMode == that.repeatMode && interpolator.getClass().equals(that.interpolator.getClass());
   }

   @Override
   public int hashCode() {
      int result = (int) (delay ^ (delay >>> 32));
      result = 31 * result + (int) (duration ^ (duration >>> 32));
      result = 31 * result + interpolator.getClass().hashCode();
      result = 31 * result + repeatCount;
      return 31 * result + repeatMode;
   }

   @Override
   public String toString() {
      // The identity hash tells equal instances apart in a dump.
      return '\n' + getClass().getName() + '{' + Integer.toHexString(System.identityHashCode(this))
            + " delay: " + delay + " duration: " + duration + " interpolator: " + interpolator.getClass()
            + " repeatCount: " + repeatCount + " repeatMode: " + repeatMode + "}\n";
   }
}
