/*
 * Lets the user build a travel route on a map, from the map centre, which is reverse-geocoded each
 * time the camera stops, or from a keyword place search. Points are kept in order in routeItems.
 * Each edit (add, undo, sort, marker settings, curve toggle) changes that list and then calls
 * redrawRoutes. redrawRoutes draws the markers and an arrow-textured polyline, and rebuilds
 * curvePoints, which the preview and road-letter screens receive through RouteCache. The route is
 * saved as Gson JSON in BaseStorage on save and onPause, restored one second after setData, and
 * can be replaced by a route picked in MyRouteActivity.
 */
package cn.zenlavel.footprintmap.ui.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.zenlavel.footprintmap.model.MyRouteModel
import cn.zenlavel.footprintmap.model.RouteModel
import cn.zenlavel.footprintmap.observer.MapObserver
import cn.zenlavel.footprintmap.storage.BaseStorage
import cn.zenlavel.footprintmap.ui.home.dialog.MarkerSettingDialog
import cn.zenlavel.footprintmap.ui.map.MapSettingDialog
import cn.zenlavel.footprintmap.ui.mine.AboutActivity
import cn.zenlavel.footprintmap.utils.OnlineDataUtil
import cn.zenlavel.footprintmap.utils.WebActivity
import cn.zenlavel.footprintmap.R
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import helper.BezierUtil
import helper.ModelDownloader
import helper.RouteCache
import helper.RouteNavigator
import com.drakeet.multitype.MultiTypeAdapter
import binder.ItemBinder
import viewmodel.MapViewModel
import viewmodel.RouteViewModel
import config.MarkerDefaults
import common.AppUtils
import common.ViewUtils
import common.loadAvatar
import common.loadImage
import common.setOnClick
import base.BaseActivity
import kotlinx.android.synthetic.main.activity_make_route.*
import java.io.File

/**
 * 绘制路线
 */
class MakeRouteActivity : BaseActivity() {
    /**
     * Last successful reverse-geocode of the map centre. It is nulled on failure, and then addTv
     * adds a point with only coordinates.
     */
    private var reverseGeoResult: ReverseGeoCodeResult? = null
    /**
     * Together with is3D, these are the defaults copied into each new RouteModel. The
     * marker-settings dialog copies them from the point just edited, so later points inherit that
     * point's choice.
     */
    private var showDot: Boolean = false
    private var myRoute: MyRouteModel? = null
    private var poiSearch: PoiSearch = PoiSearch.newInstance()
    private val geoCoder: GeoCoder = GeoCoder.newInstance()
    /**
     * Ordered route points. A point's index is also its marker's zIndex, which the marker click
     * listener uses to find the point again.
     */
    private var routeItems = ArrayList<RouteModel>()
    /**
     * Points actually drawn as the polyline: either a copy of routeItems or Bezier-interpolated
     * points. These, not routeItems, are what the preview and road-letter screens get.
     */
    private var curvePoints = ArrayList<RouteModel>()
    private val locationAdapter = MultiTypeAdapter()
    /**
     * The same list instance is assigned to locationAdapter.items, so it is cleared and filled in
     * place and followed by notifyDataSetChanged, never reassigned.
     */
    private var searchResults = ArrayList<RouteModel>()
    /**
     * City passed to the place search. cityLimit(false) means results are not restricted to it.
     */
    private var city = "北京"
    /**
     * Marker and model given to the first point in redrawRoutes when that point has no marker.
     */
    private var defaultMarker: String = MarkerDefaults.getDefaultMarker()
    private var defaultModel: String = MarkerDefaults.getDefaultModel()
    /**
     * When true, redrawRoutes keeps the existing curvePoints instead of recomputing them. addRoute
     * sets it back to false.
     */
    private var routeChanged: Boolean = false
    /**
     * Map centre saved when a camera move finishes. A latitude of 0.0 is treated as "not yet
     * known" by addTv.
     */
    private var centerLat: Double = 0.0
    private var centerLng: Double = 0.0
    private var is3D = true
    /**
     * Loaded once and shared by every polyline drawn. It is recycled in onDestroy.
     */
    private val arrowTexture = BitmapDescriptorFactory.fromAsset("Icon_road_red_arrow.png")
    private val mapViewModel: MapViewModel by viewModels()
    private val routeViewModel: RouteViewModel by viewModels()
    /**
     * Raw JSON of the route last chosen in MyRouteActivity.
     */
    private var routeJson: String = ""
    // 申明对象
    private val updateReceiver = ActivityReceiver(this)
    /**
     * Registered as a field so it exists before the activity starts, as the Activity Result API
     * requires. A route returned OK replaces routeItems. If its JSON fails to parse, an event is
     * logged, a toast is shown, and routeItems keeps its previous content. myRoute is set even
     * when no model came back.
     */
    private val routeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val model = it.data?.getSerializableExtra("data") as MyRouteModel?
            myRoute = model
            if (model != null) {
                try {
                    val type = object : TypeToken<ArrayList<RouteModel>>() {}.type
                    routeItems = Gson().fromJson(model.route, type)
                    routeJson = model.route
                    // The camera is fitted to the new points first. The redraw is posted 500 ms
                    // later on the main looper.
                    fitRouteBounds()
                    Handler(Looper.getMainLooper()).postDelayed({
                        redrawRoutes()
                    }, 500)
                } catch (e: Exception) {
                    AppUtils.trackEventWithValue("route_error", "${model.title}---${model.id}")
                    AppUtils.showToast(getString(R.string.make_route_select_error_call))
                }
            }
        }
    }

    override fun onInflaterViewId() = R.layout.activity_make_route

    /**
     * Wires every button, the map listeners, the search box and the result list. It runs before
     * setData restores any saved route.
     */
    override fun onBindView(view: View?) {
        ViewUtils.setStatusBarPadding(statusBar)
        courseTv.setOnClick {
            WebActivity.start(this, OnlineDataUtil.getConfig("travel_route_help", "https://v.douyin.com/8RpeKBE"))
            AppUtils.trackEvent("make_route_look_video")
        }
        myRouteTv.setOnClick {
            AppUtils.checkLogin(this) {
                routeLauncher.launch(Intent(this, MyRouteActivity::class.java))
            }
        }
        if (!TextUtils.isEmpty(BaseStorage.getAvatar())) {
            avatarIv.loadAvatar(BaseStorage.getAvatar(), R.drawable.base_avatar_round)
        }
        avatarIv.setOnClick {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        sortIv.setOnClick {
            // The sort dialog is only opened when there is at least one point. Its callback
            // replaces routeItems with the returned order and redraws.
            if (routeItems.isEmpty()) {
                AppUtils.showToast(getString(R.string.make_route_please_add_point))
                return@setOnClick
            }
            x6.b_2.b_3(this)
                .j0(false)
                .r(MapSettingDialog(this, routeItems, 1) { list ->
                    routeItems = list
                    redrawRoutes()
                }).P()
        }
        delIv.setOnClick {
            x6.b_2.b_3(this)
                .n(
                    getString(R.string.base_warm_tip),
                    getString(R.string.make_route_if_clear_all_point)
                ) {
                    // Clears overlays and points, resets is3D, and empties the saved route so it
                    // is not restored later. showDot keeps its value.
                    bmapView.map.clear()
                    routeItems.clear()
                    is3D = true
                    BaseStorage.saveMyRouteList("")
                }
                .P()
        }
        saveIv.setOnClick {
            // An empty route never overwrites what is already saved.
            if (routeItems.isNotEmpty()) {
                val routeList = Gson().toJson(routeItems)
                BaseStorage.saveMyRouteList(routeList)
                AppUtils.showToast(getString(R.string.make_route_save_success))
            }
        }
        previewTv.setOnClick {
            // Preview, navigation and road letter all need at least two points, the minimum for a
            // line.
            if (routeItems.size > 1) {
                openPreview()
            } else {
                AppUtils.showToast(getString(R.string.make_route_less_two_point))
            }
        }
        navigationIv.setOnClick {
            AppUtils.trackEvent("make_route_navigation")
            if (routeItems.size > 1) {
                RouteNavigator().navigate(this, routeItems) { }
            } else {
                AppUtils.showToast(getString(R.string.make_route_less_two_point))
            }
        }
        roadLetterIv.setOnClick {
            if (routeItems.size > 1) {
                // Caches the drawn curvePoints, which may be interpolated, for the road-letter
                // screen.
                RouteCache.cacheRoute(curvePoints)
                startActivity(Intent(this, RoadLetterActivity::class.java))
            } else {
                AppUtils.showToast(getString(R.string.make_route_less_two_point))
            }
        }
        reBackTv.setOnClick {
            if (routeItems.size > 0) {
                // Undo drops the most recent point. When this empties the list, the saved route is
                // cleared explicitly, because onPause skips saving an empty list and the old route
                // would otherwise come back on the next restore.
                routeItems.removeAt(routeItems.size - 1)
                redrawRoutes()
                if (routeItems.isEmpty()) {
                    is3D = true
                    BaseStorage.saveMyRouteList("")
                }
            } else {
                AppUtils.showToast(getString(R.string.make_route_not_add_point))
            }
        }
        // redrawRoutes reads curveCheckBox.isChecked, so toggling it switches between straight and
        // curved lines.
        curveCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> redrawRoutes() }
        //地图
        val builder = MapStatus.Builder()
        // Initial zoom before any route is restored or fitted.
        builder.zoom(7f)
        bmapView.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        bmapView.showZoomControls(false)
        bmapView.showScaleControl(false)
        bmapView.map.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(status: MapStatus?) {

            }

            override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {

            }

            override fun onMapStatusChange(status: MapStatus?) {

            }

            // Only a finished camera move updates the centre and starts a reverse geocode. The
            // centre changes at once, while the address arrives later through the geocoder
            // listener.
            override fun onMapStatusChangeFinish(status: MapStatus?) {
                if (status != null) {
                    centerLat = status.target.latitude
                    centerLng = status.target.longitude
                    geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(status.target))
                }
            }

        })
        // Markers carry their route index as zIndex, so marker.zIndex is passed straight in as a
        // routeItems index.
        bmapView.map.setOnMarkerClickListener { marker ->
            showMarkerSettings(marker.zIndex)
            false
        }
        geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {

            }

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                // On failure the stale address is dropped and the error code is logged, so the
                // next add uses coordinates only.
                if (result == null || result.error !== SearchResult.ERRORNO.NO_ERROR) {
                    reverseGeoResult = null
                    AppUtils.trackEventWithValue("reverseGeoCodeResult:", result?.error.toString())
                    return
                }
                reverseGeoResult = result
            }

        })
        poiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiResult(poiResult: PoiResult) {
                // An empty or null result only shows a toast. Otherwise every place with a
                // location becomes a RouteModel carrying the current is3D and showDot, with the
                // country fixed to "中国" and the place name stored in two fields.
                if (poiResult.allPoi == null || poiResult.allPoi.size == 0) {
                    AppUtils.showToast(getString(R.string.make_route_no_address))
                    return
                }
                for (poi in poiResult.allPoi) {
                    if (poi.location == null) continue
                    searchResults.add(
                        RouteModel(poi.location.latitude, poi.location.longitude, "中国", poi.province, poi.city, poi.name, "", poi.name, is3D, "", showDot, "")
                    )
                }
                locationAdapter.notifyDataSetChanged()
            }

            override fun onGetPoiDetailResult(result: PoiDetailResult) {

            }

            override fun onGetPoiIndoorResult(result: PoiIndoorResult) {

            }

            override fun onGetPoiDetailResult(result: PoiDetailSearchResult) {

            }

        })
        locationRv.layoutManager = LinearLayoutManager(this)
        // Tapping a result adds it as a point, clears the search box and the list, and animates
        // the camera to it. Clearing the text also fires afterTextChanged, which clears the list
        // again.
        locationAdapter.register(RouteModel::class.java, ItemBinder { item ->
            addRoute(item)
            resetAddressDetail()
            edt_location.setText("")
            searchResults.clear()
            locationAdapter.notifyDataSetChanged()
            val mapStatus = MapStatus.Builder()
            mapStatus.target(LatLng(item.lat, item.lng))
            bmapView.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus.build()))
        })
        locationAdapter.items = searchResults
        locationRv.adapter = locationAdapter
        addTv.setOnClick {
            // With an address available and a known centre, the point carries country, province,
            // city and full address. Otherwise it carries coordinates only.
            if (reverseGeoResult != null && centerLat != 0.0) {
                AppUtils.trackEvent("route_add_click")
                addRoute(RouteModel(centerLat, centerLng, reverseGeoResult!!.addressDetail.countryName, reverseGeoResult!!.addressDetail.province, reverseGeoResult!!.addressDetail.city, reverseGeoResult!!.address, "", "", is3D, "", showDot, ""))
            } else {
                addRoute(RouteModel(centerLat, centerLng, "", "", "", "", "", "", is3D, "", showDot, ""))
            }
            // Blanks the address fields after every add. A second tap without moving the map
            // therefore adds a point with empty address text, even though reverseGeoResult is not
            // null.
            resetAddressDetail()
            // 显示新手引导
            showMarkerGuide()
        }
        edt_location.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // An empty box clears old results and hides the search button. Any text shows it.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(edt_location.text.toString())) {
                    searchResults.clear()
                    locationAdapter.notifyDataSetChanged()
                    searchTv.visibility = View.GONE
                } else {
                    searchTv.visibility = View.VISIBLE
                }
            }

        })
        edt_location.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchPoi()
            }
            false
        }
        searchTv.setOnClick {
            searchPoi()
        }
    }

    /**
     * Blanks the address fields in place on the existing result object, keeping reverseGeoResult
     * non-null until the next geocode replaces or nulls it.
     */
    private fun resetAddressDetail() {
        reverseGeoResult?.addressDetail?.countryName = ""
        reverseGeoResult?.addressDetail?.province = ""
        reverseGeoResult?.addressDetail?.city = ""
        reverseGeoResult?.address = ""
    }

    /**
     * Resetting routeChanged makes redrawRoutes recompute curvePoints so they include the new
     * point.
     */
    private fun addRoute(item: RouteModel) {
        routeChanged = false
        routeItems.add(item)
        redrawRoutes()
    }

    override fun setData() {
        // Hands the map view to MapObserver to follow the activity lifecycle. The saved route is
        // restored after a 1000 ms delay.
        lifecycle.addObserver(MapObserver(bmapView))
        Handler(Looper.getMainLooper()).postDelayed({
            restoreSavedRoutes()
        }, 1000)
        showRouteGuide()
        loadRouteList()
        checkModels()
        val intentFilter = IntentFilter()
        intentFilter.addAction("UPDATE_ACTION")
        // Registered here and unregistered in onDestroy. Each "UPDATE_ACTION" broadcast reloads
        // the avatar.
        registerReceiver(updateReceiver, intentFilter)
        //加载默认
        loadDefaultRoutes()
    }

    /**
     * 加载路线模型
     */
    private fun loadRouteList() {
        // A non-empty model list from a successful response is stored as JSON. An empty list
        // leaves the stored one untouched.
        RouteViewModel().fetchModelList {
            if (AppUtils.checkResponse(this, it)) {
                val models = it.data!!
                if (models.isEmpty()) return@fetchModelList
                val json = Gson().toJson(it.data)
                BaseStorage.saveModelList(json)
            }
        }
    }

    private fun loadDefaultRoutes() {
        // Default routes are only requested when a login token exists.
        if (TextUtils.isEmpty(BaseStorage.getToken())) return
        routeViewModel.loadDefaults { }
    }

    /**
     * 检测并下载小车模型
     */
    private fun checkModels() {
        // VIP or not, the archive is downloaded when xiaoche.obj is missing from the download
        // directory. Its success and failure callbacks do nothing.
        if (BaseStorage.isVip()) {
            // 检测模型是否已经下载
            if (!File("${ModelDownloader.getDir()}xiaoche.obj").exists()) {
                ModelDownloader.download(getString(R.string.assets_base_url) + "model/xiaoche.zip", { }, { })
            }
        } else {
            // 检测模型是否已经下载
            if (!File("${ModelDownloader.getDir()}xiaoche.obj").exists()) {
                ModelDownloader.download(getString(R.string.assets_base_url) + "model/xiaoche.zip", { }, { })
            }
        }
    }

    /**
     * Restores only when a saved JSON route exists: it fits the camera to it, then redraws 500 ms
     * later.
     */
    private fun restoreSavedRoutes() {
        if (!TextUtils.isEmpty(BaseStorage.getMyRouteList())) {
            val type = object : TypeToken<ArrayList<RouteModel>>() {}.type
            routeItems = Gson().fromJson(BaseStorage.getMyRouteList(), type)
            fitRouteBounds()
            Handler(Looper.getMainLooper()).postDelayed({
                // 重新绘制路线
                redrawRoutes()
            }, 500)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The single render path: clears every overlay and rebuilds from routeItems. Points without a
     * marker image become centred dots. Points with one use an inflated view whose image loads
     * asynchronously, so those markers are added when the load callback runs. The polyline sits at
     * zIndex -1, below the markers.
     */
    private fun redrawRoutes() {
        bmapView.map.clear()
        if (routeItems.isEmpty()) return
        if (TextUtils.isEmpty(routeItems[0].marker)) {
            routeItems[0].marker = defaultMarker
            routeItems[0].model = defaultModel
        }
        for ((index, model) in routeItems.withIndex()) {
            if (TextUtils.isEmpty(model.marker)) {
                val options = MarkerOptions().position(LatLng(model.lat, model.lng)).zIndex(index).anchor(0.5f, 0.5f).flat(true).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.map_marker_dot_bg)
                ).clickable(true)
                bmapView.map.addOverlay(options)
            } else {
                val markerView = LayoutInflater.from(this).inflate(R.layout.home_make_route_marker_item, null)
                val markerIv: ImageView = markerView.findViewById(R.id.markerIv)
                loadImage(this, model.marker) { res ->
                    markerIv.setImageDrawable(res)
                    val options = MarkerOptions().position(LatLng(model.lat, model.lng)).zIndex(index).anchor(0.5f, 1f).flat(true).icon(
                        BitmapDescriptorFactory.fromView(markerView)
                    ).clickable(true)
                    bmapView.map.addOverlay(options)
                }
            }
        }

        // With zero or one point, only markers are drawn.
        if (routeItems.size < 2) return
        //动态插值
        if (!routeChanged) {
            curvePoints.clear()
            // Bezier interpolation needs more than two points and the checkbox on. For example,
            // with two points checked, or three unchecked, curvePoints is a plain copy and the
            // line is straight.
            if (routeItems.size > 2 && curveCheckBox.isChecked) {
                curvePoints = BezierUtil.calculateBezierPoints(routeItems, bmapView.map)
            } else {
                for (i in routeItems) {
                    curvePoints.add(i)
                }
            }
        }
        val pointList = ArrayList<LatLng>()
        for (curve in curvePoints) {
            pointList.add(LatLng(curve.lat, curve.lng))
        }
        //如果轨迹点小于2条不添加
        if (pointList.size < 2) return
        val options = PolylineOptions().width(10).customTexture(arrowTexture).zIndex(-1)
            .points(pointList)
        bmapView.map.addOverlay(options)
    }

    private fun openPreview() {
        AppUtils.trackEventWithValue("route_preview_click", "路线预览")
        val intent = Intent(this, PreviewRouteActivity::class.java)
        RouteCache.cacheRoute(curvePoints)
        startActivity(intent)
    }

    /**
     * Fits the camera to include every route point, with 100 px padding on each side.
     */
    private fun fitRouteBounds() {
        val routePoints = ArrayList<LatLng>()
        for (model in routeItems) {
            routePoints.add(LatLng(model.lat, model.lng))
        }
        val builder = LatLngBounds.Builder()
        builder.include(routePoints)
        val bounds = builder.build()
        val update = MapStatusUpdateFactory.newLatLngBounds(bounds, 100, 100, 100, 100)
        bmapView.map.animateMapStatus(update)
    }

    /**
     * A blank keyword only shows a tip. Otherwise the search starts, and old results are cleared
     * at once so the list later shows only the new response.
     */
    private fun searchPoi() {
        if (TextUtils.isEmpty(edt_location.text.toString())) {
            AppUtils.showTip(this, getString(R.string.add_choose_input_key_word))
            return
        }
        poiSearch.searchInCity(
            PoiCitySearchOption()
                .city(city) //必填
                .keyword(edt_location.text.toString()) //必填
                .cityLimit(false).scope(2)
        )
        searchResults.clear()
        locationAdapter.notifyDataSetChanged()
    }

    /**
     * On the guide's first callback, the settings for point 0 open. addTv calls this right after
     * adding a point, so index 0 exists.
     */
    private fun showMarkerGuide() {
        o3.b_2.b(this)
            .f("make_route_click")
            .a(r3.a_2.D().g(centerView).I(R.layout.guide_view_make_route_5))
            .g(object : q3.b_2 {
                override fun a(controller: p3.b_2?) {
                    showMarkerSettings(0)
                }

                override fun b(controller: p3.b_2?) {

                }
            })
            .j()
    }

    private fun showRouteGuide() {
        o3.b_2.b(this)
            .f("make_route")
            .a(r3.a_2.D().g(iv_icon).I(R.layout.guide_view_make_route_1))
            .a(r3.a_2.D().m(addTv, r3.f_2(R.layout.guide_view_make_route_2, Gravity.TOP, 5)))
            .a(r3.a_2.D().m(previewTv, r3.f_2(R.layout.guide_view_make_route_4, Gravity.TOP, 5)))
            .j()
    }

    /**
     * index must be a valid routeItems position, normally a marker zIndex. On the first callback,
     * the edited point's is3D and showDot become the defaults for new points, then the route is
     * redrawn. The second callback removes the point, clears the saved route if none remain, and
     * redraws.
     */
    private fun showMarkerSettings(index: Int) {
        val route = routeItems[index]
        val markerSetting = MarkerSettingDialog(this, route, {
            is3D = routeItems[index].is3D
            showDot = routeItems[index].isShowDot
            redrawRoutes()
        }) {
            routeItems.removeAt(index)
            if (routeItems.isEmpty()) BaseStorage.saveMyRouteList("")
            redrawRoutes()
            AppUtils.trackEvent("route_marker_remove")
        }
        x6.b_2.b_3(this)
            .H(false)
            .j0(false)
            .f0(true)
            .r(markerSetting)
            .P()
        AppUtils.trackEvent("route_marker_click")
    }

    /**
     * Holds the activity so a broadcast can refresh its avatar. Its registration lifetime matches
     * setData to onDestroy.
     */
    class ActivityReceiver(val activity: MakeRouteActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            activity.refreshAvatar()
        }
    }

    fun refreshAvatar() {
        avatarIv.loadAvatar(BaseStorage.getAvatar(), R.drawable.base_avatar_round)
    }

    override fun onLayoutBefore() {
        super.onLayoutBefore()
        ViewUtils.setStatusBarMode(this, 0, true)
    }

    /**
     * Releases the geocoder, the place search and the shared arrow texture, and unregisters the
     * receiver that setData registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        geoCoder.destroy()
        poiSearch.destroy()
        arrowTexture.recycle()
        unregisterReceiver(updateReceiver)
    }

    override fun onPause() {
        super.onPause()
        // 保存路线
        if (routeItems.isNotEmpty()) {
            BaseStorage.saveMyRouteList(Gson().toJson(routeItems))
        }
    }

    /**
     * Uploads a route with title and description, and closes the screen only on success.
     */
    fun saveRouteWithInfo(route: String, title: String, desc: String) {
        mapViewModel.uploadRouteWithInfo(route, title, desc) {
            if (AppUtils.isSuccess(it)) {
                AppUtils.showToast(getString(R.string.make_route_save_success))
                finish()
            }
        }
    }

    /**
     * On success the route info is updated, the locally saved route is cleared so it is not
     * restored next time, and the screen closes.
     */
    fun saveRoute(title: String, desc: String) {
        mapViewModel.updateMyRouteInfo(title, desc) {
            if (AppUtils.isSuccess(it)) {
                AppUtils.showToast(getString(R.string.make_route_save_success))
                BaseStorage.saveMyRouteList("")
                finish()
            }
        }
    }
}
