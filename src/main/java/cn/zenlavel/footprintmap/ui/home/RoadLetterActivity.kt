/*
 * Adds a marker at the first cached point and moves it to the next point every 100 ms on the main
 * thread, looping back to the start. The same two-point check as the parent means nothing is
 * posted for short routes. onDestroy removes every pending post, which ends the loop.
 */
package cn.zenlavel.footprintmap.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.zenlavel.footprintmap.R
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions

/** 路书：一个标记沿缓存的路线移动 */
class RoadLetterActivity : PreviewRouteActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private var step = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (points.size < 2) return
        val marker = mapView.map.addOverlay(
            MarkerOptions().position(points[0]).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_default))
        ) as Marker
        handler.post(object : Runnable {
            override fun run() {
                // With 3 points step runs 1, 2, 0, 1 and so on, and the first run moves the marker
                // at once.
                step = (step + 1) % points.size
                marker.position = points[step]
                handler.postDelayed(this, 100)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
