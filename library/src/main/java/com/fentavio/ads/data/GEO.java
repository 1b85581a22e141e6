/*
 * The JSON "geo" object of an ad request: a country code plus a latitude and a longitude.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

public class GEO {
    @SerializedName("country")
    private String country;

    /**
     * lat and lon are primitives, so they default to 0.0 when unset and are always written.
     */
    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
