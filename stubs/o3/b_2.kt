// Stand-in for the first-use guide library's builder: a guide under a label is shown once, remembered
// across starts.
package o3

import android.app.Activity
import android.content.Context

class b_2 private constructor(private val activity: Activity) {
    private var label = ""
    private val pages = ArrayList<r3.a_2>()
    private var listener: q3.b_2? = null

    companion object {
        fun b(activity: Activity) = b_2(activity)
    }

    fun f(label: String) = apply { this.label = label }

    fun a(page: r3.a_2) = apply { pages.add(page) }

    fun g(listener: q3.b_2) = apply { this.listener = listener }

    /** Shows the guide unless its label was shown before. */
    fun j() {
        val shown = activity.getSharedPreferences("guide", Context.MODE_PRIVATE)
        if (shown.getBoolean(label, false)) return
        shown.edit().putBoolean(label, true).apply()
        p3.b_2(activity, pages, listener).show()
    }
}
