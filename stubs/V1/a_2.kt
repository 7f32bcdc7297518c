// Stand-in for the library's math helper: n clamps a fraction to 0..1.
package V1

object a_2 {
    @JvmStatic
    fun n(value: Float): Float = value.coerceIn(0f, 1f)
}
