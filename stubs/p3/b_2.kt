// Stand-in for the first-use guide library's controller: lays each page's layout over the activity; a
// tap goes on to the next page, and after the last one removes the guide.
package p3

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

class b_2(private val activity: Activity, private val pages: List<r3.a_2>, private val listener: q3.b_2?) {
    private val overlay = FrameLayout(activity).apply { setBackgroundColor(0x99000000.toInt()) }
    private var page = -1

    fun show() {
        overlay.setOnClickListener { next() }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(overlay, ViewGroup.LayoutParams(-1, -1))
        next()
        listener?.a(this)
    }

    private fun next() {
        overlay.removeAllViews()
        if (++page >= pages.size) {
            remove()
            return
        }
        val view = LayoutInflater.from(activity).inflate(pages[page].layout, overlay, false)
        overlay.addView(view, FrameLayout.LayoutParams(-2, -2, if (pages[page].gravity == Gravity.TOP) Gravity.BOTTOM else Gravity.CENTER))
    }

    fun remove() {
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        listener?.b(this)
    }
}
