/*
 * String helpers: a suffix test with optional case folding, and a URL validity check.
 */
package app.text

import android.webkit.URLUtil

fun String.hasSuffix(suffix: String, ignoreCase: Boolean): Boolean = endsWith(suffix, ignoreCase)

fun String.isValid(): Boolean = URLUtil.isValidUrl(this)
