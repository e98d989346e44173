package interpolator;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * One of the material easing curves by kind: 0 fast-out-linear-in, 1 fast-out-slow-in,
 * 2 linear-out-slow-in (the order material's AnimationUtils and MotionTiming use them in).
 */
public final class PresetInterpolator implements Interpolator {
   public final int kind;
   public final Interpolator curve;

   public PresetInterpolator(int kind) {
      this.kind = kind;
      switch (kind) {
         case 0:
            this.curve = new FastOutLinearInInterpolator();
            break;
         case 1:
            this.curve = new FastOutSlowInInterpolator();
            break;
         default:
            this.curve = new LinearOutSlowInInterpolator();
            break;
      }
   }

   @Override
   public float getInterpolation(float input) {
      return curve.getInterpolation(input);
   }
}
