// Stand-in for AndroidX's Fragment; the app only passes fragments around.
package androidx.fragment.app

open class Fragment
