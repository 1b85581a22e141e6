/*
 * The JSON body of the SDK and session pings. generate fills every field from the device and the
 * app at the moment of the call.
 */
package com.fentavio.ads.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of the SDK and session pings. event_type is left out of session pings.
 */
public class PingParams {
    @SerializedName("app_id")
    private String appId;

    @SerializedName("event_type")
    private String eventType;

    @SerializedName("device")
    private Device device;

    @SerializedName("app")
    private App app;

    @SerializedName("sdk_version")
    private String sdkVersion;

    /**
     * Each call builds a new object. Session pings pass their own eventType.
     */
    public static PingParams generate(Context context, String appId, String eventType) {
        PingParams pingParams = new PingParams();
        pingParams.appId = appId;
        pingParams.eventType = eventType;
        // Uses the same builders as ad requests, so pings and requests describe the device and the
        // app the same way.
        pingParams.device = AdRequestGenerator.generateDevice(context);
        pingParams.app = AdRequestGenerator.generateApp(context);
        pingParams.sdkVersion = Helper.getSDKVersion();
        return pingParams;
    }
}
