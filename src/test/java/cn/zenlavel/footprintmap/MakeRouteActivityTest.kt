/*
 * End-to-end tests of the route-making home screen against the local API server. They cover the
 * guide, route restore, search, adding, undoing, clearing and sorting points, and curve drawing.
 * They also cover the preview, road-letter, navigation, my-routes, tutorial and about screens,
 * plus route upload and update. Each test starts the activity through start, acts by visible
 * labels, and checks the private point list, map overlays, stored preferences, toasts and the
 * intents the shadow activity recorded.
 */
package cn.zenlavel.footprintmap

import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.zenlavel.footprintmap.model.MyRouteModel
import cn.zenlavel.footprintmap.storage.BaseStorage
import cn.zenlavel.footprintmap.ui.home.MyRouteActivity
import cn.zenlavel.footprintmap.ui.home.PreviewRouteActivity
import cn.zenlavel.footprintmap.ui.home.RoadLetterActivity
import cn.zenlavel.footprintmap.ui.mine.AboutActivity
import cn.zenlavel.footprintmap.utils.WebActivity
import com.baidu.mapapi.map.Polyline
import helper.ModelDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class MakeRouteActivityTest : AppTestBase() {
    /**
     * Each call consumes the next recorded start, giving null when nothing was started.
     */
    private fun startedActivity() = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Null when there is no polyline, or when there is more than one.
     */
    private fun polyline() = map.overlays.filterIsInstance<Polyline>().singleOrNull()

    @Test
    fun appStartShowsGuideOnceRestoresRouteAndLoadsModelsAndDefaults() {
        // Seeded before start, so the activity has two stored points to restore.
        prefs().edit().putString("my_route_list", """[{"lat":39.9,"lng":116.4,"address":"A"},{"lat":31.2,"lng":121.5,"address":"B"}]""").apply()
        start(guides = true)
        assertTrue(shown("这里是地图：拖动地图选择地点"))
        waitFor("route restored") { markers().size == 2 && polyline() != null }
        // Both values come from the server's replies. The marker config is stored by the defaults
        // request.
        waitFor("models and defaults stored") { BaseStorage.getModelList().contains("xiaoche.obj") && BaseStorage.getCustomMarkerConfig() == "my_marker" }
        waitFor("car model downloaded") { File(ModelDownloader.getDir(), "xiaoche.obj").exists() }
        // A second start in the same test: the first run has recorded the guide as seen, so it
        // does not show again.
        start(guides = true)
        assertFalse(shown("这里是地图：拖动地图选择地点"))
    }

    @Test
    fun searchPicksAPlaceAsPoint() {
        start()
        val edit = activity.findViewById<EditText>(R.id.edt_location)
        // Searching with an empty field gives a prompt toast instead of a request.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入关键字", toast())
        edit.setText("火星")
        click("搜索")
        waitFor("nothing found") { toast() == "没有找到该地点" }
        edit.setText("天安门")
        click("搜索")
        val list = activity.findViewById<RecyclerView>(R.id.locationRv)
        waitFor("results") { list.adapter!!.itemCount == 1 }
        // Robolectric does not lay out the list by itself. Measuring and laying it out creates the
        // row views that click searches.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        click("天安门")
        assertEquals("天安门", points().single().address)
        assertEquals(0, list.adapter!!.itemCount)
        // Choosing the result also moves the map centre to it.
        assertEquals(39.9087, map.mapStatus.target.latitude, 1e-6)
    }

    @Test
    fun addCenterWithAndWithoutAddressUndoAndClear() {
        start()
        click("添加中心点")
        addCenter(31.24, 121.49)
        click("添加中心点")
        // The first point is taken before any move, at latitude 0.0. The third reuses the moved
        // centre but, as asserted, gets neither address nor province.
        assertEquals(listOf("", "外滩", ""), points().map { it.address })
        assertEquals(listOf("", "上海市", ""), points().map { it.province })
        assertEquals(listOf(0.0, 31.24, 31.24), points().map { it.lat })
        // Undo removes only the last point, so 3 points become 2.
        click("撤销")
        assertEquals(2, points().size)
        click("清空")
        // Clearing asks for confirmation. The button text comes from Android's own OK string.
        click(app.getString(android.R.string.ok))
        assertTrue(points().isEmpty() && map.overlays.isEmpty())
        // Undo on an empty list gives a toast rather than failing.
        click("撤销")
        assertEquals("还没有添加路线点", toast())
    }

    @Test
    fun saveByButtonAndOnPause() {
        start()
        addCenter(30.26, 120.13)
        click("保存")
        assertEquals("保存成功", toast())
        // The route list is stored as JSON text, so a substring check is enough.
        assertTrue(BaseStorage.getMyRouteList().contains(""""lat":30.26"""))
        addCenter(24.44, 118.06)
        // Pausing saves the newer point without the save button.
        controller.pause()
        assertTrue(BaseStorage.getMyRouteList().contains(""""lat":24.44"""))
    }

    @Test
    fun sortReordersPoints() {
        start()
        click("排序")
        assertEquals("请先添加路线点", toast())
        addCenter(30.0, 120.0)
        addCenter(31.0, 121.0)
        click("排序")
        // Taps the row whose label starts with "2.", that is the second point. After 完成 the two
        // latitudes come out reversed.
        views().filterIsInstance<android.widget.TextView>().first { it.text.startsWith("2.") }.performClick()
        click("完成")
        assertEquals(listOf(31.0, 30.0), points().map { it.lat })
    }

    @Test
    fun curveOnlyForThreePointsWithBoxTicked() {
        start()
        val box = activity.findViewById<CheckBox>(R.id.curveCheckBox)
        addCenter(30.0, 120.0)
        addCenter(31.0, 121.0)
        box.isChecked = true
        // With two points, ticking the box still draws a straight line.
        assertEquals(2, polyline()!!.points.size)
        addCenter(32.0, 120.0)
        // A third point with the box ticked switches to the smoothed line of 41 vertices.
        assertEquals(41, polyline()!!.points.size)
        box.isChecked = false
        // Unticking returns to one vertex per route point.
        assertEquals(3, polyline()!!.points.size)
    }

    @Test
    fun previewRoadLetterAndNavigateNeedTwoPoints() {
        start()
        addCenter(30.0, 120.0)
        for (label in listOf("预览", "路书", "导航")) {
            click(label)
            assertEquals("至少需要两个路线点", toast())
        }
        // None of the three refusals started a screen.
        assertEquals(null, startedActivity())
        addCenter(31.0, 121.0)
        click("预览")
        assertEquals(PreviewRouteActivity::class.java.name, startedActivity())
        val letter = Robolectric.buildActivity(RoadLetterActivity::class.java).setup().get()
        // Built on its own, this screen draws exactly one polyline.
        assertEquals(1, letter.mapView.map.overlays.filterIsInstance<Polyline>().size)
        click("路书")
        assertEquals(RoadLetterActivity::class.java.name, startedActivity())
        click("导航")
        // Nothing handles the baidumap scheme yet, so a toast is shown.
        assertEquals("没有可用于导航的地图应用", toast())
        val mapApp = ComponentName("map.app", "map.app.Navigation")
        // Registers an activity with a VIEW filter for the baidumap scheme, so the navigation
        // intent now resolves.
        shadowOf(app.packageManager).addActivityIfNotPresent(mapApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(mapApp, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("baidumap")
        })
        click("导航")
        // The origin is the first point, URL-encoded as latlng:30.0,120.0.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("origin=latlng%3A30.0%2C120.0"))
    }

    @Test
    fun myRoutesNeedSignInAndDrawThePickedRoute() {
        // With an empty token, 我的路线 starts nothing.
        start(token = "")
        click("我的路线")
        assertEquals(null, startedActivity())
        start()
        click("我的路线")
        // Started for a result, and the same intent is used below to deliver the answer.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MyRouteActivity::class.java.name, request.intent.component!!.className)
        val list = Robolectric.buildActivity(MyRouteActivity::class.java).setup().get()
        val listView = views(list.window.decorView).filterIsInstance<android.widget.ListView>().single()
        // The list comes from the server, so the test waits for the background reply.
        waitFor("routes listed") { listView.adapter?.count == 1 }
        listView.performItemClick(null, 0, 0)
        // Tapping the row sets the result intent that carries the chosen route.
        val result = shadowOf(list).resultIntent
        assertEquals("北京一日游", (result.getSerializableExtra("data") as MyRouteModel).title)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        // Gives delayed work after the result time to run before the points are checked.
        idle(600)
        assertEquals(2, points().size)
        waitFor("route drawn") { markers().size == 2 }
        click("我的路线")
        val again = shadowOf(activity).nextStartedActivityForResult.intent
        // A route whose data is not valid JSON ends in an error toast.
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, Intent().putExtra("data", MyRouteModel(9, "x", "{broken")))
        assertEquals("路线数据有误，请联系我们", toast())
    }

    @Test
    fun tutorialAboutAndAvatarRefresh() {
        start()
        click("教程")
        assertEquals(WebActivity::class.java.name, startedActivity())
        activity.findViewById<ImageView>(R.id.avatarIv).performClick()
        assertEquals(AboutActivity::class.java.name, startedActivity())
        val avatar = File(app.filesDir, "avatar.png")
        // Copies a drawable resource into a file to act as the avatar image.
        app.resources.openRawResource(R.drawable.map_marker_default).use { input -> avatar.outputStream().use { input.copyTo(it) } }
        prefs().edit().putString("avatar", avatar.path).apply()
        val view = activity.findViewById<ImageView>(R.id.avatarIv)
        val before = view.drawable
        // The broadcast makes the screen reload the avatar from the stored path.
        activity.sendBroadcast(Intent("UPDATE_ACTION"))
        // The identity check (!==) requires a new drawable object, not a changed one.
        waitFor("avatar loaded") { view.drawable !== before && view.drawable is android.graphics.drawable.BitmapDrawable }
    }

    @Test
    fun uploadRouteWithInfoAndUpdateMyRoute() {
        start()
        // Called directly. The activity finishes once the upload reply arrives.
        activity.saveRouteWithInfo("[]", "title", "desc")
        waitFor("uploaded") { activity.isFinishing }
        assertTrue(server.requests.contains("POST /route/upload"))
        // With a stored route present, saveRoute posts to route/update and, as asserted, clears
        // the stored route list afterwards.
        prefs().edit().putString("my_route_list", """[{"lat":39.9,"lng":116.4}]""").apply()
        start()
        activity.saveRoute("new title", "desc")
        waitFor("updated") { activity.isFinishing }
        assertEquals("", BaseStorage.getMyRouteList())
        assertTrue(server.requests.contains("POST /route/update"))
    }
}
