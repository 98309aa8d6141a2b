package helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.zenlavel.footprintmap.App
import cn.zenlavel.footprintmap.R
import cn.zenlavel.footprintmap.model.RouteModel
import com.baidu.mapapi.map.BaiduMap
import common.AppUtils
import common.runInBackground
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

/** 贝塞尔曲线：每段用一条向一侧弯曲的二次贝塞尔弧连接 */
object BezierUtil {
    private const val SAMPLES = 20

    fun calculateBezierPoints(points: List<RouteModel>, map: BaiduMap): ArrayList<RouteModel> {
        // points must be non-empty, and a single point comes back alone. Each segment adds 20
        // samples ending exactly at b, so n points give 1 + 20(n − 1), for example 41 for 3.
        val curve = arrayListOf(points[0])
        for (i in 0 until points.size - 1) {
            val a = points[i]
            val b = points[i + 1]
            // control point: the segment's midpoint moved sideways by a fifth of the segment
            val cLat = (a.lat + b.lat) / 2 - (b.lng - a.lng) * 0.2
            // For example, a = (0, 0) and b = (0, 1) as (lat, lng) put the control point at (−0.2,
            // 0.5).
            val cLng = (a.lng + b.lng) / 2 + (b.lat - a.lat) * 0.2
            for (s in 1..SAMPLES) {
                val t = s.toDouble() / SAMPLES
                val u = 1 - t
                // copy keeps b's address and other fields, so every sample in a segment carries
                // its end point's data.
                curve.add(b.copy(lat = u * u * a.lat + 2 * u * t * cLat + t * t * b.lat, lng = u * u * a.lng + 2 * u * t * cLng + t * t * b.lng))
            }
        }
        return curve
    }
}

/** 缓存最近一次的路线点，供预览和路书页使用 */
object RouteCache {
    var points: List<RouteModel> = emptyList()
        private set

    fun cacheRoute(route: List<RouteModel>) {
        // A fresh ArrayList, so later changes to the caller's list leave the cache as it was.
        points = ArrayList(route)
    }
}

/** 调起地图应用导航：起点、终点和途经点 */
class RouteNavigator {
    fun navigate(activity: Activity, points: List<RouteModel>, callback: (Boolean) -> Unit) {
        fun place(p: RouteModel) = Uri.encode("latlng:${p.lat},${p.lng}|name:${p.address}")
        // subList(1, size − 1) takes the points between the ends: two points give no waypoints
        // parameter, and a single point makes subList throw.
        val waypoints = points.subList(1, points.size - 1).joinToString("|") { "${it.lat},${it.lng}" }
        val uri = "baidumap://map/direction?origin=${place(points.first())}&destination=${place(points.last())}" +
            (if (waypoints.isEmpty()) "" else "&waypoints=${Uri.encode(waypoints)}") +
            "&coord_type=bd09ll&mode=driving&src=${activity.packageName}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        val found = intent.resolveActivity(activity.packageManager) != null
        if (found) activity.startActivity(intent) else AppUtils.showToast(activity.getString(R.string.make_route_no_map_app))
        callback(found)
    }
}

/** 3D模型的下载与存放目录 */
object ModelDownloader {
    fun getDir() = File(App.context.filesDir, "models").path + "/"

    /** 下载 zip 并解压到模型目录，在主线程回调 */
    fun download(url: String, success: () -> Unit, fail: () -> Unit) {
        runInBackground({
            try {
                File(getDir()).mkdirs()
                // Entries are written flat under their base names, so zip folders collapse and
                // same-named files overwrite each other.
                ZipInputStream(URL(url).openStream()).use { zip ->
                    generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                        File(getDir(), File(entry.name).name).outputStream().use { zip.copyTo(it) }
                    }
                }
                true
            } catch (e: Exception) {
                AppUtils.trackEventWithValue("model_download_fail", "$url $e")
                false
            }
        }) { if (it) success() else fail() }
    }
}
