// Stand-in for the map SDK's search results (the map server is replaced by a small data file of places).
package com.baidu.mapapi.search.core

open class SearchResult {
    @JvmField
    var error: ERRORNO = ERRORNO.NO_ERROR

    enum class ERRORNO { NO_ERROR, RESULT_NOT_FOUND, SEARCH_OPTION_ERROR }
}
