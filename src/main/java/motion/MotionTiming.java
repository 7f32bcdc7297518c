/*
 * Holds the timing of one animated property as mutable fields, with value equality over all five
 * of them. Two timings are equal when delay, duration, repeat count, repeat mode and interpolator
 * all match. The interpolator is compared with its own equals.
 */
package motion;

import android.animation.TimeInterpolator;

import java.util.Objects;

/**
 * Timing of one animated property: delay, duration, interpolator and repetition.
 */
public final class MotionTiming {
    public long delay;
    public long duration;
    public TimeInterpolator interpolator;
    public int repeatCount;
    public int repeatMode;

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so null is never equal.
        if (!(o instanceof MotionTiming)) {
            return false;
        }
        MotionTiming that = (MotionTiming) o;
        return delay == that.delay
            && duration == that.duration
            && repeatCount == that.repeatCount
            && repeatMode == that.repeatMode
            && Objects.equals(interpolator, that.interpolator);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal timings hash alike.
        return Objects.hash(delay, duration, interpolator, repeatCount, repeatMode);
    }
}
