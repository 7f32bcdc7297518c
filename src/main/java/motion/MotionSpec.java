/*
 * Builds a spec from an animator resource or from a list of object animators. For each property
 * name it stores the value holders and a MotionTiming holding delay, duration, interpolator and
 * repeat settings. fromResource inflates the resource and hands either a set's children or the
 * single animator to fromAnimators. equals and hashCode look only at the timings.
 */
package motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import collection.TokenCallback;

/**
 * Per-property animation timings and property values, loaded from an animator resource.
 */
public final class MotionSpec {
  /**
   * Timings stored under each property name; the only state equals, hashCode and toString read.
   */
  public final TokenCallback timings = new TokenCallback(0);
  /**
   * Value holders stored under each property name; equality ignores them.
   */
  public final TokenCallback propertyValues = new TokenCallback(0);

  /** Creates a {@link MotionSpec} from animations in a resource. */
  public static MotionSpec fromResource(Context context, int id) {
    try {
      Animator animator = AnimatorInflater.loadAnimator(context, id);
      if (animator instanceof AnimatorSet) {
        // Only the set's direct children are taken. A nested set is not an ObjectAnimator, so
        // fromAnimators throws and the catch below returns null.
        ArrayList<Animator> animators = ((AnimatorSet) animator).getChildAnimations();
        return fromAnimators(animators);
      }

      if (animator != null) {
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(animator);
        return fromAnimators(animators);
      }
      // Reached only when inflation yields null.
      return null;
    } catch (Exception e) {
      // Any exception is logged with the resource id in hex and turned into null, including the
      // IllegalArgumentException for a non-object animator.
      Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(id), e);
      return null;
    }
  }

  /** Creates a {@link MotionSpec} from a list of {@link Animator}s, which must all be object animators. */
  public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
    MotionSpec motionSpec = new MotionSpec();
    int animatorCount = animators.size();
    for (int i = 0; i < animatorCount; i++) {
      Animator animator = animators.get(i);
      // A single wrong animator aborts the whole list, so no partial spec is returned.
      if (!(animator instanceof ObjectAnimator)) {
        throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
      }

      ObjectAnimator objectAnimator = (ObjectAnimator) animator;
      String propertyName = objectAnimator.getPropertyName();
      PropertyValuesHolder[] propertyValuesHolders = objectAnimator.getValues();
      motionSpec.propertyValues.put(propertyName, propertyValuesHolders);

      String timingName = objectAnimator.getPropertyName();
      long startDelay = objectAnimator.getStartDelay();
      long duration = objectAnimator.getDuration();
      TimeInterpolator interpolator = objectAnimator.getInterpolator();
      // Platform interpolators are replaced by the table-based equivalents
      if (interpolator instanceof AccelerateDecelerateInterpolator
          || interpolator == null) {
        // A missing interpolator is treated as accelerate-decelerate. Interpolators of any other
        // class are kept as they are.
        interpolator = MotionUtils.ACCELERATE_DECELERATE;
      } else if (interpolator instanceof AccelerateInterpolator) {
        interpolator = MotionUtils.ACCELERATE;
      } else if (interpolator instanceof DecelerateInterpolator) {
        interpolator = MotionUtils.DECELERATE;
      }

      MotionTiming timing = new MotionTiming();
      timing.repeatCount = 0;
      timing.repeatMode = ValueAnimator.RESTART;
      timing.delay = startDelay;
      timing.duration = duration;
      timing.interpolator = interpolator;
      // The repeat defaults set just above are replaced by the animator's own repeat count and
      // mode.
      timing.repeatCount = objectAnimator.getRepeatCount();
      timing.repeatMode = objectAnimator.getRepeatMode();
      // The timing is stored under the same property name as the value holders.
      motionSpec.timings.put(timingName, timing);
    }
    return motionSpec;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MotionSpec)) {
      return false;
    }

    MotionSpec that = (MotionSpec) o;
    // Two specs with equal timings count as equal even if their property values differ.
    return timings.equals(that.timings);
  }

  @Override
  public final int hashCode() {
    return timings.hashCode();
  }

  @Override
  public final String toString() {
    return "\n"
        + MotionSpec.class.getName()
        + '{'
        + Integer.toHexString(System.identityHashCode(this))
        + " timings: "
        + timings
        + "}\n";
  }
}
