// Stand-in for a library marker interface; it declares nothing.
package k

interface c1_2
