/*
 * Drives InterstitialAd against the mock ad server and records every AdListener callback in order.
 * An HTML ad loads once its WebView page finishes. It then shows in a dialog, reports one
 * impression, opens the click URL and closes. Other answers, transport failures and WebView errors
 * each map to an error code, and a load before initialize does nothing. A showcase ad loads from
 * its URL only under the sample app ID.
 */
package com.fentavio.ads.interstitial;

import static com.fentavio.ads.MockAdServer.finishPageLoad;
import static com.fentavio.ads.MockAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fentavio.ads.MockAdServer;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * The click intent must carry this URL, not the href of the link that was clicked.
     */
    private static final String CLICK_URL = "https://advertiser.example/landing";

    @Rule
    public final MockAdServer adServer = new MockAdServer();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener callbacks in arrival order, so each test compares the whole sequence.
     */
    private final List<String> events = new ArrayList<>();
    private InterstitialAd interstitialAd;

    @Before
    public void setUp() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("unit-1");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdLeftApplication() {
                events.add("left");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
    }

    /**
     * The impression URL points at the mock server so hits can be counted. The click URL is never
     * fetched.
     */
    private MockResponse htmlAd() {
        return new MockResponse().setBody("{\"html\":{\"markup\":\"<a href='x'>Ad</a>\",\"click_url\":\""
                + CLICK_URL + "\",\"impression_url\":\"" + adServer.url("/impression") + "\"}}");
    }

    @Test
    public void htmlAdLoadsShowsReportsOneImpressionLeavesOnClickAndCloses() throws Exception {
        adServer.ad = htmlAd();
        MobileAds.initialize(activity, "app-1");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Waits for the AdView, then calls onPageFinished. "loaded" only arrives after that.
        finishPageLoad(interstitialAd);
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(interstitialAd.isLoaded() && interstitialAd.isReady());
        assertTrue(adServer.received.contains("/api/ad/unit-1"));

        interstitialAd.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The impression is sent after show off the main thread, so the test waits for exactly one
        // hit.
        waitFor(() -> adServer.count("/impression") == 1);

        WebView webView = (WebView) interstitialAd.interstitialAdView.getChildAt(0);
        // Any link is intercepted (returns true) and turned into an ACTION_VIEW intent for the
        // ad's click URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://x.example/"));
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals(CLICK_URL, click.getDataString());

        interstitialAd.close();
        // Runs the queued dismissal and the closed callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "opened", "left", "closed"), events);
        // Closing does not send a second impression.
        assertEquals(1, adServer.count("/impression"));
    }

    @Test
    public void failedLoadsReportTheirErrorCodeAndNoneBeforeInitialize() {
        // Before initialize a load sends nothing and calls no listener, even after the looper
        // runs.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertFalse(adServer.received.stream().anyMatch(path -> path.startsWith("/api/ad/")));

        MobileAds.initialize(activity, "app-1");
        // Expected codes in order: 204 gives 3, 500 gives 0, an empty object with no ad gives 0,
        // and a dropped connection gives 2.
        MockResponse[] answers = {
                new MockResponse().setResponseCode(204),
                new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{}"),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)};
        for (MockResponse answer : answers) {
            adServer.ad = answer;
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Each load adds exactly one event, so the target size is fixed before waiting. For
            // example, the third answer waits for three events.
            int count = events.size() + 1;
            waitFor(() -> events.size() == count);
        }

        adServer.ad = htmlAd();
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The AdView exists before its page loads, so a WebView error can be raised on it. Error
        // -2 then reports "failed 0" and leaves the ad not ready.
        waitFor(() -> interstitialAd.interstitialAdView != null);
        WebView webView = (WebView) interstitialAd.interstitialAdView.getChildAt(0);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", null);
        assertEquals(Arrays.asList("failed 3", "failed 0", "failed 0", "failed 2", "failed 0"), events);
        assertFalse(interstitialAd.isReady());
    }

    @Test
    public void showcaseAdLoadsFromTheGivenUrlOnlyForTheSampleApp() throws Exception {
        adServer.ad = htmlAd();
        // Under any other app ID, loadShowCaseAd creates no AdView.
        MobileAds.initialize(activity, "another-app-id");
        interstitialAd.loadShowCaseAd(new AdRequest.Builder().build(), adServer.url("/showcase"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitialAd.interstitialAdView == null);

        // Clearing the instance lets the next initialize register the sample app ID.
        MobileAds.instance = null;
        MobileAds.initialize(activity, "fentavio-sample-android-app-id");
        interstitialAd.loadShowCaseAd(new AdRequest.Builder().build(), adServer.url("/showcase"));
        finishPageLoad(interstitialAd);
        assertEquals(Arrays.asList("loaded"), events);
        // The showcase URL is fetched exactly once, from the second call.
        assertEquals(1, adServer.count("/showcase"));
    }
}
