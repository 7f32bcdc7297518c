package motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import interpolator.TableInterpolator;

/**
 * Interpolator constants and interpolation helpers.
 */
public abstract class MotionUtils {

    /**
     * Shared instance; lerp and the other helpers here are static and keep no state.
     */
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * Shared table-based interpolators that MotionSpec uses in place of the matching platform
     * interpolators.
     */
    public static final TableInterpolator ACCELERATE_DECELERATE = new TableInterpolator(1);
    public static final TableInterpolator ACCELERATE = new TableInterpolator(0);
    public static final TableInterpolator DECELERATE = new TableInterpolator(TableInterpolator.TABLE);

    static {
        new DecelerateInterpolator();
    }

    /** Linearly interpolate between {@code start} and {@code end} by {@code fraction} in [0, 1]. */
    public static float lerp(float start, float end, float fraction) {
        // A fraction outside [0, 1] extrapolates. For example, lerp(10, 20, 0.25) = 12.5 and
        // lerp(10, 20, 1.5) = 25.
        return start + (fraction * (end - start));
    }

    /**
     * Maps {@code input} from [startInput, endInput] onto [startValue, endValue], returning
     * {@code startValue} at or below {@code startInput} and {@code endValue} at or above {@code endInput}.
     */
    public static float lerpClamped(
            float startValue,
            float endValue,
            float startInput,
            float endInput,
            float input) {
        if (input <= startInput) return startValue;
        if (input >= endInput) return endValue;
        // The checks above leave startInput < input < endInput, so this never divides by zero. For
        // example, inputs 100..200 with input 150 give fraction 0.5.
        float fraction = (input - startInput) / (endInput - startInput);
        return lerp(startValue, endValue, fraction);
    }

    /** Linearly interpolate between {@code start} and {@code end} by {@code fraction}, rounded. */
    public static int lerpInt(int start, int end, float fraction) {
        // Only the offset is rounded, then start is added. For example, lerpInt(10, 20, 0.25) =
        // round(2.5) + 10 = 13.
        return Math.round(fraction * (end - start)) + start;
    }
}
