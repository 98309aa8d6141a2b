/*
 * Shows RouteCache's points on a MapView built in code and passes lifecycle events to it through
 * MapObserver. points is lazy, so it snapshots the cache on first use in onCreate and keeps that
 * list for the activity's life. With at least two points it draws one textured polyline and
 * animates the camera to fit them with 100 padding per side; otherwise the map stays bare.
 */
package cn.zenlavel.footprintmap.ui.home

import android.os.Bundle
import androidx.activity.ComponentActivity
import cn.zenlavel.footprintmap.observer.MapObserver
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import helper.RouteCache

/** 路线预览：在地图上显示缓存的路线 */
open class PreviewRouteActivity : ComponentActivity() {
    lateinit var mapView: MapView
    protected val points by lazy { RouteCache.points.map { LatLng(it.lat, it.lng) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView = MapView(this)
        setContentView(mapView)
        lifecycle.addObserver(MapObserver(mapView))
        if (points.size < 2) return
        mapView.map.addOverlay(PolylineOptions().width(10).customTexture(BitmapDescriptorFactory.fromAsset("Icon_road_red_arrow.png")).points(points))
        mapView.map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(LatLngBounds.Builder().include(points).build(), 100, 100, 100, 100))
    }
}
