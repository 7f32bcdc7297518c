// Stand-in for a library marker interface; it declares nothing.
package d0

interface j_2
