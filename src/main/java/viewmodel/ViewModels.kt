/*
 * Thin view models that forward requests to Api.call. loadDefaults also stores the
 * customMarkerConfig entry before passing the reply on.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import cn.zenlavel.footprintmap.model.BaseResp
import cn.zenlavel.footprintmap.model.ModelModel
import cn.zenlavel.footprintmap.storage.BaseStorage
import common.AppUtils
import repository.Api

class RouteViewModel : ViewModel() {
    fun fetchModelList(callback: (BaseResp<List<ModelModel>>) -> Unit) =
        Api.call("model/list", Api.listOf(ModelModel::class.java), null, callback)

    /** 加载用户默认配置，保存自定义标记配置 */
    fun loadDefaults(callback: (BaseResp<Map<String, Any?>>) -> Unit) =
        Api.call<Map<String, Any?>>("user/defaults", Map::class.java, null) {
            // Runs only on success, so a failed reply leaves the stored config untouched. A
            // missing or null entry stores "". A nested value is stored as its toString form, not
            // as JSON.
            if (AppUtils.isSuccess(it)) BaseStorage.setCustomMarkerConfig(it.data?.get("customMarkerConfig")?.toString().orEmpty())
            // The callback gets every reply, successful or not.
            callback(it)
        }
}

class MapViewModel : ViewModel() {
    /**
     * All four body values are strings, so route must already be serialised text.
     */
    fun uploadRouteWithInfo(route: String, title: String, desc: String, callback: (BaseResp<Any?>) -> Unit) =
        Api.call("route/upload", Any::class.java, Api.json("route" to route, "title" to title, "desc" to desc), callback)

    /**
     * The body carries only title and desc, with no route identifier.
     */
    fun updateMyRouteInfo(title: String, desc: String, callback: (BaseResp<Any?>) -> Unit) =
        Api.call("route/update", Any::class.java, Api.json("title" to title, "desc" to desc), callback)
}
