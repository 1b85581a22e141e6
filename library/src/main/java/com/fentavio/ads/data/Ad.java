/*
 * The ad slot part of a request. Gson writes each field under the key in its annotation.
 */
package com.fentavio.ads.data;

import com.fentavio.ads.common.AdSize;
import com.google.gson.annotations.SerializedName;

/**
 * The requested ad slot: unit, type (BANNER, INTERSTITIAL, REWARDED), format and, for banners, size.
 */
public class Ad {
    @SerializedName("unit_id")
    private String unitID;

    @SerializedName("type")
    private String type;

    @SerializedName("format")
    private String format;

    /**
     * Written by Gson as a nested object taken from AdSize's fields.
     */
    @SerializedName("size")
    private AdSize size;

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSize(AdSize size) {
        this.size = size;
    }
}
