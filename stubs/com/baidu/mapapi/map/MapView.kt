// Stand-in for the map SDK's map view and map (the SDK is not served by any registry here; a renderer is
// not rebuilt). The map keeps its status and its overlays, tells its listeners, and draws nothing.
// performMarkerClick and moveCenter let a test or a try act as the user does on a real map.
package com.baidu.mapapi.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = BaiduMap()
    var state = "created"
        private set

    /**
     * Does nothing here, as showScaleControl below does, while the SDK's map view shows or hides
     * its zoom buttons and its scale bar.
     */
    fun showZoomControls(show: Boolean) {}

    fun showScaleControl(show: Boolean) {}

    fun onResume() { state = "resumed" }

    fun onPause() { state = "paused" }

    fun onDestroy() {
        state = "destroyed"
        map.clear()
    }
}

class BaiduMap {
    var mapStatus = MapStatus(null, null)
        private set
    val overlays = ArrayList<Overlay>()
    private var statusListener: OnMapStatusChangeListener? = null
    private var markerListener: OnMarkerClickListener? = null

    interface OnMapStatusChangeListener {
        fun onMapStatusChangeStart(status: MapStatus?)
        fun onMapStatusChangeStart(status: MapStatus?, reason: Int)
        fun onMapStatusChange(status: MapStatus?)
        fun onMapStatusChangeFinish(status: MapStatus?)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun setOnMapStatusChangeListener(listener: OnMapStatusChangeListener) { statusListener = listener }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) { markerListener = listener }

    fun setMapStatus(update: MapStatusUpdate) = apply(update, 3)

    /**
     * Applies the new status at once, exactly as setMapStatus does, with no animation, unlike the
     * SDK.
     */
    fun animateMapStatus(update: MapStatusUpdate) = apply(update, 3)

    private fun apply(update: MapStatusUpdate, reason: Int) {
        statusListener?.onMapStatusChangeStart(mapStatus)
        statusListener?.onMapStatusChangeStart(mapStatus, reason)
        mapStatus = update.next(mapStatus)
        statusListener?.onMapStatusChange(mapStatus)
        statusListener?.onMapStatusChangeFinish(mapStatus)
    }

    fun addOverlay(options: OverlayOptions): Overlay = options.create().also { overlays.add(it) }

    fun clear() = overlays.clear()

    /** The user drags the map so that its centre is [target]. */
    fun moveCenter(target: LatLng) {
        apply(MapStatusUpdate { MapStatus(target, it.zoom) }, 1)
    }

    /** The user taps [marker]. */
    fun performMarkerClick(marker: Marker) = markerListener?.onMarkerClick(marker) ?: false
}

class MapStatus internal constructor(private val t: LatLng?, private val z: Float?) {
    val target: LatLng get() = t ?: LatLng(39.915, 116.404)
    val zoom: Float get() = z ?: 12f

    class Builder {
        private var target: LatLng? = null
        private var zoom: Float? = null

        fun target(target: LatLng) = apply { this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun build() = MapStatus(target, zoom)
    }

    internal fun over(current: MapStatus) = MapStatus(t ?: current.target, z ?: current.zoom)
}

class MapStatusUpdate internal constructor(internal val next: (MapStatus) -> MapStatus)

object MapStatusUpdateFactory {
    fun newMapStatus(status: MapStatus) = MapStatusUpdate { status.over(it) }

    /**
     * Keeps the current zoom and ignores the four paddings, while the SDK picks a status that fits
     * the bounds inside them.
     */
    fun newLatLngBounds(bounds: LatLngBounds, left: Int, top: Int, right: Int, bottom: Int) =
        MapStatusUpdate { MapStatus(bounds.center, it.zoom) }
}

class BitmapDescriptor internal constructor(val source: Any) {
    var recycled = false
        private set

    fun recycle() { recycled = true }
}

object BitmapDescriptorFactory {
    fun fromAsset(name: String) = BitmapDescriptor(name)

    fun fromResource(id: Int) = BitmapDescriptor(id)

    fun fromView(view: View) = BitmapDescriptor(view)
}

open class Overlay(val zIndex: Int)

class Marker(var position: LatLng, zIndex: Int, val icon: BitmapDescriptor?) : Overlay(zIndex)

class Polyline(val points: List<LatLng>, zIndex: Int, val texture: BitmapDescriptor?) : Overlay(zIndex)

abstract class OverlayOptions {
    protected var zIndex = 0

    internal abstract fun create(): Overlay
}

class MarkerOptions : OverlayOptions() {
    private var position = LatLng(0.0, 0.0)
    private var icon: BitmapDescriptor? = null

    fun position(position: LatLng) = apply { this.position = position }

    fun zIndex(zIndex: Int) = apply { this.zIndex = zIndex }

    /**
     * Ignored here, as are flat and clickable below, while the SDK's marker options keep these
     * settings for the marker.
     */
    fun anchor(x: Float, y: Float) = this

    fun flat(flat: Boolean) = this

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    fun clickable(clickable: Boolean) = this

    override fun create() = Marker(position, zIndex, icon)
}

class PolylineOptions : OverlayOptions() {
    private var points: List<LatLng> = emptyList()
    private var texture: BitmapDescriptor? = null

    /**
     * The width is ignored here, while the SDK draws the line this wide.
     */
    fun width(width: Int) = this

    fun customTexture(texture: BitmapDescriptor) = apply { this.texture = texture }

    fun zIndex(zIndex: Int) = apply { this.zIndex = zIndex }

    fun points(points: List<LatLng>) = apply { this.points = ArrayList(points) }

    override fun create() = Polyline(points, zIndex, texture)
}
