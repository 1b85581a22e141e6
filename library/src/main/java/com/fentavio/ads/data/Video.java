package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a video ad; every field is read-only after parsing and stays at its Java default
 * when the JSON omits it.
 * Serializable so it can travel in an Intent or Bundle. VideoTracking must also be Serializable,
 * or serialization fails at runtime.
 */
public class Video implements Serializable
{
    @SerializedName("duration")
    private float duration;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("media_url")
    private String mediaURL;

    @SerializedName("endcard_markup")
    private String endcardMarkup;

    @SerializedName("click_url")
    private String clickURL;

    @SerializedName("impression_url")
    private String impressionURL;

    @SerializedName("tracking")
    private VideoTracking tracking;

    /**
     * Whole units as sent by the server; 0 when the key is absent.
     * Stays 0 when absent. Conf's video_default_skip_time is the separate server default.
     */
    @SerializedName("video_skip_time")
    private int skipTime;

    /**
     * Starts empty so callers can iterate without a null check when the JSON has no such key, but
     * an explicit JSON null still replaces it with null.
     */
    @SerializedName("verification_resources")
    private ArrayList<VerificationResource> verificationResources = new ArrayList<>();

    @SerializedName("custom")
    private CustomEvents customEvents;

    public float getDuration()
    {
        return duration;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public String getMediaURL()
    {
        return mediaURL;
    }

    public String getEndcardMarkup()
    {
        return endcardMarkup;
    }

    public String getClickURL()
    {
        return clickURL;
    }

    public String getImpressionURL()
    {
        return impressionURL;
    }

    public VideoTracking getTracking()
    {
        return tracking;
    }

    public int getSkipTime()
    {
        return skipTime;
    }

    /**
     * Returns the live list, so changes by a caller are seen by this object.
     */
    public ArrayList<VerificationResource> getVerificationResources()
    {
        return verificationResources;
    }

    public CustomEvents getCustomEvents() {
        return customEvents;
    }
}
