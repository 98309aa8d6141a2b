// Stand-in for the popup library's screen helper.
package e7

import android.content.Context

object k_2 {
    /** The greatest height of a bottom popup: most of the screen. */
    fun A(context: Context) = (context.resources.displayMetrics.heightPixels * 0.85f).toInt()
}
