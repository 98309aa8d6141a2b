// Stand-in for the map SDK's place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    /**
     * Final here, unlike the SDK's settable fields.
     */
    public final String name;
    public final String province;
    public final String city;
    public final LatLng location;

    public PoiInfo(String name, String province, String city, LatLng location) {
        this.name = name;
        this.province = province;
        this.city = city;
        this.location = location;
    }
}
