/*
 * Holds server-side settings that Gson reads from the conf object of a session-initialize reply;
 * it has getters only, and any key missing from the JSON leaves its int at 0.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

public class Conf {
    @SerializedName("banner_refresh_interval")
    private int bannerRefreshInterval;

    @SerializedName("video_default_skip_time")
    private int videoDefaultSkipTime;

    @SerializedName("video_default_reward_time")
    private int videoDefaultRewardTime;

    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public int getVideoDefaultSkipTime() {
        return videoDefaultSkipTime;
    }

    public int getVideoDefaultRewardTime() {
        return videoDefaultRewardTime;
    }
}
