/*
 * The JSON "app" object with bundle and version, used in ad requests and pings.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

public class App {
    @SerializedName("bundle")
    private String bundle;

    @SerializedName("version")
    private String version;

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
