/*
 * Names the two ad networks, each with its JSON string code.
 */
package com.fentavio.ads.data

import com.google.gson.annotations.SerializedName

enum class AdNetwork(val value: String) {

    /**
     * Gson matches this constant by the annotation's string, not the constant's name.
     */
    @SerializedName("0")
    FENTAVIO("0"),

    @SerializedName("1")
    GOOGLE("1");

}
