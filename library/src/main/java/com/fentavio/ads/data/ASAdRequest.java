/*
 * The JSON body of an ad request. Gson writes each field under its SerializedName key, the setters
 * fill the fields in, and any field left unset stays null.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of an ad request, built by AdRequestGenerator.
 */
public class ASAdRequest {
    @SerializedName("ad")
    private Ad ad;

    @SerializedName("device")
    private Device device;

    @SerializedName("app")
    private App app;

    @SerializedName("geo")
    private GEO geo;

    /**
     * A plain string, filled in from Helper.getSDKVersion.
     */
    @SerializedName("sdk_version")
    private String sdkVersion;

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public void setGeo(GEO geo) {
        this.geo = geo;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
