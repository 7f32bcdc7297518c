// Stand-in for the library's text helper: w0 gives the changelog as it is shown, trimmed.
package S1

object b_2 {
    @JvmStatic
    fun w0(text: String): String = text.trim()
}
