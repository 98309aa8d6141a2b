/*
 * Tests the marker settings dialog that opens when a route point's marker is tapped. It covers the
 * tabs, the dot, remark and image fields, point deletion, the model lists split by VIP status, and
 * model download and preview. It also covers the VIP refusal and the user's own markers being
 * loaded, selected, deleted and uploaded through the local API server. open starts the home
 * screen, waits for stored models and defaults, adds two points, taps a marker and finds the
 * dialog in the view tree. The helpers then read the dialog's lists and rows.
 */
package cn.zenlavel.footprintmap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.zenlavel.footprintmap.storage.BaseStorage
import cn.zenlavel.footprintmap.ui.home.dialog.MarkerSettingDialog
import cn.zenlavel.footprintmap.ui.mine.VipActivity
import helper.ModelDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@Config(qualifiers = "h1000dp")
class MarkerSettingDialogTest : AppTestBase() {
    /**
     * Set by open, so every test must call open before the helpers.
     */
    private lateinit var dialog: MarkerSettingDialog

    /** Starts the app with two points and taps the second point's marker. */
    private fun open(token: String = "token", vip: Boolean = false) {
        start(token, vip)
        waitFor("models loaded") { BaseStorage.getModelList().isNotEmpty() }
        // Without a token the custom marker config stays empty, so there is nothing to wait for.
        if (token.isNotEmpty()) waitFor("defaults loaded") { BaseStorage.getCustomMarkerConfig().isNotEmpty() }
        addCenter(30.0, 120.0)
        addCenter(31.0, 121.0)
        map.performMarkerClick(markers().first { it.zIndex == 1 })
        // Exactly one dialog must be attached. Calling open again starts a new activity, so
        // views() searches that one.
        dialog = views().filterIsInstance<MarkerSettingDialog>().single()
        idle(50)
    }

    private fun <T : View> view(id: Int): T = dialog.findViewById(id)

    private fun list(id: Int) = view<RecyclerView>(id).adapter!!.itemCount

    /**
     * The idle lets the RecyclerView bind first. findViewHolderForAdapterPosition gives null for
     * an unbound row, and the !! then throws.
     */
    private fun row(id: Int, position: Int): View {
        idle(50)
        return view<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Must follow a click that started a picker for a result. It answers that request with a file
     * URI.
     */
    private fun pickImage() {
        val file = File(app.filesDir, "icon.png")
        app.resources.openRawResource(R.drawable.map_marker_default).use { input -> file.outputStream().use { input.copyTo(it) } }
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * A dismissed dialog is detached, so parent becomes null.
     */
    private fun isShownInDialog() = dialog.parent != null

    @Test
    fun tabsDotRemarkAndOwnImageWrittenBackOnFinish() {
        open()
        click("轨迹点")
        assertTrue(view<View>(R.id.trackSettingLy).isShown && !view<View>(R.id.modelSettingLy).isShown)
        view<CheckBox>(R.id.showDotCheckbox).isChecked = true
        view<EditText>(R.id.remarkEdt).setText("午饭")
        view<View>(R.id.imageAddIv).performClick()
        pickImage()
        click("我的标记")
        assertTrue(view<View>(R.id.customSettingLy).isShown && !view<View>(R.id.trackSettingLy).isShown)
        // The fields are written back to the point only when 完成 is pressed.
        click("完成")
        val point = points()[1]
        assertTrue(point.isShowDot)
        assertEquals("午饭", point.remark)
        assertTrue(point.imageUrl.endsWith("icon.png"))
        assertFalse(isShownInDialog())
    }

    @Test
    fun deletePointAfterConfirm() {
        open()
        click("删除")
        click(app.getString(android.R.string.ok))
        assertEquals(1, points().size)
        assertFalse(isShownInDialog())
    }

    @Test
    fun modelListsSplitByVip() {
        open()
        assertEquals(2 to 1, list(R.id.recyclerView) to list(R.id.heightRecyclerView))
        // Opening again with vip=true starts a new activity. VIP users get no first-list entries,
        // three height-list entries, and the first list is hidden.
        open(vip = true)
        assertEquals(0 to 3, list(R.id.recyclerView) to list(R.id.heightRecyclerView))
        assertEquals(View.GONE, view<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun downloadAndSelectModelWithPreview() {
        open()
        // Selecting the second model downloads feiji.obj and shows its 3D preview in place of the
        // image preview.
        row(R.id.recyclerView, 1).performClick()
        waitFor("model shown") { view<View>(R.id.modelPreviewLy).let { (it as android.view.ViewGroup).getChildAt(0).visibility == View.VISIBLE } && !view<View>(R.id.imagePreviewIv).isShown }
        assertTrue(File(ModelDownloader.getDir() + "feiji.obj").exists())
        assertEquals(2, (views().filterIsInstance<va.b_2>().single().loader.objects.size))
        click("完成")
        assertEquals("feiji.obj", points()[1].model)
        // Choosing a model sets is3D and a marker path named after the model file plus ".png".
        assertTrue(points()[1].is3D && points()[1].marker.endsWith("feiji.obj.png"))
    }

    /**
     * The +zh qualifier selects the Chinese resources that the refusal text is matched against.
     */
    @Test
    @Config(qualifiers = "+zh")
    fun vipModelRefusedForNonVipUser() {
        open()
        row(R.id.heightRecyclerView, 0).performClick()
        // Selecting the height-list model downloads its preview_ file.
        waitFor("model downloaded") { File(ModelDownloader.getDir() + "preview_change_huoche.obj").exists() }
        idle(100)
        click("完成")
        // A non-VIP user finishing with a VIP model is refused. Pressing OK opens VipActivity, the
        // dialog stays open, and the model stays unset.
        assertTrue(shown("该模型需要开通会员才能使用"))
        click(app.getString(android.R.string.ok))
        assertEquals(VipActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(isShownInDialog())
        assertEquals("", points()[1].model)
        // one of my own markers replaces the VIP model, so finishing no longer asks for VIP
        waitFor("markers loaded") { list(R.id.myMarkerRv) == 2 }
        click("我的标记")
        row(R.id.myMarkerRv, 1).performClick()
        click("完成")
        assertFalse(isShownInDialog())
        assertTrue(points()[1].marker.endsWith("marker_2.png"))
    }

    @Test
    fun changeModelsLoadFromTheirPreviewFile() {
        File(ModelDownloader.getDir()).mkdirs()
        // This file is not what gets loaded: the expected failure toast names
        // preview_change_huoche.obj.
        File(ModelDownloader.getDir() + "change_huoche.obj").writeText("o x\nv 0 0 0\n")
        open()
        row(R.id.heightRecyclerView, 0).performClick()
        waitFor("load failed") { toast()?.startsWith("模型加载失败：") == true && toast()!!.contains("preview_change_huoche.obj") }
    }

    @Test
    fun myMarkersHiddenWithoutConfig() {
        open(token = "")
        // Without a token the custom-marker section is hidden.
        assertEquals(View.GONE, view<View>(R.id.customModel).visibility)
        // Gives any stray request time to reach the server before the request log is checked.
        idle(200)
        assertFalse(server.requests.contains("GET /marker/list"))
    }

    @Test
    fun myMarkersSelectAndDeleteRules() {
        open()
        waitFor("markers loaded") { list(R.id.myMarkerRv) == 2 }
        assertTrue(BaseStorage.getMyMarkerList().contains("marker_2.png"))
        click("我的标记")
        // Row 0 is a system marker, so a long press is refused without a confirmation.
        row(R.id.myMarkerRv, 0).performLongClick()
        assertEquals("系统标记不能删除", toast())
        // Selecting row 1 makes it the marker in use, so the later delete is refused after
        // confirmation.
        row(R.id.myMarkerRv, 1).performClick()
        assertTrue(view<View>(R.id.imagePreviewIv).visibility == View.VISIBLE)
        row(R.id.myMarkerRv, 1).performLongClick()
        click(app.getString(android.R.string.ok))
        assertEquals("正在使用的标记不能删除", toast())
        click("完成")
        // A custom marker makes the point 2D.
        assertFalse(points()[1].is3D)
        assertTrue(points()[1].marker.endsWith("marker_2.png"))
    }

    @Test
    fun deletingTheLastMarkerEmptiesListAndCache() {
        (URL(app.getString(R.string.api_base_url) + "marker/delete?id=1").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            // Reading responseCode makes the POST actually go out. The server then holds one
            // marker when the dialog loads.
            responseCode
        }
        open()
        waitFor("markers loaded") { list(R.id.myMarkerRv) == 1 }
        click("我的标记")
        row(R.id.myMarkerRv, 0).performLongClick()
        click(app.getString(android.R.string.ok))
        // Deleting the only marker empties both the list and the cached JSON array.
        waitFor("list emptied") { list(R.id.myMarkerRv) == 0 && BaseStorage.getMyMarkerList() == "[]" }
    }

    @Test
    fun uploadNewIcon() {
        open()
        click("我的标记")
        // The add button starts the picker. Answering it uploads the image, and the list grows
        // from two rows to three.
        view<View>(R.id.addIconTv).performClick()
        pickImage()
        waitFor("uploaded and listed") { list(R.id.myMarkerRv) == 3 }
        assertTrue(server.requests.contains("POST /marker/upload"))
    }
}
