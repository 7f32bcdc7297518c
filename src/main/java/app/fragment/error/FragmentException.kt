/*
 * Runtime exception that carries the Fragment it concerns along with its message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentException(val fragment: Fragment, message: String?): RuntimeException(message)
