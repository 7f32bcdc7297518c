/*
 * Checks that MotionSpec builds per-property timing and value tables, either from an animator
 * resource or from a list of object animators, and that the MotionUtils lookup-table curves and
 * lerp helpers give the expected numbers. Each spec is keyed by property name. Its timings map
 * holds a MotionTiming and its propertyValues map holds an array of PropertyValuesHolder. The
 * tests run under Robolectric, so the platform animators and PathInterpolator curves are real.
 */
package motion

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MotionSpecTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun fromResourceReadsTimingsAndValuesPerProperty() {
        val spec = MotionSpec.fromResource(context, android.R.animator.fade_in)
        // Two separate loads of the same resource must compare equal, so equality goes by content
        // rather than by identity.
        assertEquals(spec, MotionSpec.fromResource(context, android.R.animator.fade_in))
        val timing = spec.timings["alpha"] as MotionTiming
        assertEquals(context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong(), timing.duration)
        // fade_in's accelerate_quad is replaced by the table curve.
        assertSame(MotionUtils.ACCELERATE, timing.interpolator)
        assertEquals("alpha", ((spec.propertyValues["alpha"] as Array<*>)[0] as PropertyValuesHolder).propertyName)
    }

    @Test
    fun fromAnimatorsMapsInterpolatorsAndRejectsPlainAnimators() {
        val move = ObjectAnimator.ofFloat(View(context), "x", 10f).apply {
            startDelay = 50
            repeatCount = 2
            interpolator = DecelerateInterpolator()
        }
        // An object animator's default interpolator is accelerate-decelerate.
        val spec = MotionSpec.fromAnimators(arrayListOf(move, ObjectAnimator.ofFloat(View(context), "alpha", 1f)))
        val timing = spec.timings["x"] as MotionTiming
        assertEquals(50L, timing.delay)
        assertEquals(2, timing.repeatCount)
        assertSame(MotionUtils.DECELERATE, timing.interpolator)
        assertSame(MotionUtils.ACCELERATE_DECELERATE, (spec.timings["alpha"] as MotionTiming).interpolator)
        // A spec that lacks the alpha entry is not equal, so equality covers every property in the
        // map.
        assertNotEquals(spec, MotionSpec.fromAnimators(arrayListOf(move)))
        // Only object animators are accepted. A bare ValueAnimator must throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { MotionSpec.fromAnimators(arrayListOf(ValueAnimator())) }
    }

    @Test
    fun tablesFollowTheirCurvesAndLerpHelpersInterpolate() {
        // The platform's own cubic-bezier curves serve as the reference.
        val curves = listOf(PathInterpolator(0.4f, 0f, 1f, 1f), PathInterpolator(0.4f, 0f, 0.2f, 1f), PathInterpolator(0f, 0f, 0.2f, 1f))
        // The tables are paired in order with the reference curves: accelerate,
        // accelerate-decelerate, then decelerate. Every sampled point must match within 0.002.
        for ((table, curve) in listOf(MotionUtils.ACCELERATE, MotionUtils.ACCELERATE_DECELERATE, MotionUtils.DECELERATE).zip(curves)) {
            for (x in listOf(0.1f, 0.5f, 0.77f)) assertEquals(curve.getInterpolation(x), table.getInterpolation(x), 0.002f)
        }
        // lerp does not clamp: 10 + (20 - 10) * 1.5 = 25.
        assertEquals(25f, MotionUtils.lerp(10f, 20f, 1.5f), 0f)
        // lerpClamped maps the input range 100..200 onto 1..2 and clamps outside it: 50 gives 1,
        // 150 gives 1.5 and 250 gives 2.
        assertEquals(listOf(1f, 1.5f, 2f), listOf(50f, 150f, 250f).map { MotionUtils.lerpClamped(1f, 2f, 100f, 200f, it) })
        // 10 + 10 * 0.25 is 12.5, and the expected value is 13, so the result is rounded rather
        // than truncated.
        assertEquals(13, MotionUtils.lerpInt(10, 20, 0.25f))
    }
}
