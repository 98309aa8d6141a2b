/*
 * Keeps string and boolean values under fixed keys in one private SharedPreferences file, looked
 * up through App.context on every access, so it cannot be used before App.onCreate. String reads
 * never yield null, because a missing key falls back to an empty string. Writes use apply, which
 * returns before the data reaches disk.
 */
package cn.zenlavel.footprintmap.storage

import android.content.Context
import cn.zenlavel.footprintmap.App

/** 本地存储 */
object BaseStorage {
    private val prefs
        get() = App.context.getSharedPreferences("base_storage", Context.MODE_PRIVATE)

    private fun get(key: String) = prefs.getString(key, "").orEmpty()

    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getAvatar() = get("avatar")

    fun getToken() = get("token")

    fun isVip() = prefs.getBoolean("vip", false)

    fun getMyRouteList() = get("my_route_list")

    fun saveMyRouteList(json: String) = put("my_route_list", json)

    fun getModelList() = get("model_list")

    fun saveModelList(json: String) = put("model_list", json)

    fun getCustomMarkerConfig() = get("custom_marker_config")

    fun setCustomMarkerConfig(config: String) = put("custom_marker_config", config)

    fun getMyMarkerList() = get("my_marker_list")

    fun setMyMarkerList(json: String) = put("my_marker_list", json)
}
