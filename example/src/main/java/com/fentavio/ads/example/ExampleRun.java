package com.fentavio.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentavio.ads.R;
import com.fentavio.ads.reward.VideoAdActivity;
import com.fentavio.ads.stubs.StandInAdServer;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host of the example: it runs ExampleActivity under Robolectric against the stand-in ad
 * server, started here with the ads file named by -Dexample.ads, and does what a device and its
 * user would: pages load, the player plays, and Back closes each ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleRun.LoadingWebView.class)
public class ExampleRun {
    /**
     * Length of every video the player shadow serves. The loop below steps 500 ms from 0 to 4000,
     * which is 9 steps and 4500 ms of looper time, past the end.
     */
    private static final int VIDEO_MS = 4000;

    /** A WebView whose pages load at once, as they do on a device. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            // Makes every later page load report success, so AdView's onPageFinished runs and the
            // ad counts as loaded.
            performSuccessfulPageLoadClientCallbacks();
            super.setWebViewClient(client);
        }
    }

    @Test
    public void run() throws Exception {
        StandInAdServer server = StandInAdServer.start(Paths.get(System.getProperty("example.ads")), 0);
        // Must be set before BuildConfig first loads, because API_URL reads the property only
        // once, when that class initializes.
        System.setProperty("fentavio.ads.api.url", server.getApiUrl());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0);
            media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return media;
        });
        try {
            ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();

            // The interstitial loads and shows itself; its user presses Back.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            // Throws if waitUntil ran out of rounds with no dialog shown.
            ShadowDialog.getLatestDialog().onBackPressed();

            // The rewarded ad loads and starts the video screen, which plays to the end.
            Intent intent = null;
            // There is no upper bound: the run waits here until the rewarded ad starts an
            // activity.
            while (intent == null) {
                idle(200);
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Robolectric records a started activity but does not launch it, so the screen is
            // built here from the intent.
            VideoAdActivity screen = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
            // No real surface is created under Robolectric, so the callback is called by hand.
            screen.surfaceCreated(((SurfaceView) screen.findViewById(R.id.surfaceView)).getHolder());
            for (int played = 0; played <= VIDEO_MS; played += 500) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // The looper clock moves 500 ms, then real time passes so that network and timer
                // threads catch up.
                idle(1100);
            }

            // The end card shows; its user presses Back.
            ShadowDialog.getLatestDialog().onBackPressed();
            idle(1000);
        } finally {
            server.stop();
        }
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitUntil(Condition condition) throws InterruptedException {
        // At most 100 rounds of about 100 ms, some 10 s. It returns quietly when the condition
        // never holds.
        for (int i = 0; i < 100 && !condition.holds(); i++)
            idle(100);
    }

    /** Lets the network and the player's timer work for a while, running the main looper. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // This is real time, not looper time. The sleep lets other threads run between idles.
            Thread.sleep(20);
        }
    }
}
