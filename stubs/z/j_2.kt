// Stand-in for AndroidX's NotificationCompat.BigTextStyle: b is the big text.
package z

class j_2 {
    @JvmField var b: CharSequence? = null
}
