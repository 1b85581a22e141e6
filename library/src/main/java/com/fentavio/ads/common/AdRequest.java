package com.fentavio.ads.common;

import android.content.Context;

import com.fentavio.ads.BuildConfig;
import com.fentavio.ads.data.Helper;
import com.fentavio.ads.logging.ASLog;

import java.util.ArrayList;

/** A class for holding parameters sent in a call to load an ad. */
public final class AdRequest {

    /**
     * Error codes passed to load failure callbacks. The numbers are part of the public contract,
     * so keep them stable.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private ArrayList<String> testDevices = new ArrayList<>();

    private AdRequest() {
    }

    /**
     * Emulators always count as test devices, even with no registered IDs. Otherwise the device
     * qualifies when its generated unique ID was added through the builder.
     */
    public boolean isTestDevice(Context context) {
        return Helper.isEmulator() || testDevices.contains(Helper.generateUniqueID(context));
    }

    /**
     * The live URL names the ad unit; a test device's requests all go to the one test URL.
     */
    public String getRequestURL(Context context, String adUnitId) {
        if (isTestDevice(context)) {
            ASLog.d("This request will be sent from a test device.");
            return BuildConfig.API_TEST_URL;
        } else {
            return BuildConfig.API_URL + "ad/" + adUnitId;
        }
    }

    /** Builder for {@link AdRequest}. */
    public static class Builder {
        private ArrayList<String> testDevices = new ArrayList<>();

        /**
         * Copies the builder's list, so test devices added after build() do not change requests
         * that already exist.
         */
        public AdRequest build() {
            AdRequest adRequest = new AdRequest();
            adRequest.testDevices.addAll(testDevices);

            return adRequest;
        }

        /**
         * Duplicates and nulls are accepted. Matching uses List.contains, so duplicates do no
         * harm.
         */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }
    }
}
