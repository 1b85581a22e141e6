package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

/**
 * Banner creative from the ad response. Its fields stay null when the server leaves them out.
 */
public class HTML {
    @SerializedName("markup")
    private String markup;

    @SerializedName("click_url")
    private String clickURL;

    @SerializedName("impression_url")
    private String impressionURL;

    public String getMarkup() {
        return markup;
    }

    public String getClickURL() {
        return clickURL;
    }

    public String getImpressionURL() {
        return impressionURL;
    }
}
