// Stand-in for the map SDK's place search: keyword match over the places of the data file.
package com.baidu.mapapi.search.poi

import com.baidu.mapapi.search.core.Places
import com.baidu.mapapi.search.core.SearchResult

class PoiSearch private constructor() {
    private var listener: OnGetPoiSearchResultListener? = null
    private var destroyed = false

    companion object {
        fun newInstance() = PoiSearch()
    }

    fun setOnGetPoiSearchResultListener(listener: OnGetPoiSearchResultListener) { this.listener = listener }

    /**
     * Matches names containing the keyword among the data file's places, where the SDK asks its
     * server.
     */
    fun searchInCity(option: PoiCitySearchOption): Boolean {
        val found = Places.all.filter {
            it.name.contains(option.keyword) && (!option.cityLimit || it.city == option.city)
        }.map { PoiInfo(it.name, it.province, it.city, it.location) }
        val result = PoiResult(if (found.isEmpty()) null else found)
        if (found.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND
        Places.answer { if (!destroyed) listener?.onGetPoiResult(result) }
        return true
    }

    fun destroy() { destroyed = true }
}

class PoiCitySearchOption {
    var city = ""
        private set
    var keyword = ""
        private set
    var cityLimit = true
        private set

    fun city(city: String) = apply { this.city = city }

    fun keyword(keyword: String) = apply { this.keyword = keyword }

    fun cityLimit(cityLimit: Boolean) = apply { this.cityLimit = cityLimit }

    /**
     * Ignored here, while the SDK uses the scope to choose basic or detailed place info.
     */
    fun scope(scope: Int) = this
}

interface OnGetPoiSearchResultListener {
    fun onGetPoiResult(poiResult: PoiResult)
    fun onGetPoiDetailResult(result: PoiDetailResult)
    fun onGetPoiIndoorResult(result: PoiIndoorResult)
    fun onGetPoiDetailResult(result: PoiDetailSearchResult)
}

class PoiDetailResult : SearchResult()

class PoiDetailSearchResult : SearchResult()

class PoiIndoorResult : SearchResult()
