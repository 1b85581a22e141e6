/*
 * Tests RewardedVideoAd and its VideoAdActivity screen with a ShadowMediaPlayer that serves a
 * 10-second clip at MEDIA_URL. Each test opens the screen itself from the intent that show()
 * starts. The main looper clock is then advanced to move playback, which drives the quartile
 * tracking pings, completion, the reward and the end-card dialog. Most tests feed a parsed Video
 * straight to videoAdLoaded instead of going through the server. Others cover the skip dialog, the
 * skip time, mute and pause, a video interstitial, loads without a request and the showcase path.
 * Opened screens are destroyed after each test.
 */
package com.fentavio.ads.reward;

import static com.fentavio.ads.MockAdServer.finishPageLoad;
import static com.fentavio.ads.MockAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.fentavio.ads.MockAdServer;
import com.fentavio.ads.R;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.Conf;
import com.fentavio.ads.data.Video;
import com.fentavio.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest {
    /**
     * Registered with ShadowMediaPlayer in setUp, which answers it instead of the network.
     */
    private static final String MEDIA_URL = "https://media.example/ad.mp4";

    @Rule
    public final MockAdServer adServer = new MockAdServer();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Every opened screen, kept so tearDown can destroy it.
     */
    private final List<ActivityController<VideoAdActivity>> screens = new ArrayList<>();
    /**
     * Set by the create listener to the most recently created player, so it always refers to the
     * current screen's player.
     */
    private MediaPlayer player;
    private RewardedVideoAd rewardedVideoAd;

    @Before
    public void setUp() {
        // A 10,000 ms clip with no preparation delay, with a rendering-start info 100 ms into
        // playback.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10_000, 0);
        media.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA_URL), media);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        rewardedVideoAd = new RewardedVideoAd(activity);
        rewardedVideoAd.setAdUnitId("unit-2");
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                events.add("opened");
            }

            @Override
            public void onRewardedVideoStarted() {
                events.add("started");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                events.add("closed");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }

            @Override
            public void onRewardedVideoCompleted() {
                events.add("completed");
            }
        });
    }

    /** Destroys the video screens, whose timers would otherwise go on into the next test. */
    @After
    public void tearDown() {
        for (ActivityController<VideoAdActivity> screen : screens)
            screen.destroy();
    }

    /**
     * The clip duration of 10 matches the 10,000 ms media. Every tracking URL is on the mock
     * server so hits can be counted. A skip time of 0 lets the conf or the 15-second default
     * decide.
     */
    private String video(int skipTime) {
        return "{\"duration\":10,\"media_url\":\"" + MEDIA_URL + "\",\"video_skip_time\":" + skipTime
                + ",\"endcard_markup\":\"<b>End</b>\",\"impression_url\":\"" + adServer.url("/impression")
                + "\",\"tracking\":{\"first_quartile\":\"" + adServer.url("/q1") + "\",\"midpoint\":\""
                + adServer.url("/q2") + "\",\"third_quartile\":\"" + adServer.url("/q3") + "\",\"complete\":\""
                + adServer.url("/complete") + "\"}}";
    }

    /** Opens the video screen that the ad started, and its surface, as the system would. */
    private VideoAdActivity openScreen(Intent intent) {
        // setup() runs the activity through create, start and resume. The surface callback is
        // invoked directly, as the system would once the surface exists.
        ActivityController<VideoAdActivity> controller = Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
        screens.add(controller);
        VideoAdActivity screen = controller.get();
        screen.surfaceCreated(((SurfaceView) screen.findViewById(R.id.surfaceView)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void playTo(int position) {
        // Advances the looper by the time left to the target, and the shadow player's position
        // follows that clock. For example, going from 3000 to 5500 idles 2500 ms. The target must
        // not be behind the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(position - player.getCurrentPosition()));
    }

    /**
     * The end card is the private mInterstitialAd, read by reflection so its page load can be
     * finished.
     */
    private InterstitialAd endCard() throws ReflectiveOperationException {
        Field endCard = RewardedVideoAd.class.getDeclaredField("mInterstitialAd");
        endCard.setAccessible(true);
        return (InterstitialAd) endCard.get(rewardedVideoAd);
    }

    @Test
    public void rewardedVideoPlaysThroughRewardsShowsTheEndCardAndCloses() throws Exception {
        adServer.ad = new MockResponse().setBody("{\"video\":" + video(0) + "}");
        MobileAds.initialize(activity, "app-1");
        rewardedVideoAd.loadAd(new AdRequest.Builder().build());
        waitFor(() -> events.contains("loaded"));
        assertTrue(rewardedVideoAd.isLoaded());
        // The video reports "loaded" on its own, but the end card's page still has to finish
        // before the end card can be shown.
        finishPageLoad(endCard());

        rewardedVideoAd.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        // The extra tells the screen to run the rewarded flow.
        assertTrue(intent.getBooleanExtra(RewardedVideoAd.VIDEO_IS_REWARDED, false));
        VideoAdActivity screen = openScreen(intent);
        waitFor(() -> events.contains("started"));

        String[] quartiles = {"/q1", "/q2", "/q3"};
        for (int i = 0; i < quartiles.length; i++) {
            // Targets of 3000, 5500 and 8000 ms pass 25%, 50% and 75% of the clip, which are 2500,
            // 5000 and 7500 ms. Each one waits for exactly one hit.
            playTo(3000 + 2500 * i);
            String quartile = quartiles[i];
            waitFor(() -> adServer.count(quartile) == 1);
        }
        // Reaching the end finishes the screen and shows the end-card dialog.
        playTo(10_000);
        waitFor(() -> events.contains("rewarded"));
        assertTrue(screen.isFinishing());
        Dialog endCardDialog = ShadowDialog.getLatestDialog();
        assertTrue(endCardDialog.isShowing());
        // With a skip time of 0, the reward comes right after completion.
        assertEquals(Arrays.asList("loaded", "opened", "started", "completed", "rewarded"), events);

        // Dismissing the end card is what reports "closed".
        endCardDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closed", events.get(events.size() - 1));
        waitFor(() -> adServer.count("/complete") == 1);
        // Every tracking URL and the impression are hit exactly once over the whole run.
        for (String path : Arrays.asList("/impression", "/q1", "/q2", "/q3", "/complete"))
            assertEquals(path, 1, adServer.count(path));
    }

    /**
     * Bypasses the server. videoAdLoaded reports "loaded" itself, and setRewarded decides the
     * extra on the started intent.
     */
    private VideoAdActivity openVideo(int skipTime, boolean rewarded) {
        rewardedVideoAd.setRewarded(rewarded);
        rewardedVideoAd.videoAdLoaded(new Gson().fromJson(video(skipTime), Video.class));
        rewardedVideoAd.show();
        return openScreen(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rewardedScreenAsksBeforeSkippingAndRewardsOnceOnlyAfterTheSkipTime() throws Exception {
        VideoAdActivity screen = openVideo(0, true);
        // Back pauses the player and asks before skipping. The negative button ends the screen
        // without a reward.
        screen.onBackPressed();
        assertFalse(player.isPlaying());
        AlertDialog skipDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(skipDialog.isShowing());
        skipDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("loaded", "opened", "started", "closed"), events);

        events.clear();
        // With a skip time of 2000, playing to 2500 rewards before the end and shows the close
        // button.
        screen = openVideo(2000, true);
        finishPageLoad(endCard());
        playTo(2500);
        waitFor(() -> events.contains("rewarded"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_close_btn).getVisibility());
        playTo(10_000);
        waitFor(() -> events.contains("completed"));
        shadowOf(Looper.getMainLooper()).idle();
        // Here the reward comes before completion, and it is given only once.
        assertEquals(Arrays.asList("loaded", "opened", "started", "rewarded", "completed"), events);

        // Closes the previous end card before the next video.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        // An unrewarded video plays to the end without "rewarded".
        openVideo(0, false);
        finishPageLoad(endCard());
        playTo(10_000);
        waitFor(() -> events.contains("completed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("rewarded"));
    }

    @Test
    public void skipTimeComesFromTheVideoElseTheConfElseFifteenSeconds() {
        MobileAds.initialize(activity, "app-1");
        // Each row gives the video's skip time, the rewarded flag and the conf JSON. A null JSON
        // parses to a null conf. A non-zero video value wins. With 0, rewarded takes
        // video_default_reward_time and unrewarded takes video_default_skip_time, and 15000
        // applies when neither is set.
        Object[][] cases = {{2000, true, null}, {0, true, "{\"video_default_reward_time\":6000}"},
                {0, false, "{\"video_default_skip_time\":4000}"}, {0, true, null}};
        int[] expected = {2000, 6000, 4000, 15000};
        for (int i = 0; i < cases.length; i++) {
            MobileAds.getInstance().setConf(new Gson().fromJson((String) cases[i][2], Conf.class));
            ShadowLog.clear();
            // The screen only needs to log its skip time, so it is finished at once.
            openVideo((Integer) cases[i][0], (Boolean) cases[i][1]).finish();
            String line = "Video skip time set to " + expected[i];
            assertTrue(line, ShadowLog.getLogsForTag("FentaVioAds").stream().anyMatch(log -> log.msg.equals(line)));
        }
    }

    @Test
    public void muteAndPlayPauseChangeThePlayerAndTheirIcons() {
        VideoAdActivity screen = openVideo(0, true);
        ImageView volume = screen.findViewById(R.id.volume_btn);
        ImageView toggle = screen.findViewById(R.id.video_toggle_btn);

        volume.performClick();
        // Mute sets the left volume to 0 with the volume_off icon, and a second click restores 1
        // with volume_on.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(R.drawable.volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(R.drawable.volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());

        // The toggle pauses with the play icon, and a second click resumes with the pause icon.
        toggle.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoInterstitialPlaysUnrewardedAfterAnHtmlAdAndItsBackReachesTheAdListener() throws Exception {
        // The same InterstitialAd first loads an HTML ad, then a video answer. Each load reports
        // "loaded", which makes the two events waited for below.
        adServer.ad = new MockResponse().setBody("{\"html\":{\"markup\":\"<b>Ad</b>\",\"click_url\":\""
                + adServer.url("/click") + "\",\"impression_url\":\"" + adServer.url("/impression") + "\"}}");
        MobileAds.initialize(activity, "app-1");
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        finishPageLoad(interstitialAd);
        adServer.ad = new MockResponse().setBody("{\"video\":" + video(0) + "}");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        waitFor(() -> events.size() == 2);
        interstitialAd.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means a false result comes from the extra itself.
        assertFalse(intent.getBooleanExtra(RewardedVideoAd.VIDEO_IS_REWARDED, true));
        VideoAdActivity screen = openScreen(intent);
        // The close button starts hidden on this unrewarded screen.
        assertEquals(View.GONE, screen.findViewById(R.id.video_close_btn).getVisibility());

        // Back ends the unrewarded screen without any dialog button being clicked, and "closed"
        // reaches the interstitial's AdListener.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("loaded", "loaded", "closed"), events);
    }

    @Test
    public void loadsWithoutARequestFailsWithoutVideoAndShowcasesOnlyForTheSampleApp() throws Exception {
        MobileAds.initialize(activity, "app-1");
        adServer.ad = new MockResponse().setBody("{\"video\":" + video(0) + "}");
        // loadAd() without a request still fetches and reports "loaded".
        rewardedVideoAd.loadAd();
        waitFor(() -> events.contains("loaded"));

        // An answer with HTML but no video fails the rewarded load with code 0.
        adServer.ad = new MockResponse().setBody("{\"html\":{\"markup\":\"<b>Ad</b>\"}}");
        rewardedVideoAd.loadAd();
        waitFor(() -> events.contains("failed 0"));

        // Under app-1 the showcase call adds no event. After switching to the sample app ID, the
        // showcase URL is fetched once and its empty 200 answer gives "failed 0".
        rewardedVideoAd.loadShowCaseAd(new AdRequest.Builder().build(), adServer.url("/showcase"));
        MobileAds.instance = null;
        MobileAds.initialize(activity, "fentavio-sample-android-app-id");
        rewardedVideoAd.loadShowCaseAd(new AdRequest.Builder().build(), adServer.url("/showcase"));
        waitFor(() -> events.size() == 3);
        assertEquals(1, adServer.count("/showcase"));
        assertEquals(Arrays.asList("loaded", "failed 0", "failed 0"), events);
    }
}
