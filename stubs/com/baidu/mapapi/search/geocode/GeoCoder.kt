// Stand-in for the map SDK's reverse geocoding: the nearest place of the data file.
package com.baidu.mapapi.search.geocode

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.Places
import com.baidu.mapapi.search.core.SearchResult

class GeoCoder private constructor() {
    private var listener: OnGetGeoCoderResultListener? = null
    private var destroyed = false

    companion object {
        fun newInstance() = GeoCoder()
    }

    fun setOnGetGeoCodeResultListener(listener: OnGetGeoCoderResultListener) { this.listener = listener }

    /**
     * Answers with the nearest place of the data file however far off, and a fixed country name,
     * where the SDK asks its server.
     */
    fun reverseGeoCode(option: ReverseGeoCodeOption): Boolean {
        val result = ReverseGeoCodeResult()
        val place = option.location?.let { Places.nearest(it) }
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND
        } else {
            result.address = place.name
            result.addressDetail = AddressComponent("中国", place.province, place.city)
        }
        Places.answer { if (!destroyed) listener?.onGetReverseGeoCodeResult(result) }
        return true
    }

    fun destroy() { destroyed = true }
}

interface OnGetGeoCoderResultListener {
    fun onGetGeoCodeResult(result: GeoCodeResult?)
    fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?)
}

class ReverseGeoCodeOption {
    var location: LatLng? = null
        private set

    fun location(location: LatLng) = apply { this.location = location }
}

class GeoCodeResult : SearchResult()

class AddressComponent(
    @JvmField var countryName: String = "",
    @JvmField var province: String = "",
    @JvmField var city: String = ""
)

class ReverseGeoCodeResult : SearchResult() {
    var address = ""
    var addressDetail = AddressComponent()
}
