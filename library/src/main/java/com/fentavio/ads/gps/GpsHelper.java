package com.fentavio.ads.gps;

import android.content.Context;

import com.fentavio.ads.logging.ASLog;
import com.fentavio.ads.util.SharedPreferencesHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising ID from Play Services and keeps it in the SDK's preferences.
 */
public class GpsHelper {
    /**
     * Class name looked up by reflection in isPlayServicesAvailable; it must match the
     * AdvertisingIdClient imported above.
     */
    private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final String SHARED_PREF_ADVERTISING_ID = "ADVERTISING_ID";
    private static final String SHARED_PREF_LIMIT_AD_TRACKING = "LIMIT_AD_TRACKING";

    public static class AdvertisingInfo {
        public final String advertisingId;
        /**
         * limitAdTracking as Play Services reported it at fetch time.
         */
        public final boolean limitAdTracking;

        AdvertisingInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }
    }

    /**
     * Whether the app ships Play Services' advertising-ID client.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        try {
            // Only shows the class is on the classpath, not that Play Services works on the
            // device.
            Class.forName(ADVERTISING_ID_CLIENT);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Blocks while Play Services answers, so it must not run on the main thread. Null on failure.
     */
    public static AdvertisingInfo fetchAdvertisingInfoSync(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new AdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            ASLog.w("Failed to read the advertising ID: " + e.getMessage());
            return null;
        }
    }

    /**
     * The stored advertising ID, or an empty string while none is stored.
     */
    public static String getAdvertisingId(Context context) {
        // Returns an empty string rather than null, so callers never receive null from here.
        return SharedPreferencesHelper.getSharedPreferences(context).getString(SHARED_PREF_ADVERTISING_ID, "");
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        // apply writes in the background, while the in-memory value is visible to readers at once.
        SharedPreferencesHelper.getSharedPreferences(context).edit()
                .putString(SHARED_PREF_ADVERTISING_ID, advertisingId).apply();
    }

    public static void setLimitAdTrackingEnabled(Context context, boolean limitAdTracking) {
        SharedPreferencesHelper.getSharedPreferences(context).edit()
                .putBoolean(SHARED_PREF_LIMIT_AD_TRACKING, limitAdTracking).apply();
    }
}
