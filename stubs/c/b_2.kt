// Stand-in for the AndroidX activity-result callback.
package c

interface b_2 {
    fun b(result: Any?)
}
