/*
 * Static readers of device, app and environment facts, used to fill ad requests and pings. Each
 * call reads afresh from Build, system services, resources or the package manager. Only
 * generateUniqueID keeps state, and it does so in the SDK's shared preferences. The advertising ID
 * is read from what GpsHelper has stored, never fetched here.
 */
package com.fentavio.ads.data;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentavio.ads.BuildConfig;
import com.fentavio.ads.gps.GpsHelper;
import com.fentavio.ads.util.SharedPreferencesHelper;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Reads what an ad request and a ping tell of the device and the app.
 */
public class Helper {
    /**
     * The preference key under which the unique ID is kept.
     */
    private static final String SHARED_PREF_UNIQUE_ID = "UNIQUE_ID";

    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static boolean isEmulator() {
        // Treats the device as an emulator if any of these Build strings matches a known emulator
        // pattern.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
    }

    /**
     * A random ID made on first use and kept in the SDK's preferences, so it stays the same for
     * as long as the app is installed. Test devices are registered by this ID.
     */
    public static String generateUniqueID(Context context) {
        SharedPreferences sharedPref = SharedPreferencesHelper.getSharedPreferences(context);
        String uniqueID = sharedPref.getString(SHARED_PREF_UNIQUE_ID, null);
        if (uniqueID == null) {
            // A 36-character UUID loses its four hyphens and becomes 32 uppercase hexadecimal
            // characters.
            uniqueID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            // apply updates the in-memory preferences at once, so later reads in this process see
            // the ID before it reaches disk.
            sharedPref.edit().putString(SHARED_PREF_UNIQUE_ID, uniqueID).apply();
        }
        return uniqueID;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getHardwareVersion() {
        return Build.HARDWARE;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * NONE without a connected network, else the network's type name (WIFI, MOBILE, ...).
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing, the result is NONE, just as it is with no active network.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "NONE";
        } else {
            return networkInfo.getTypeName();
        }
    }

    public static String getBatteryState(Context context) {
        Intent battery = getBatteryStatus(context);
        // With no sticky intent or no status extra, the value becomes -1, which falls to UNKNOWN.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "CHARGING";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "FULL";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            // Both discharging and not charging are reported as UNPLUGGED.
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "UNPLUGGED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * From 0 to 1, or -1 when the battery level is not known.
     */
    public static float getBatteryLevel(Context context) {
        Intent battery = getBatteryStatus(context);
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 45 with scale 100 gives 0.45. The check on scale rules out dividing
        // by zero.
        return level < 0 || scale <= 0 ? -1 : level / (float) scale;
    }

    private static Intent getBatteryStatus(Context context) {
        // The battery broadcast is sticky: a null receiver just returns its latest intent.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static String getLocale(Context context) {
        return getCurrentLocale(context).toString();
    }

    public static String getLanguage(Context context) {
        return getCurrentLocale(context).getLanguage();
    }

    private static Locale getCurrentLocale(Context context) {
        // The primary locale of the current configuration.
        return context.getResources().getConfiguration().locale;
    }

    public static long getStorageBytesAvailable() {
        // Counts the bytes available to the app on the data partition.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value other than landscape, including undefined, is reported as PORTRAIT.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT";
    }

    public static String getAdvertisingID(Context context) {
        // Never blocks, and returns an empty string until GpsHelper has stored an ID.
        return GpsHelper.getAdvertisingId(context);
    }

    public static String getAppBundle(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's version name, or null when the package manager does not know the app.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 ask for no extra package details.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The newest last known location of the enabled providers. Null when the app holds no location
     * permission or no provider knows one; the SDK never asks for a new fix.
     */
    public static Location getLocation(Context context) {
        // Either the fine or the coarse permission is enough to continue.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        // Only enabled providers are checked. The newest is the one with the largest fix time, in
        // milliseconds.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        return latest;
    }

    /**
     * The network's country code, else the locale's country.
     */
    public static String getCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            // A missing network country falls back to the locale's country, which may itself be
            // empty, giving an empty result.
            country = getCurrentLocale(context).getCountry();
        }
        // Uppercased with Locale.US so that the device's locale cannot change the case mapping.
        return country.toUpperCase(Locale.US);
    }
}
