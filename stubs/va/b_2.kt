// Stand-in for the 3D engine's preview view (a renderer is not rebuilt): it draws nothing and tells its
// listeners its surface size.
package va

import android.app.Activity
import android.widget.FrameLayout
import java.util.EventObject

class a_2 {
    class b_2(source: Any, private val type: a_3, private val width: Int, private val height: Int) : EventObject(source) {
        enum class a_3 { SURFACE_CHANGED }

        fun a() = type

        fun c() = width

        fun b() = height
    }
}

class ModelRenderer {
    var renderer: ia.a_2? = null
        private set

    fun a(renderer: ia.a_2?) { this.renderer = renderer }
}

class b_2(activity: Activity, val loader: pa.c_2) : FrameLayout(activity) {
    val modelRenderer = ModelRenderer()
    var controller: ka.a_2? = null
        private set
    private val listeners = ArrayList<xa.a_2>()

    fun a(listener: xa.a_2) { listeners.add(listener) }

    fun setTouchController(controller: ka.a_2?) { this.controller = controller }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val event = a_2.b_2(this, a_2.b_2.a_3.SURFACE_CHANGED, w, h)
        listeners.forEach { it.e(event) }
    }
}
