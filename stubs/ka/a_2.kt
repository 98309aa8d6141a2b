// Stand-in for the 3D engine's touch controller (a renderer is not rebuilt): it keeps what it is given.
package ka

import android.app.Activity

class a_2(val activity: Activity) {
    var listener: xa.a_2? = null
        private set
    var renderer: ia.a_2? = null
        private set
    var width = 0
        private set
    var height = 0
        private set

    fun a(listener: xa.a_2) { this.listener = listener }

    fun a(renderer: ia.a_2?) { this.renderer = renderer }

    fun d(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
}
