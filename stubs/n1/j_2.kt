// Stand-in for a library marker interface; it declares nothing.
package n1

interface j_2
