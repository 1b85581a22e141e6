/*
 * The JSON "os" object: the name and version of the operating system.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

public class OS {
    @SerializedName("name")
    private String name;

    @SerializedName("version")
    private String version;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
