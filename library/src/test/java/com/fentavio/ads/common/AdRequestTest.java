/*
 * Checks AdRequest and the request bodies it leads to. It covers how isTestDevice and
 * getRequestURL pick the test or live URL and the JSON body sent for interstitial and rewarded
 * loads. That body is checked with and without a known location. The file also checks banner pixel
 * sizes under two display densities and how Gson reads and writes AdNetwork codes.
 */
package com.fentavio.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.fentavio.ads.BuildConfig;
import com.fentavio.ads.MockAdServer;
import com.fentavio.ads.data.AdNetwork;
import com.fentavio.ads.data.Helper;
import com.fentavio.ads.interstitial.InterstitialAd;
import com.fentavio.ads.reward.RewardedVideoAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    @Rule
    public final MockAdServer adServer = new MockAdServer();

    /**
     * An Application rather than a plain Context, since its shadow is used to grant the location
     * permission.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void testDevicesGetTheTestUrlAndOtherDevicesTheLiveUrlOfTheirUnit() {
        // Listing this device's own unique ID makes it a test device, whose URL is API_URL +
        // "test/request" with no unit ID in it.
        AdRequest testDevice = new AdRequest.Builder().addTestDevice(Helper.generateUniqueID(context)).build();
        assertTrue(testDevice.isTestDevice(context));
        assertEquals(BuildConfig.API_URL + "test/request", testDevice.getRequestURL(context, "unit-1"));

        // A device not in the list gets the live URL, API_URL + "ad/" + unit ID, here ending in
        // "ad/unit-1".
        AdRequest otherDevice = new AdRequest.Builder().addTestDevice("ANOTHER-DEVICE").build();
        assertFalse(otherDevice.isTestDevice(context));
        assertEquals(BuildConfig.API_URL + "ad/unit-1", otherDevice.getRequestURL(context, "unit-1"));

        // With a fingerprint of this form, isTestDevice returns true even though the device ID is
        // not in the list.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:15");
        assertTrue(otherDevice.isTestDevice(context));
    }

    /**
     * Skips the initialize pings on the same server until the ad request for this unit arrives.
     * Each wait is bounded by next(), which fails after five seconds without a request.
     */
    private JsonObject adRequestBody(String unitId) throws InterruptedException {
        RecordedRequest request;
        do {
            request = adServer.next();
        } while (!request.getPath().equals("/api/ad/" + unitId));
        return MockAdServer.json(request);
    }

    @Test
    public void adRequestBodyCarriesAdKindDeviceAppGeoAndSdkVersion() throws Exception {
        MobileAds.initialize(context, "app-1");
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("unit-1");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Taken before any location exists, so this body's geo.lat is 0.0.
        JsonObject interstitial = adRequestBody("unit-1");

        // Granting the permission, enabling GPS and setting a last known fix lets the rewarded
        // request carry latitude 52.5 and longitude 13.4.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context);
        rewardedVideoAd.setAdUnitId("unit-2");
        rewardedVideoAd.loadAd(new AdRequest.Builder().build());
        JsonObject rewarded = adRequestBody("unit-2");

        // Compared as whole JSON strings, so key order and the empty format of an interstitial
        // both count. A rewarded ad has format VIDEO.
        assertEquals("{\"unit_id\":\"unit-1\",\"type\":\"INTERSTITIAL\",\"format\":\"\"}", interstitial.get("ad").toString());
        assertEquals("{\"unit_id\":\"unit-2\",\"type\":\"REWARDED\",\"format\":\"VIDEO\"}", rewarded.get("ad").toString());
        JsonObject device = interstitial.getAsJsonObject("device");
        assertEquals(Helper.generateUniqueID(context), device.get("unique_id").getAsString());
        assertEquals(Build.MODEL, device.get("model").getAsString());
        assertEquals("ANDROID", device.getAsJsonObject("os").get("name").getAsString());
        assertEquals(context.getPackageName(), interstitial.getAsJsonObject("app").get("bundle").getAsString());
        // In this environment the country comes out as "US" even without a location.
        assertEquals("US", interstitial.getAsJsonObject("geo").get("country").getAsString());
        assertEquals(0.0, interstitial.getAsJsonObject("geo").get("lat").getAsDouble(), 0);
        assertEquals(52.5, rewarded.getAsJsonObject("geo").get("lat").getAsDouble(), 0);
        assertEquals(13.4, rewarded.getAsJsonObject("geo").get("lon").getAsDouble(), 0);
        assertEquals("0.3.0", rewarded.get("sdk_version").getAsString());
    }

    @Test
    public void bannerSizeInPixelsFollowsTheDisplayDensity() {
        // mdpi has a scale of 1 and xxhdpi a scale of 3. The 320×50 banner becomes 320×50 pixels,
        // then 960×150.
        RuntimeEnvironment.setQualifiers("mdpi");
        assertEquals(320, AdSize.BANNER.getWidthInPixels(null));
        assertEquals(50, AdSize.BANNER.getHeightInPixels(null));
        RuntimeEnvironment.setQualifiers("xxhdpi");
        assertEquals(960, AdSize.BANNER.getWidthInPixels(null));
        assertEquals(150, AdSize.BANNER.getHeightInPixels(null));
    }

    @Test
    public void adNetworkCodesReadAndWriteAsTheirStrings() {
        Gson gson = new Gson();
        // Codes are JSON strings, not numbers: "1" reads as GOOGLE and "0" as FENTAVIO. Writing
        // GOOGLE gives back the quoted "1".
        assertEquals(AdNetwork.GOOGLE, gson.fromJson("\"1\"", AdNetwork.class));
        assertEquals(AdNetwork.FENTAVIO, gson.fromJson("\"0\"", AdNetwork.class));
        assertEquals("\"1\"", gson.toJson(AdNetwork.GOOGLE));
    }
}
