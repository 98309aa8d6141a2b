/*
 * Forwards resume, pause and destroy of whatever lifecycle it observes to its MapView and ignores
 * the other events, so it should be registered once per map or each call repeats.
 */
package cn.zenlavel.footprintmap.observer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.baidu.mapapi.map.MapView

/** 把页面生命周期传给地图 */
class MapObserver(private val mapView: MapView) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> mapView.onResume()
            Lifecycle.Event.ON_PAUSE -> mapView.onPause()
            Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
            else -> {}
        }
    }
}
