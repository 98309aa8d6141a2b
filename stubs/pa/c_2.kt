// Stand-in for the 3D engine's model loader and camera (a renderer is not rebuilt): it reads the model
// file's objects and vertices and answers on the main thread; nothing is drawn.
package pa

import android.app.Activity
import java.io.File

interface a_2 {
    fun b(progress: String)
    fun c(objects: List<na.i_2>)
    fun a(ex: Exception)
}

class Camera {
    val rotations = ArrayList<FloatArray>()
    var distance = 0f
        private set

    /** Rotates by [angle] degrees about the axis (x, y, z). */
    fun s(angle: Float, x: Float, y: Float, z: Float) { rotations.add(floatArrayOf(angle, x, y, z)) }

    fun a(value: Float) { distance = value }
}

class c_2(private val activity: Activity) {
    private val camera = Camera()
    var objects: List<na.i_2> = emptyList()
        private set

    fun i(dir: String, name: String, listener: a_2) {
        Thread {
            try {
                val objects = ArrayList<na.i_2>()
                var current = name
                var vertices = 0
                for (line in File(dir + name).readLines()) {
                    if (line.startsWith("o ")) {
                        if (vertices > 0) objects.add(na.i_2(current, vertices))
                        current = line.substring(2).trim()
                        vertices = 0
                    } else if (line.startsWith("v ")) {
                        vertices++
                    }
                }
                if (vertices > 0) objects.add(na.i_2(current, vertices))
                activity.runOnUiThread { listener.c(objects) }
            } catch (e: Exception) {
                listener.a(e)
            }
        }.start()
    }

    fun l(objects: List<na.i_2>) { this.objects = objects }

    fun b() = camera
}
