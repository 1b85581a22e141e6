package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

/**
 * The ad server's answer: an HTML ad, a video ad, or neither.
 */
public class ASAdResponse {
    @SerializedName("html")
    private HTML html;

    @SerializedName("video")
    private Video video;

    /**
     * Null when the JSON has no "html" key. Both getters may return null.
     */
    public HTML getHtml() {
        return html;
    }

    public Video getVideo() {
        return video;
    }
}
