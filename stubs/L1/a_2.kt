// Stand-in for the library's value supplier: a() gives the value.
package L1

interface a_2 {
    fun a(): Any?
}
