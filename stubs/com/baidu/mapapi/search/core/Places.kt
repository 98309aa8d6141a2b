// Stand-in for the map server's place data: the places in places.tsv (name, province, city, lat, lng),
// answered on the main thread as the SDK does.
package com.baidu.mapapi.search.core

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng

class Place(val name: String, val province: String, val city: String, val location: LatLng)

object Places {
    val all: List<Place> by lazy {
        javaClass.getResourceAsStream("/com/baidu/mapapi/search/places.tsv")!!.bufferedReader(Charsets.UTF_8).readLines()
            .filter { it.isNotBlank() }
            .map { it.split('\t') }
            .map { Place(it[0], it[1], it[2], LatLng(it[3].toDouble(), it[4].toDouble())) }
    }

    fun nearest(location: LatLng) = all.minByOrNull {
        val dLat = it.location.latitude - location.latitude
        val dLng = it.location.longitude - location.longitude
        dLat * dLat + dLng * dLng
    }

    fun answer(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
