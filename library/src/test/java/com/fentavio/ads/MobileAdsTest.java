/*
 * Checks what MobileAds.initialize sends to the mock ad server and what it stores. The stored
 * SDK_VERSION preference decides the pings. With no stored value, a ping to /api/initialize/sdk
 * marked "initialized" goes out, a session ping follows, and "0.3.0" is stored. An equal stored
 * version sends the session ping alone, and an older one turns the sdk ping into "upgraded". It
 * also checks that the conf from a session answer outlives a failed session and that the log level
 * filters ASLog lines.
 */
package com.fentavio.ads;

import static com.fentavio.ads.MockAdServer.json;
import static com.fentavio.ads.MockAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.gps.GpsHelper;
import com.fentavio.ads.logging.ASLog;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobileAdsTest {
    /**
     * Resets MobileAds.instance before and after each test, so every initialize here starts from
     * no instance.
     */
    @Rule
    public final MockAdServer adServer = new MockAdServer();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the SDK reads SDK_VERSION from, so seeding them here picks the
     * initialize path.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /** The next two requests' bodies by path: the SDK and session pings go out at once, in either order. */
    private Map<String, JsonObject> twoPings() throws InterruptedException {
        Map<String, JsonObject> received = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            // next() fails the test if no request arrives within five seconds.
            RecordedRequest request = adServer.next();
            received.put(request.getPath(), json(request));
        }
        return received;
    }

    @Test
    public void firstStartWaitsForTheAdvertisingIdThenReportsInitializedAndSession() throws Exception {
        MobileAds.initialize(context, "app-1");

        Map<String, JsonObject> received = twoPings();
        // Read after both pings arrived; both pings must carry this same non-empty ID as
        // device.id.
        String advertisingId = GpsHelper.getAdvertisingId(context);
        assertFalse(advertisingId.isEmpty());
        JsonObject sdk = received.get("/api/initialize/sdk");
        assertEquals("initialized", sdk.get("event_type").getAsString());
        assertEquals("app-1", sdk.get("app_id").getAsString());
        assertEquals(advertisingId, sdk.getAsJsonObject("device").get("id").getAsString());
        JsonObject session = received.get("/api/initialize/session");
        assertFalse(session.has("event_type"));
        assertEquals(advertisingId, session.getAsJsonObject("device").get("id").getAsString());
        // The version may be stored after the pings arrive, so this runs the main looper until it
        // appears.
        waitFor(() -> "0.3.0".equals(preferences.getString("SDK_VERSION", null)));
    }

    @Test
    public void storedVersionDecidesBetweenSessionOnlyAndUpgraded() throws Exception {
        // commit() writes synchronously, so the value is in place before initialize reads it.
        preferences.edit().putString("SDK_VERSION", "0.3.0").commit();
        MobileAds.initialize(context, "app-1");
        // paths() collects every request for half a second, so an exact one-element list proves no
        // sdk ping was sent.
        assertEquals(Arrays.asList("/api/initialize/session"), adServer.paths());

        // 0.2.0 is older than the SDK's 0.3.0, which turns the sdk ping into "upgraded".
        preferences.edit().putString("SDK_VERSION", "0.2.0").commit();
        MobileAds.initialize(context, "app-1");
        Map<String, JsonObject> received = twoPings();
        assertEquals("upgraded", received.get("/api/initialize/sdk").get("event_type").getAsString());
        assertTrue(received.containsKey("/api/initialize/session"));
        // Nothing beyond the two pings arrives.
        assertTrue(adServer.paths().isEmpty());
    }

    @Test
    public void sessionConfIsKeptAndAFailedSessionKeepsThePreviousOne() throws Exception {
        preferences.edit().putString("SDK_VERSION", "0.3.0").commit();
        adServer.session = new MockResponse().setBody("{\"conf\":{\"video_default_skip_time\":7000}}");
        MobileAds.initialize(context, "app-1");
        // The conf is set from the session answer off the test thread, so the test waits for it.
        waitFor(() -> MobileAds.getInstance().getConf() != null);
        assertEquals(7000, MobileAds.getInstance().getConf().getVideoDefaultSkipTime());

        adServer.session = new MockResponse().setResponseCode(500);
        // Clearing the log makes the wait below match only the line from the second initialize.
        ShadowLog.clear();
        MobileAds.initialize(context, "app-1");
        // The line is logged for the second session request even though it answered 500. Once it
        // appears, the conf from the first answer must still be in place.
        waitFor(() -> ShadowLog.getLogsForTag("FentaVioAds").stream()
                .anyMatch(log -> log.msg.equals("Initialize Session Event Sent Successfully!")));
        assertEquals(7000, MobileAds.getInstance().getConf().getVideoDefaultSkipTime());
    }

    @Test
    public void logLevelDecidesWhetherDebugLinesAreWritten() {
        // The finally block puts the level back to ALL, so later tests still see debug lines.
        try {
            MobileAds.setLogLevel(Level.WARNING);
            ShadowLog.clear();
            ASLog.d("debug line");
            ASLog.w("warning line");
            // At WARNING only the warning line is written, and the debug line is dropped.
            assertEquals(1, ShadowLog.getLogsForTag("FentaVioAds").size());
            assertEquals(Log.WARN, ShadowLog.getLogsForTag("FentaVioAds").get(0).type);

            MobileAds.setLogLevel(Level.ALL);
            ASLog.d("debug line");
            assertTrue(ShadowLog.getLogsForTag("FentaVioAds").stream()
                    .anyMatch(log -> log.type == Log.DEBUG && log.msg.equals("debug line")));
        } finally {
            MobileAds.setLogLevel(Level.ALL);
        }
    }
}
