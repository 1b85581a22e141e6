package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a session ping; conf is null when the server sends none.
 */
public class SessionInitResponse {
    @SerializedName("conf")
    private Conf conf;

    /**
     * Callers must check for null before reading any setting from it.
     */
    public Conf getConf() {
        return conf;
    }
}
