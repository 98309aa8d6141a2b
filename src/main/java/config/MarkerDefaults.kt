/*
 * The marker is an android.resource URI that openUri can resolve.
 */
package config

/** 默认标记与默认3D模型 */
object MarkerDefaults {
    fun getDefaultMarker() = "android.resource://cn.zenlavel.footprintmap/drawable/map_marker_default"

    fun getDefaultModel() = "xiaoche.obj"
}
