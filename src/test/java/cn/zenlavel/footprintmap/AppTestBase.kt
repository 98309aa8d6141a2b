/*
 * Shared harness for the Robolectric UI tests. Before each test it starts ApiServer on the port
 * taken from the base-URL string, and it stops the server afterwards. start seeds shared
 * preferences and builds MakeRouteActivity. The other helpers run the paused main looper, find
 * views by their visible text, click them, and read private activity state by reflection. waitFor
 * mixes real sleeps with looper idling, so replies from background requests that are posted to the
 * main looper get delivered.
 */
package cn.zenlavel.footprintmap

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import cn.zenlavel.footprintmap.model.RouteModel
import cn.zenlavel.footprintmap.ui.home.MakeRouteActivity
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Starts the stand-in API server on the port the app's setting names, and the app's launcher screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: ApiServer
    lateinit var activity: MakeRouteActivity
    lateinit var controller: ActivityController<MakeRouteActivity>
    val app: Context get() = RuntimeEnvironment.getApplication()
    val map: BaiduMap get() = activity.findViewById<MapView>(R.id.bmapView).map

    @Before
    fun startServer() {
        // A value ending in ":8080/" gives "8080/", then 8080. A base URL without a port leaves no
        // integer there, and toInt throws.
        server = ApiServer(app.getString(R.string.api_base_url).substringAfterLast(':').trim('/').toInt()).start()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Token and vip flags live in "base_storage", while the guide flags use a separate "guide"
     * file.
     */
    fun prefs(name: String = "base_storage") = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Starts the home screen as the launcher does; the guides count as seen unless [guides]. */
    fun start(token: String = "token", vip: Boolean = false, guides: Boolean = false): MakeRouteActivity {
        prefs().edit().putString("token", token).putBoolean("vip", vip).apply()
        // With guides=true the flags are left as they are, so a guide already seen earlier in the
        // same test stays seen.
        if (!guides) prefs("guide").edit().putBoolean("make_route", true).putBoolean("make_route_click", true).apply()
        controller = Robolectric.buildActivity(MakeRouteActivity::class.java).setup()
        activity = controller.get()
        // Runs main-looper tasks posted with delays of up to two seconds, so startup work has
        // settled before the test acts.
        idle(2000)
        return activity
    }

    /**
     * Advances the paused looper clock by millis and runs every task due by then. With 0 it runs
     * only tasks already due.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun waitFor(what: String, condition: () -> Boolean) {
        // A ten-second real-time limit.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // The sleep gives worker threads time to finish, and the idle delivers what they
            // posted to the main looper.
            Thread.sleep(20)
            idle(20)
        }
        // Checks again after the loop, so a timeout fails with the message what.
        assertTrue(what, condition())
    }

    /**
     * Pre-order walk that includes root. Later entries are deeper or later siblings.
     */
    fun views(root: View = activity.window.decorView): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun shown(text: String) = views().any { it is TextView && it.isShown && it.text.toString() == text }

    fun click(text: String) {
        // The short idle lets pending layout and posted UI updates run first.
        idle(50)
        // Takes the last match in tree order, so a view added later, such as a dialog's, wins over
        // an earlier one with the same text. Throws NoSuchElementException if none is shown.
        var view = views().last { it is TextView && it.isShown && it.text.toString() == text }
        // Text often sits in a non-clickable child of a clickable row, so the walk climbs to the
        // first clickable ancestor.
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        idle()
    }

    /**
     * Returns the latest toast of the test, or null if none. A toast from an earlier step still
     * matches until a new one appears.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Returns the list object the activity holds, read through its private field, not a copy.
     */
    @Suppress("UNCHECKED_CAST")
    fun points(): ArrayList<RouteModel> =
        MakeRouteActivity::class.java.getDeclaredField("routeItems").apply { isAccessible = true }.get(activity) as ArrayList<RouteModel>

    /** The user moves the map to the place and adds its centre as a point. */
    fun addCenter(lat: Double, lng: Double) {
        map.moveCenter(com.baidu.mapapi.model.LatLng(lat, lng))
        // Lets the move take effect before the button is pressed.
        idle()
        click("添加中心点")
    }

    /**
     * Only marker overlays, so polylines are left out.
     */
    fun markers() = map.overlays.filterIsInstance<Marker>()
}
