/*
 * Data holders for the app's routes, models, markers and server responses. MyRouteModel is
 * Serializable, so it can go into an Intent extra; RouteModel is not. The isCheck flags are
 * mutable, default to false and carry list selection.
 */
package cn.zenlavel.footprintmap.model

import java.io.Serializable

/** 路线上的一个点 */
data class RouteModel(
    var lat: Double,
    var lng: Double,
    var country: String,
    var province: String,
    var city: String,
    var address: String,
    var marker: String,
    var remark: String,
    var is3D: Boolean,
    var model: String,
    var isShowDot: Boolean,
    var imageUrl: String
)

/** 我的路线：route 为 RouteModel 列表的 JSON */
data class MyRouteModel(val id: Int, val title: String, val route: String) : Serializable

data class ModelModel(val fileName: String, val image: String, val url: String, val isVip: Int, var isCheck: Boolean = false)

data class MarkerModel(val id: Int, val marker: String, val isSystemIcon: Boolean, var isCheck: Boolean = false)

data class BaseResp<T>(val code: Int, val msg: String?, val data: T?)
