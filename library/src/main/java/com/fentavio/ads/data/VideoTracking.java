/*
 * Gson model of a video ad's four progress tracking URLs (first quartile, midpoint, third quartile
 * and completion); Video holds it under tracking, and any key the JSON omits stays null.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoTracking implements Serializable
{
    @SerializedName("first_quartile")
    private String firstQuartile;

    @SerializedName("midpoint")
    private String midPoint;

    @SerializedName("third_quartile")
    private String thirdQuartile;

    @SerializedName("complete")
    private String complete;

    public String getFirstQuartile()
    {
        return firstQuartile;
    }

    public String getMidPoint()
    {
        return midPoint;
    }

    public String getThirdQuartile()
    {
        return thirdQuartile;
    }

    public String getComplete()
    {
        return complete;
    }
}
