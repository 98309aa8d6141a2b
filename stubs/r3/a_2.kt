// Stand-in for the first-use guide library (not served by any registry here): a guide page.
package r3

import android.view.View

class a_2 {
    var anchor: View? = null
        private set
    var layout = 0
        private set
    var gravity = 0
        private set

    companion object {
        fun D() = a_2()
    }

    /** Points the page at [view]. */
    fun g(view: View) = apply { anchor = view }

    /** The page's layout. */
    fun I(layout: Int) = apply { this.layout = layout }

    /** Points the page at [view], its layout placed beside it as [tip] says. */
    fun m(view: View, tip: f_2) = apply {
        anchor = view
        layout = tip.layout
        gravity = tip.gravity
    }
}

class f_2(val layout: Int, val gravity: Int, val offset: Int)
