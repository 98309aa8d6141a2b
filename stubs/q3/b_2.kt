// Stand-in for the first-use guide library's listener.
package q3

interface b_2 {
    /** The guide was shown. */
    fun a(controller: p3.b_2?)

    /** The guide was removed. */
    fun b(controller: p3.b_2?)
}
