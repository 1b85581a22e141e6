package com.fentavio.ads.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Banner creative from the ad response. Its fields stay null when the server leaves them out.
 * All fields are nullable and default to null; Gson fills them from JSON keys, so any key missing
 * from the payload stays null.
 */
class HTML : Serializable {

    @SerializedName("markup")
    val markup: String? = null

    @SerializedName("format")
    val format: String? = null

    @SerializedName("click_url")
    val clickURL: String? = null

    @SerializedName("impression_url")
    val impressionURL: String? = null

    @SerializedName("custom")
    val customEvents: CustomEvents? = null

}
