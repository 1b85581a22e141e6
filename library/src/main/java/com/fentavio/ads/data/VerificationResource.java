/*
 * Gson model of one verification resource, read-only after construction: a URL, a vendor key and a
 * params string, each stored as given; Video keeps a list of these.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerificationResource implements Serializable
{
    @SerializedName("url")
    private String url;

    /**
     * The JSON key is vendor_key, so the annotation, not the field name, drives parsing.
     */
    @SerializedName("vendor_key")
    private String key;

    @SerializedName("params")
    private String params;

    public VerificationResource(String url, String key, String params)
    {
        this.url = url;
        this.key = key;
        this.params = params;
    }

    public String getUrl()
    {
        return url;
    }

    public String getKey()
    {
        return key;
    }

    public String getParams()
    {
        return params;
    }
}
