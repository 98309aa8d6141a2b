/*
 * Bottom popup for editing one route point's marker settings: a remark, a show-dot flag, a custom
 * image, a 2D icon from the user's uploaded markers, or a 3D model shown in an embedded preview. J
 * wires every view and fills three grids from JSON cached in BaseStorage. The fields model,
 * marker, is3D, isVip and imageUrl hold the pending choice, and only the close button copies them
 * into routeModel before calling save. Picking a model downloads its file if that file is absent.
 * refreshCheckStates then re-marks all grids and loadModel3D renders the model.
 */
package cn.zenlavel.footprintmap.ui.home.dialog

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binder.MarkerItemBinder
import binder.ModelItemBinder
import cn.zenlavel.footprintmap.R
import cn.zenlavel.footprintmap.model.BaseResp
import cn.zenlavel.footprintmap.model.MarkerModel
import cn.zenlavel.footprintmap.model.ModelModel
import cn.zenlavel.footprintmap.model.RouteModel
import cn.zenlavel.footprintmap.storage.BaseStorage
import cn.zenlavel.footprintmap.ui.mine.VipActivity
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.noober.background.view.BLRadioButton
import ext.checkIsChinese
import ext.clicks
import ext.isSuccess
import ext.loadImage
import ext.loadImageWithPlaceholder
import ext.toastShort
import ext.track
import ext.trackEvent
import java.io.File
import java.lang.reflect.Type
import java.util.EventObject
import pa.c_2
import repository.MarkerRepository
import repository.UploadRepository
import util.ImagePicker
import util.ModelManager
import va.b_2
import xa.a_2

/**
 * routeModel is edited in place, and only inside the close handler. save and del are callbacks run
 * after the user finishes or confirms deletion.
 */
class MarkerSettingDialog(
    context: Activity,
    var routeModel: RouteModel,
    private val save: () -> Unit,
    private val del: () -> Unit
) : BottomPopupView(context),
    a_2 {

    override fun getImplLayoutId(): Int = R.layout.map_marker_setting_dialog

    override fun getMaxHeight(): Int = e7.k_2.A(mActivity)

    /**
     * Holds views by id. findCachedView fills it lazily, and only clearViewCache empties it.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private val mActivity: Activity = context
    /**
     * Working copy seeded from routeModel, like model, is3D and marker below. Changes stay in
     * these fields until close writes them back.
     */
    private var imageUrl = routeModel.imageUrl
    /**
     * True when the currently chosen model has isVip == 1. It starts false even if routeModel
     * already holds such a model, and the close handler checks it against the user's status.
     */
    private var isVip = false

    //3d模型
    private var model = routeModel.model
    private var is3D = routeModel.is3D
    private var modelAdapter: MultiTypeAdapter? = null
    private var vipModelAdapter: MultiTypeAdapter? = null
    private var myMarkerAdapter: MultiTypeAdapter? = null
    private val markerRepository: MarkerRepository = MarkerRepository()
    private val iconUploader: UploadRepository = UploadRepository()

    //3d预览view
    private var modelPreviewView: b_2? = null
    private var modelLoader: c_2? = null
    private var touchController: ka.a_2? = null
    private var sceneRenderer: ia.a_2? = null

    //标记
    private var marker = routeModel.marker

    fun clearViewCache() = viewCache.clear()

    fun findCachedView(id: Int): View? {
        // A view returned by findViewById is cached, but a null result is not, so a missing id is
        // looked up again on every call.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    /**
     * Calls super.J() first, then wires listeners, loads the model and marker lists, marks the
     * current selection and shows the initial preview.
     */
    override fun J() {
        super.J()

        //单选按钮变化监听
        this.findCachedView(R.id.radioGroup)!!.let { (it as RadioGroup).setOnCheckedChangeListener { radioGroup, id -> onRadioChecked(radioGroup,id) } }

        //是否显示地图小点
        this.findCachedView(R.id.showDotCheckbox)!!.let { (it as CheckBox).isChecked = routeModel.isShowDot }

        // 备注
        this.findCachedView(R.id.remarkEdt)!!.let { (it as EditText).setText(routeModel.remark) }

        //标记选择
        this.findCachedView(R.id.addIconTv)!!.clicks { pickIcon() }

        //删除标记
        this.findCachedView(R.id.delTv)!!.clicks {
            // The confirm lambda runs t() and then the del callback; routeModel itself is not
            // modified here.
            x6.b_2.b_3(mActivity)
                .n(
                    mActivity.getString(R.string.base_warm_tip),
                    mActivity.getString(R.string.make_route_setting_sure_del_this_point)
                ) {
                    t()
                    del()
                }
                .P()
        }

        //完成
        this.findCachedView(R.id.closeTv)!!.clicks {
            // Closing is blocked only for a non-VIP user holding a VIP-only model, e.g.
            // BaseStorage.isVip() false and isVip true. In that case nothing is written to
            // routeModel and save is not called.
            if(!BaseStorage.isVip() && isVip){
                trackEvent("model_guide_vip","弹框")
                //模型相关绑定vip
                x6.b_2.b_3(mActivity)
                    .n(
                        mActivity.getString(R.string.base_warm_tip),
                        mActivity.getString(R.string.make_route_setting_this_model_open_vip)
                    ){
                        // Whether VipActivity opens depends on the checkIsChinese block running.
                        activity.checkIsChinese {
                            // 跳转到VIP界面
                            mActivity.startActivity(Intent(mActivity, VipActivity::class.java))
                            trackEvent("model_guide_vip","马上开通")
                        }
                    }
                    .P()
                return@clicks
            }
            // After this, the pending fields and the current remark text and checkbox state
            // overwrite routeModel, and then save runs.
            t()

            routeModel.remark = (this.findCachedView(R.id.remarkEdt) as EditText).text.toString()
            routeModel.marker = marker
            routeModel.imageUrl = imageUrl
            routeModel.isShowDot = (this.findCachedView(R.id.showDotCheckbox) as CheckBox).isChecked
            routeModel.is3D = is3D
            routeModel.model = model
            save()
        }

        //自定义图标点击
        this.findCachedView(R.id.imageAddIv)!!.let {
            (it as ImageView).loadImageWithPlaceholder(imageUrl, R.drawable.make_route_setting_add_image)
            it.clicks {
                // Only the first picked path is used. It shows in the preview at once but reaches
                // routeModel only on close.
                ImagePicker.pick(mActivity, 1) { images ->
                    imageUrl = images[0]
                    (findCachedView(R.id.imageAddIv) as ImageView).loadImageWithPlaceholder(imageUrl, R.drawable.make_route_setting_add_image)
                }
            }
        }

        val recyclerView = findCachedView(R.id.recyclerView) as RecyclerView
        val heightRecyclerView = findCachedView(R.id.heightRecyclerView) as RecyclerView
        val myMarkerRv = findCachedView(R.id.myMarkerRv) as RecyclerView

        //3d 模型部分
        recyclerView.layoutManager = GridLayoutManager(mActivity,4)
        heightRecyclerView.layoutManager = GridLayoutManager(mActivity,4)

        //实例化适配器
        modelAdapter = MultiTypeAdapter()
        vipModelAdapter = MultiTypeAdapter()
        // Both grids route clicks to downloadAndSelectModel, so choosing in either updates the
        // same pending state.
        modelAdapter!!.register(ModelModel::class.java, ModelItemBinder { downloadAndSelectModel(it) })
        vipModelAdapter!!.register(ModelModel::class.java, ModelItemBinder {downloadAndSelectModel(it) })
        recyclerView.adapter = modelAdapter
        heightRecyclerView.adapter = vipModelAdapter

        //我的模型
        myMarkerRv.layoutManager = GridLayoutManager(mActivity,4)
        myMarkerAdapter = MultiTypeAdapter()
        myMarkerAdapter!!.register(
            MarkerModel::class.java,
            MarkerItemBinder(
                { item ->
                    marker = item.marker
                    // Choosing one of my markers clears the 3D selection and its VIP flag, so
                    // refreshCheckStates unchecks every model item and the 2D image preview
                    // replaces the 3D view.
                    model = ""
                    is3D = false
                    isVip = false
                    refreshCheckStates()
                    modelPreviewView!!.visibility = View.GONE
                    findCachedView(R.id.imagePreviewIv)!!.visibility = View.VISIBLE
                    (findCachedView(R.id.imagePreviewIv) as ImageView).loadImage(marker)

                },
                { confirmDeleteMarker(it) })
        )
        myMarkerRv.adapter = myMarkerAdapter

        //代载模型数据
        if(!TextUtils.isEmpty(BaseStorage.getModelList())){
            val type: Type = object : TypeToken<List<ModelModel>>() {}.type
            val data = Gson().fromJson<List<ModelModel>>(
                BaseStorage.getModelList(),
                type
            )
            val normalData = arrayListOf<ModelModel>()
            val vipData = arrayListOf<ModelModel>()
            data.forEach {
                // Partition example: an item with isVip 1 goes to vipData; an item with isVip 0
                // goes to normalData for a non-VIP user but to vipData for a VIP user.
                if(it.isVip == 1 || BaseStorage.isVip()){
                    vipData.add(it)
                }else{
                    normalData.add(it)
                }
            }

            // Assigning items does not mark selection. The later refreshCheckStates call sets
            // isCheck and notifies the adapters.
            modelAdapter!!.items = normalData
            vipModelAdapter!!.items = vipData
            //根据vip状态显示模型分类
            if (BaseStorage.isVip()) {
                // A VIP user has every model in the second grid, so the first grid and its divider
                // are hidden.
                recyclerView.visibility = View.GONE
                findCachedView(R.id.lineView)!!.visibility = View.GONE
            }

        }

        //根据配置决定是否显示我的模型
        if(TextUtils.isEmpty(BaseStorage.getCustomMarkerConfig())){
            // Without a custom marker config, the tab is hidden and no marker list is loaded, so
            // myMarkerAdapter stays empty.
            findViewById<BLRadioButton>(R.id.customModel).visibility = View.GONE
        }else{
            //我的模型
            if (!TextUtils.isEmpty(BaseStorage.getMyMarkerList())) {
                // A non-empty cached list is used as is; the server is queried only when the cache
                // string is empty.
                val type: Type = object : TypeToken<ArrayList<MarkerModel>>() {}.type
                myMarkerAdapter!!.items = Gson().fromJson<ArrayList<MarkerModel>>(BaseStorage.getMyMarkerList(), type)
            } else {
                //数据为空，请求数据
                getMyMarkerList()
            }
        }

        //刷新选中状态
        refreshCheckStates()

        // Must run before the 3D load below, because loadModel3D dereferences modelLoader.
        initModelView()

        //该标记是否为3d
        if(routeModel.is3D){
            //原数据是3d
            if (!TextUtils.isEmpty(routeModel.model)) {
                //加载模型
                loadModel3D(routeModel.model)
            }
        }else{
            //原数据是普通标记
            (findCachedView(R.id.imagePreviewIv) as ImageView).loadImage(routeModel.marker)
        }

    }

    /**
     * 单选框变化
     */
    private fun onRadioChecked(radioGroup: RadioGroup, id: Int) {
        // Each checked id shows exactly one of the three settings panels and logs a tracking
        // event. Any other id changes nothing.
        when(id){
            R.id.customModel -> {
                findViewById<LinearLayout>(R.id.customSettingLy).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.modelSettingLy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.trackSettingLy).visibility = View.GONE

                "marker_setting_click_custom_model".track()
            }
            R.id.model -> {
                findViewById<LinearLayout>(R.id.customSettingLy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.modelSettingLy).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.trackSettingLy).visibility = View.GONE

                "marker_setting_click_model".track()
            }
            R.id.track -> {
                findViewById<LinearLayout>(R.id.customSettingLy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.modelSettingLy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.trackSettingLy).visibility = View.VISIBLE

                "marker_setting_click_track".track()
            }
        }
    }

    /**
     * 删除我上传的标记
     */
    private fun deleteMarkerItem(marker: MarkerModel) {
        // The marker currently chosen in this dialog cannot be deleted. The match is by marker
        // string: choosing icon A and then deleting A shows a toast and sends no request.
        if(marker.marker == this.marker){
            mActivity.getString(R.string.make_route_setting_select_model_no_del).toastShort()
            return
        }
        // handleDeleteResp reloads the whole list from the server instead of removing the item
        // locally.
        markerRepository.deleteMarker(marker.id, ::handleDeleteResp)
    }

    /**
     * 删除我的标记
     */
    private fun handleDeleteResp(resp: BaseResp<Any?>) {
        // A failed delete leaves the shown list as it is, with no message.
        if (!resp.isSuccess()) {
            return
        }
        //重新获取列表
        getMyMarkerList()

    }

    /**
     * 删除标记确认
     */
    private fun confirmDeleteMarker(marker: MarkerModel) {
        // System icons are refused before any confirmation dialog appears.
        if(marker.isSystemIcon){
            mActivity.getString(R.string.make_route_setting_system_model_can_no_del).toastShort()
            return
        }
        // The first lambda continues to deleteMarkerItem and the second does nothing.
        // deleteMarkerItem can still refuse the currently chosen marker.
        x6.b_2.b_3(mActivity)
            .o(
                mActivity.getString(R.string.base_warm_tip),
                mActivity.getString(R.string.make_route_setting_sure_del_this_model),
                { deleteMarkerItem(marker) },
                { doNothing() }
            )
            .P()
    }

    private fun doNothing() {}

    /**上传标记图标*/
    private fun uploadIcon(image: String) {
        // The loading popup from this chain is kept so the upload callback can call t() on it.
        val loading = x6.b_2.b_3(mActivity)
            .M(false).B(mActivity.getString(R.string.base_uploading)).P() as LoadingPopupView
        // The callback takes no result and reloads the marker list every time it runs.
        iconUploader.upload(image) {
            loading.t()
            getMyMarkerList()
        }
    }

    /**
     * 选择图标
     */
    private fun pickIcon() {
        "route_select_icon".track()
        // One image is requested, and its path is uploaded right away; it is not stored in
        // imageUrl.
        ImagePicker.pick(mActivity,1){ uploadIcon(it[0]) }
    }

    /**
     * 获取我上传的图标
     */
    private fun getMyMarkerList(){
        markerRepository.getMyMarkerList(::handleMarkerListResp)
    }

    /**
     * 处理我上传的图标
     */
    private fun handleMarkerListResp(resp: BaseResp<List<MarkerModel>>) {
        // A failed response keeps both the shown list and the stored cache unchanged.
        if (!resp.isSuccess()) {
            return
        }
        // An empty list replaces the shown list and the stored cache too, so the last item deleted
        // leaves both.
        myMarkerAdapter!!.items = resp.data!!
        //将我的模型图标存入本地
        BaseStorage.setMyMarkerList(Gson().toJson(myMarkerAdapter!!.items))

        // Re-marks the chosen marker in the new list and notifies every adapter.
        refreshCheckStates()

    }

    /**
     * 3D部分
     */

    private fun downloadAndSelectModel(m: ModelModel) {

        // If a file already exists at the model directory string joined with fileName, the
        // download is skipped. Both branches then set the same pending state.
        if(File(ModelManager.getModelDir() + m.fileName).exists()){
            //已下载
            //选中模型
            model = m.fileName
            marker = m.image
            is3D = true
            // Follows only the chosen model: isVip 1 gives true, and any other value gives false.
            isVip = m.isVip == 1
            refreshCheckStates()

            //加载模型预览
            loadModel3D(model)

        }else{
            //没下载，开始下载
            val loading = x6.b_2.b_3(mActivity)
                .M(false).N(false).B(mActivity.getString(R.string.make_route_setting_downloading_model)).P() as LoadingPopupView
            // On success, the same selection steps as the downloaded branch run. On failure, the
            // popup is closed and a toast is shown, and the previous selection stays.
            ModelManager.download(m.url, {
                loading.t()
                model = m.fileName
                marker = m.image
                is3D = true
                isVip = m.isVip == 1
                refreshCheckStates()
                loadModel3D(model)
            }, {
                loading.t()
                mActivity.getString(R.string.make_route_setting_model_load_fail).toastShort()
            })
        }
    }

    /**
     * Marks items by equality with the pending fields: model items by fileName against model,
     * marker items by marker against marker. For example, model "" after choosing a 2D marker
     * checks no model item. All three adapters are then redrawn.
     */
    private fun refreshCheckStates() {
        modelAdapter!!.items.forEach {
            if (it is ModelModel) {
                it.isCheck = it.fileName == model
            }
        }
        vipModelAdapter!!.items.forEach {
            if (it is ModelModel) {
                it.isCheck = it.fileName == model
            }
        }
        myMarkerAdapter!!.items.forEach {
            if (it is MarkerModel) {
                it.isCheck = it.marker == marker
            }
        }

        modelAdapter!!.notifyDataSetChanged()
        vipModelAdapter!!.notifyDataSetChanged()
        myMarkerAdapter!!.notifyDataSetChanged()
    }

    /**
     * 加载3d模型
     */
    private fun loadModel3D(path: String) {
        val loading = x6.b_2.b_3(mActivity)
            .M(false).N(false).B(mActivity.getString(R.string.make_route_setting_loading_model)).P() as LoadingPopupView
        var modelName = path
        // Example: path "change_car" loads "preview_change_car", while "car" is loaded under its
        // own name.
        if(path.startsWith("change_")){
            modelName = "preview_$path"
        }
        // i receives the model directory, the adjusted name and a callback object.
        modelLoader!!.i(
            ModelManager.getModelDir(),
            modelName,
            object : pa.a_2{
                override fun b(progress: String) {
                }

                // On success, the objects go to modelLoader.l, the popup is closed and the 3D view
                // replaces the 2D image.
                override fun c(objects: List<na.i_2>) {
                    modelLoader!!.l(objects)
                    loading.t()
                    modelPreviewView!!.visibility = View.VISIBLE
                    findCachedView(R.id.imagePreviewIv)!!.visibility = View.GONE
                }

                // On failure, the code switches to the UI thread to close the popup and show a
                // toast with the exception message appended.
                override fun a(ex: Exception) {
                    mActivity.runOnUiThread {
                        loading.t()
                        mActivity.getString(R.string.make_route_setting_model_load_fail).plus(ex.message).toastShort()
                    }
                }
            }
        )
    }

    /**
     * 初始化模型渲染视图
     */
    private fun initModelView() {
        // The loader is created first because the preview view takes it in its constructor and the
        // renderer takes modelLoader.b().
        modelLoader = c_2(mActivity)
        modelPreviewView = b_2(
            mActivity,
            modelLoader!!
        )
        (findCachedView(R.id.modelPreviewLy) as LinearLayout).addView(modelPreviewView)
        // Passes this dialog, whose e override handles the preview's events.
        modelPreviewView!!.a(this)

        // If a step here throws, a toast and a tracking event follow, and any field set after the
        // failing step stays null.
        try {
            touchController = ka.a_2(mActivity)
            touchController!!.a(this)
            sceneRenderer = ia.a_2(modelLoader!!.b())
            modelPreviewView!!.modelRenderer.a(sceneRenderer)
            touchController!!.a(sceneRenderer)
        } catch (ex: Exception) {
            mActivity.getString(R.string.make_route_setting_model_load_fail).toastShort()
            "model_init_fail".track()
        }
        // These three calls on modelLoader.b() use fixed numbers and run even when the try block
        // failed.
        modelLoader!!.b().s(-20f, 1f, 0f, 0f)
        modelLoader!!.b().s(-70f, 0f, 1f, 0f)
        modelLoader!!.b().a(-10f)
    }

    /**
     * Acts only on SURFACE_CHANGED: it passes event.c() and event.b() to the touch controller and
     * attaches that controller to the preview. true is returned for every event.
     */
    override fun e(event: EventObject?): Boolean {
        if (event is va.a_2.b_2) {
            if (event.a() == va.a_2.b_2.a_3.SURFACE_CHANGED) {
                touchController!!.d(event.c(), event.b())
                modelPreviewView!!.setTouchController(touchController)
            }
        }
        return true
    }
}
