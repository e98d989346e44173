/*
 * Builds a motion description from animator resources. createFromResource inflates a resource and
 * hands its ObjectAnimators to createFromAnimators. For each property name, createFromAnimators
 * records the animator's value holders in one map and an AnimationTiming in the other; the timing
 * holds delay, duration, repeat settings and an interpolator mapped onto the MotionUtils presets.
 * Both maps are filled together and keyed by the same property name. Equality and hashing look
 * only at timings, so two specs with equal timings but different values compare equal.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

public final class MotionSpec {
   /**
    * Maps property name to AnimationTiming; this is the only state that equals and hashCode
    * compare.
    */
   public final SimpleArrayMap timings = new SimpleArrayMap();
   public final SimpleArrayMap propertyValues = new SimpleArrayMap();

   public static MotionSpec createFromResource(Context context, int id) {
      MotionSpec result;
      try {
         Animator animator = AnimatorInflater.loadAnimator(context, id);
         if (animator instanceof AnimatorSet) {
            // Only direct children are taken. A nested AnimatorSet child is not an ObjectAnimator,
            // so createFromAnimators throws, and the catch below turns that into a null result.
            ArrayList<Animator> childAnimations = ((AnimatorSet)animator).getChildAnimations();
            return createFromAnimators(childAnimations);
         } else {
            ArrayList list;
            if (animator != null) {
               list = new ArrayList();
               list.add(animator);
               return createFromAnimators(list);
            } else {
               // An inflater result of null gives null rather than an empty spec.
               return null;
            }
         }
      } catch (Exception exception) {
         result = null;
         // Any failure, including the IllegalArgumentException for a non-ObjectAnimator, is logged
         // with the id in hex and yields null.
         Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(id), exception);
      }
      return result;
   }

   /**
    * An empty list gives a spec with both maps empty. If two animators share a property name, only
    * the later one's values and timing remain, since put replaces the entry.
    */
   public static MotionSpec createFromAnimators(ArrayList<Animator> animatorList) {
      MotionSpec motionSpec = new MotionSpec();
      int size = animatorList.size();

      for(int index = 0; index < size; ++index) {
         Animator animator = (Animator)animatorList.get(index);
         if (!(animator instanceof ObjectAnimator)) {
            String errorMsg = String.valueOf(animator);
            throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + errorMsg);
         }

         ObjectAnimator objectAnimator = (ObjectAnimator)animator;
         String propertyName = objectAnimator.getPropertyName();
         PropertyValuesHolder[] values = objectAnimator.getValues();
         motionSpec.propertyValues.put(propertyName, values);
         String propertyName2 = objectAnimator.getPropertyName();
         long startDelay = objectAnimator.getStartDelay();
         long duration = objectAnimator.getDuration();
         TimeInterpolator interpolator = objectAnimator.getInterpolator();
         // Platform interpolators are replaced by their preset counterparts
         if (!(interpolator instanceof AccelerateDecelerateInterpolator) && interpolator != null) {
            if (interpolator instanceof AccelerateInterpolator) {
               interpolator = MotionUtils.fastOutLinearInInterpolator;
            } else if (interpolator instanceof DecelerateInterpolator) {
               interpolator = MotionUtils.linearOutSlowInInterpolator;
            }
         } else {
            interpolator = MotionUtils.fastOutSlowInInterpolator;
         }

         AnimationTiming timing = new AnimationTiming();
         // These defaults are overwritten by the animator's own repeat count and mode a few lines
         // down.
         timing.repeatCount = 0;
         timing.repeatMode = 1;
         timing.delay = startDelay;
         timing.duration = duration;
         timing.interpolator = interpolator;
         timing.repeatCount = objectAnimator.getRepeatCount();
         timing.repeatMode = objectAnimator.getRepeatMode();
         motionSpec.timings.put(propertyName2, timing);
      }

      return motionSpec;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof MotionSpec)) {
         return false;
      } else {
         MotionSpec that = (MotionSpec)o;
         // propertyValues takes no part in the comparison.
         return this.timings.equals(that.timings);
      }
   }

   @Override
   public int hashCode() {
      return this.timings.hashCode();
   }

   @Override
   public String toString() {
      String className = this.getClass().getName();
      int hashCode = System.identityHashCode(this);
      String fieldHashHex = Integer.toHexString(hashCode);
      // Uses the identity hash, not hashCode, so two equal specs still print different hex ids.
      return '\n' + className + '{' + fieldHashHex + " timings: " + this.timings + "}\n";
   }
}
