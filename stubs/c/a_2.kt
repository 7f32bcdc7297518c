// Stand-in for the AndroidX activity-result value: the result code and the returned Intent.
package c

import android.content.Intent

class a_2(@JvmField val f: Int, @JvmField val g: Intent?)
