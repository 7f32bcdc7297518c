package interpolator;

import android.animation.TimeInterpolator;

/**
 * Interpolator that reads a standard cubic-bezier curve from a lookup table and interpolates
 * linearly between the table's entries.
 */
public final class TableInterpolator implements TimeInterpolator {
    /** Kind of the decelerate curve; 0 is accelerate and 1 accelerate-decelerate. */
    public static final int TABLE = 2;

    /** Control points x1, y1, x2, y2 of each kind's curve. */
    private static final float[][] CURVES = {
        {0.4f, 0f, 1f, 1f}, {0.4f, 0f, 0.2f, 1f}, {0f, 0f, 0.2f, 1f}
    };

    /** Curve values at the inputs 0, 0.005, ..., 1. */
    private final float[] values = new float[201];

    public TableInterpolator(int kind) {
        final float[] c = CURVES[kind];
        for (int i = 0; i < values.length; i++) {
            final double x = i / (values.length - 1.0);
            // x rises with t (both x control points lie in [0, 1]), so bisection finds t.
            double lo = 0, hi = 1;
            for (int step = 0; step < 40; step++) {
                final double t = (lo + hi) / 2;
                if (bezier(c[0], c[2], t) < x) lo = t; else hi = t;
            }
            values[i] = (float) bezier(c[1], c[3], (lo + hi) / 2);
        }
    }

    /** One coordinate of the curve from (0, 0) to (1, 1) with inner control points p1 and p2. */
    private static double bezier(double p1, double p2, double t) {
        final double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) return 1f;
        if (input <= 0f) return 0f;
        final float position = input * (values.length - 1);
        final int index = Math.min((int) position, values.length - 2);
        final float weight = position - index;
        return values[index] + weight * (values[index + 1] - values[index]);
    }
}
