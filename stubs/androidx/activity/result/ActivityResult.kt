// Stand-in for AndroidX's ActivityResult: the result code and the returned Intent.
package androidx.activity.result

import android.content.Intent

class ActivityResult(val resultCode: Int, val data: Intent?)
