/*
 * Runs MakeRouteActivity under Robolectric with native graphics while an ApiServer answers on the
 * port the app is configured to call. After setup, the main looper is advanced in steps, so queued
 * callbacks and results posted from background threads get to run. It then prints the visible
 * texts, the map's centre, zoom and overlay count, and the requests the server recorded. Last, it
 * renders the window into a PNG and stops the server.
 */
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import cn.zenlavel.footprintmap.R
import cn.zenlavel.footprintmap.ui.home.MakeRouteActivity
import com.baidu.mapapi.map.MapView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Starts the stand-in API server and the app's launcher screen, prints what it shows and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h640dp-xhdpi")
class AppTry {
    @Test
    fun start() {
        // The port is the text after the last colon with slashes trimmed, so a value ending in
        // ":8080/" gives 8080; a value with no numeric port makes toInt throw.
        val port = RuntimeEnvironment.getApplication().getString(R.string.api_base_url).substringAfterLast(':').trim('/').toInt()
        val server = ApiServer(port).start()
        val activity = Robolectric.buildActivity(MakeRouteActivity::class.java).setup().get()
        // Forty rounds of 100 ms virtual time plus a 25 ms real sleep run 4 s of posted work and
        // give other threads real time to post back.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(25) }
        val root = activity.window.decorView
        // Walks the tree depth first; a view that is not VISIBLE drops its whole subtree, and an
        // empty TextView reports its hint instead.
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString().orEmpty() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        println("First screen shows: " + texts(root).filter { it.isNotEmpty() })
        val map = activity.findViewById<MapView>(R.id.bmapView).map
        println("Map centre ${map.mapStatus.target}, zoom ${map.mapStatus.zoom}, overlays ${map.overlays.size}")
        println("Server saw: ${server.requests}")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/app-screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        server.stop()
    }
}
