/*
 * Assembles an ad request body from four parts built by the generators below, plus the SDK
 * version. generateAd maps the numeric ad type onto type, format and size. The device, app and geo
 * builders are public, take only a Context and read their values from Helper.
 */
package com.fentavio.ads.data;

import android.content.Context;
import android.location.Location;

import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.AdSize;

public class AdRequestGenerator {
    /**
     * adRequest and adSize are part of the call's form; the full-screen ads pass a null size, and
     * the body reads neither yet.
     */
    public static ASAdRequest generateAdRequest(Context context, String placementID, int adType,
                                                AdRequest adRequest, AdSize adSize) {
        ASAdRequest request = new ASAdRequest();

        request.setAd(generateAd(placementID, adType));
        request.setDevice(generateDevice(context));
        request.setApp(generateApp(context));
        request.setGeo(generateGEO(context));
        request.setSdkVersion(Helper.getSDKVersion());
        return request;
    }

    private static Ad generateAd(String placementID, int adType) {
        Ad ad = new Ad();
        ad.setUnitID(placementID);
        // Type mapping: 0 is a banner with HTML format and the fixed 320x50 BANNER size, 1 an
        // interstitial, 2 a rewarded video. Any other number leaves type, format and size unset,
        // while the unit id is still filled in.
        if(adType == 0) {
            ad.setType("BANNER");
            ad.setFormat("HTML");
            ad.setSize(AdSize.BANNER);
        } else if(adType == 1) {
            ad.setType("INTERSTITIAL");
            ad.setFormat("");
        } else if(adType == 2) {
            ad.setType("REWARDED");
            ad.setFormat("VIDEO");
        }
        return ad;
    }

    public static Device generateDevice(Context context) {
        Device device = new Device();
        device.setMake(Helper.getDeviceName());
        device.setModel(Helper.getModelName());
        device.setHardwareVersion(Helper.getHardwareVersion());
        device.setConnectionType(Helper.getConnectionType(context));
        device.setBatteryState(Helper.getBatteryState(context));
        device.setBatteryLevel(Helper.getBatteryLevel(context));
        device.setLocale(Helper.getLocale(context));
        device.setLanguage(Helper.getLanguage(context));
        device.setStorageBytesAvailable(Helper.getStorageBytesAvailable());
        device.setTimezone(Helper.getTimeZone());
        device.setWidth(Helper.getDeviceWidth(context));
        device.setHeight(Helper.getDeviceHeight(context));
        device.setOrientation(Helper.getOrientation(context));
        device.setOs(generateOS());
        // Two identifiers go out. unique_id comes from Helper.generateUniqueID, the same value
        // AdRequest compares with registered test devices, and id comes from
        // Helper.getAdvertisingID.
        device.setUniqueID(Helper.generateUniqueID(context));
        device.setId(Helper.getAdvertisingID(context));
        return device;
    }

    private static OS generateOS() {
        OS os = new OS();
        os.setName("ANDROID");
        os.setVersion(Helper.getOSVersion());
        return os;
    }

    public static App generateApp(Context context) {
        App app = new App();
        app.setBundle(Helper.getAppBundle(context));
        app.setVersion(Helper.getAppVersion(context));
        return app;
    }

    public static GEO generateGEO(Context context) {
        Helper.getLocation(context);

        GEO geo = new GEO();
        geo.setCountry(Helper.getCountry(context));

        Location location = Helper.getLocation(context);
        // Without a location, both coordinates are sent as 0.0, so the server cannot tell a
        // missing fix from latitude 0, longitude 0. The country is set either way.
        if (location != null) {
            geo.setLat(location.getLatitude());
            geo.setLon(location.getLongitude());
        } else {
            geo.setLat(0.0d);
            geo.setLon(0.0d);
        }

        return geo;
    }
}
