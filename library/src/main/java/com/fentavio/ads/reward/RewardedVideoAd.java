package com.fentavio.ads.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.AdRequestGenerator;
import com.fentavio.ads.data.Video;
import com.fentavio.ads.interstitial.InterstitialAd;
import com.fentavio.ads.logging.ASLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A rewarded video ad.
 */

public class RewardedVideoAd {
    /**
     * These keys and event numbers form the contract with VideoAdActivity's broadcasts and intent
     * extras, so both sides must agree on them.
     */
    public static final String REWARDED_VIDEO_EVENT = "REWARDED_VIDEO_EVENT";
    public static final String EVENT_TYPE = "REWARDED_VIDEO_EVENT_TYPE";
    public static final String VIDEO_DATA_OBJECT = "VIDEO_DATA_OBJECT";
    public static final String VIDEO_IS_REWARDED = "IS_REWARDED";
    public static final String VIDEO_SKIP_TIME = "SKIP_TIME";

    public static final int UNKNOWN_EVENT = 0;
    public static final int CLOSED_EVENT = 1;
    public static final int REWARDED_EVENT = 2;
    public static final int VIDEO_STARTED_EVENT = 3;
    public static final int AD_CLOSED_EVENT = 4;
    public static final int LEFT_APPLICATION_EVENT = 5;
    public static final int VIDEO_COMPLETED_EVENT = 6;

    private final AdServerService service;
    private RewardedVideoAdListener rewardedVideoAdListener;
    private Context context;
    /**
     * Defaults to rewarded. InterstitialAd turns this off for plain video interstitials.
     */
    private boolean isRewarded = true;
    private Video videoAdDataObject;
    private String adUnitId;
    private InterstitialAd mInterstitialAd;
    private boolean loaded;
    /**
     * The player activity reports progress through local broadcasts carrying an EVENT_TYPE int.
     * Unknown or missing types fall back to UNKNOWN_EVENT and are ignored. CLOSED_EVENT and
     * AD_CLOSED_EVENT both lead to the closed callback.
     * Registered only while the video activity is open and unregistered on close. CLOSED_EVENT and
     * AD_CLOSED_EVENT both end in the closed callback.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the event extra falls back to UNKNOWN_EVENT, which matches no
            // branch and is ignored.
            int eventId = intent.getIntExtra(EVENT_TYPE, UNKNOWN_EVENT);
            if (eventId == CLOSED_EVENT)
                onRewardedVideoAdClosed();
            else if (eventId == REWARDED_EVENT)
                onRewarded();
            else if (eventId == VIDEO_STARTED_EVENT)
                onRewardedVideoStarted();
            else if (eventId == AD_CLOSED_EVENT)
                onRewardedVideoAdClosed();
            else if (eventId == LEFT_APPLICATION_EVENT)
                onRewardedVideoAdLeftApplication();
            else if (eventId == VIDEO_COMPLETED_EVENT)
                onRewardedVideoCompleted();
        }
    };

    /**
     * Creates a rewarded video ad.
     *
     * @param context the context.
     */
    public RewardedVideoAd(Context context) {
        this.context = context;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.adserver.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(AdServerService.class);
    }

    //PUBLIC METHODS

    /**
     * Sets whether the video ad is rewarded (default is true).
     *
     * @param isRewarded sets a state for isRewarded flag.
     */
    public void setRewarded(boolean isRewarded) {
        this.isRewarded = isRewarded;
    }
    public boolean isRewarded() {
        return isRewarded;
    }

    /**
     * Sets an ad unit id for rewarded video ad loading.
     *
     * @param adUnitId the ad unit id {@link String}.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
    public String getAdUnitId() {
        return adUnitId;
    }


    /**
     * Sets rewarded video ad listener.
     *
     * @param rewardedVideoAdListener the reward video ad listener {@link RewardedVideoAdListener}
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        this.rewardedVideoAdListener = rewardedVideoAdListener;
    }

    /**
     * Load rewarded video ad with showcase ad url and ad request. (only works if AppId is "fentavio-sample-android-app-id")
     *
     * @param adRequest the ad request {@link AdRequest}
     * @param url       the showcase ad url
     */
    public void loadShowCaseAd(AdRequest adRequest, String url) {
        // Showcase loading only proceeds when the SDK is initialized with the sample app id.
        // Otherwise nothing is requested and no listener callback fires.
        if (MobileAds.isInitialized() && "fentavio-sample-android-app-id".equals(MobileAds.getAppId())) {
            ASLog.d("Requesting ad for showcase from " + url);
            loadVideoAd(adRequest, url);
        }
    }

    /**
     * Load rewarded video ad with ad request.
     *
     * @param adRequest the ad request {@link AdRequest}
     */
    public void loadAd(AdRequest adRequest) {
        loadVideoAd(adRequest, null);
    }

    /**
     * Load rewarded video ad without ad request.
     */
    public void loadAd() {
        // A default request: no url is given, so loadVideoAd builds the URL from it.
        AdRequest adRequest = new AdRequest.Builder().build();
        loadVideoAd(adRequest, null);
    }


    /**
     * Get status of rewarded video ad if it loaded or not.
     *
     * @return true: if the ad loaded, false: if the ad not loaded yet
     */
    public boolean isLoaded() {
        return loaded;
    }


    /**
     * Show rewarded video ad if it loaded.
     */
    public void show() {
        // The loaded flag is cleared even when nothing is shown. The stored video data stays, so
        // isLoaded() reports false until the next successful load.
        // loaded is cleared after show even when no video data exists and nothing opened, so a
        // second show needs a fresh load.
        openVideoAdPlayerActivity();
        loaded = false;
    }


    //PRIVATE METHODS

    /*
    Loading Video Ad
    @param video ad request {@link AdRequest}
    @param if url is not null, load ad from url, else it loads the url built from the ad request
     */
    private void loadVideoAd(AdRequest adRequest, String url) {
        // Cleared up front so isLoaded() stays false while the request is in flight and after any
        // failure.
        // loaded is reset at the start so isLoaded() stays false while a new request is in flight.
        loaded = false;
        ASLog.d("Sending Rewarded Video Ad Request: " + this.adUnitId);

        // 2 is the video ad format
        final ASAdRequest asAdRequest = AdRequestGenerator.generateAdRequest(
                this.context, adUnitId, 2, adRequest, null);

        // An explicit url wins. Otherwise the URL comes from adRequest, so adRequest must not be
        // null when url is null.
        final String requestURL = (url != null) ? url : adRequest.getRequestURL(context, adUnitId);

        final long startTime = System.currentTimeMillis();
        // Retrofit delivers these callbacks on its callback executor, which on Android defaults to
        // the main thread.
        service.sendAdRequest(requestURL, asAdRequest).enqueue(new Callback<ASAdResponse>() {
            @Override
            public void onResponse(Call<ASAdResponse> call, Response<ASAdResponse> response) {
                long responseTimeMillis = System.currentTimeMillis();
                ASLog.d("Ad Response Received: " + adUnitId
                        + " elapsed time " + (responseTimeMillis - startTime));
                // Error codes sent to the listener: 3 means no fill (HTTP 204), 2 means the
                // request itself failed, and 0 covers every other unexpected response.
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        // A 200 response counts as a load only if it carries video data. An empty
                        // body is reported as code 0.
                        // A 200 response without a video part counts as a failure here, unlike the
                        // interstitial, which also accepts HTML.
                        if (response.body() == null || response.body().getVideo() == null) {
                            ASLog.e("Unexpected ad response");
                            onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        } else {
                            videoAdLoaded(response.body().getVideo());
                        }
                    } else if (response.code() == 204) {
                        ASLog.e("No fill from ad server");
                        onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    } else {
                        ASLog.e("Received unexpected HTTP response code: " +
                                response.code());
                        onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                } else {
                    ASLog.e("Received error HTTP response code: " + response.code());
                    onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ASAdResponse> call, Throwable t) {
                ASLog.e("Ad Request Failed: " + t.getMessage() + " : " + adUnitId);
                onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });

    }

    /*
    Video ad loaded, store it and prepare the end card
     */
    public void videoAdLoaded(Video videoAdDataObject) {
        // The flag and data are set before the listener is told, so the listener can call
        // isLoaded() or show() from the callback. The end card is prepared only after that.
        // Order matters: data is stored and the loaded callback fires before the end card is
        // built. loadEndCard reads videoAdDataObject, so it must be assigned first.
        this.loaded = true;
        this.videoAdDataObject = videoAdDataObject;

        onRewardedVideoAdLoaded();
        loadEndCard();
    }

    /*
    Open video ad activity to show video ad
     */
    private void openVideoAdPlayerActivity() {
        // Without video data there is no receiver, no activity and no opened callback.
        if (this.videoAdDataObject != null) {
            // The receiver is registered before the activity starts, so the first events the
            // player broadcasts are not missed.
            // The receiver is registered only when a video is actually opened. It is unregistered
            // in onRewardedVideoAdClosed, so each show should be matched by a close event.
            LocalBroadcastManager.getInstance(this.context).
                    registerReceiver(mMessageReceiver, new IntentFilter(REWARDED_VIDEO_EVENT));
            Intent videoAdIntent = new Intent(this.context, VideoAdActivity.class);
            videoAdIntent.putExtra(VIDEO_DATA_OBJECT, this.videoAdDataObject);
            videoAdIntent.putExtra(VIDEO_IS_REWARDED, this.isRewarded);
            context.startActivity(videoAdIntent);
            onRewardedVideoAdOpened();
        }
    }

    /*
    load endcard html to show after video ad completed
     */
    private void loadEndCard() {
        ASLog.d("Loading end card");
        // Each successful load creates a new end-card interstitial that replaces the previous one.
        mInterstitialAd = new InterstitialAd(this.context);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                ASLog.d("Sending onAdClosed Callback Event: " + adUnitId);
                onRewardedVideoAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                ASLog.d("Sending onAdLeftApplication Callback Event: " + adUnitId);
                onRewardedVideoAdLeftApplication();
            }
        });

        // The end card is rendered eagerly at load time with no impression URL. Its close and
        // left-application events are routed to this ad's own callbacks, so closing the end card
        // ends the rewarded flow.
        // Markup and click URL come from the stored video, so rendering is skipped when there is
        // none.
        if (this.videoAdDataObject != null) {
            mInterstitialAd.renderAd(this.videoAdDataObject.getEndcardMarkup(),
                    this.videoAdDataObject.getClickURL(), null, true, null);
        }
    }

    /*
    Displaying end card content
    */
    private void showEndCard() {
        ASLog.d("Showing end card");

        // If the end card cannot be shown, the ad is closed instead, so the listener still
        // receives a closed callback.
        if (mInterstitialAd != null && mInterstitialAd.isReady())
            mInterstitialAd.show();
        else {
            ASLog.e("End card is not ready to show");
            onRewardedVideoAdClosed();
        }
    }

    //Rewarded Video Callbacks

    //once loading video ad completed
    private void onRewardedVideoAdLoaded() {
        if (rewardedVideoAdListener != null) {
            // isRewarded only decides whether the log line is written. The listener is called
            // either way.
            if (isRewarded)
                ASLog.d("Firing onRewardedVideoAdLoaded event");
            rewardedVideoAdListener.onRewardedVideoAdLoaded();
        }
    }

    //once loading video ad failed
    private void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (rewardedVideoAdListener != null) {
            if (isRewarded)
                ASLog.d("Firing onRewardedVideoAdFailedToLoad event");
            rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    //once video ad open activity is open
    private void onRewardedVideoAdOpened() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded)
                ASLog.d("Firing onRewardedVideoAdOpened event");
            rewardedVideoAdListener.onRewardedVideoAdOpened();
        }
    }

    //once video ad started to play
    private void onRewardedVideoStarted() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded)
                ASLog.d("Firing onRewardedVideoStarted event");
            rewardedVideoAdListener.onRewardedVideoStarted();
        }
    }

    //once the ad is closed
    private void onRewardedVideoAdClosed() {
        // This can run more than once per ad, from the player broadcasts and from the end card
        // closing. LocalBroadcastManager ignores unregistering a receiver that is no longer
        // registered.
        // Unregistering happens on every close path, including the end card's close, so later
        // broadcasts from the player no longer reach this instance.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(mMessageReceiver);
        if (rewardedVideoAdListener != null) {
            if (isRewarded)
                ASLog.d("Firing onRewardedVideoAdClosed event");
            rewardedVideoAdListener.onRewardedVideoAdClosed();
        }
    }

    //once the user is rewarded
    private void onRewarded() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded)
                ASLog.d("Firing onRewarded event");
            rewardedVideoAdListener.onRewarded();
        }
    }

    //once user leaves the application from the ad
    private void onRewardedVideoAdLeftApplication() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded)
                ASLog.d("Firing onRewardedVideoAdLeftApplication event");
            rewardedVideoAdListener.onRewardedVideoAdLeftApplication();
        }
    }

    //once video ad completed
    private void onRewardedVideoCompleted() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded)
                ASLog.d("Firing onRewardedVideoCompleted event");
            rewardedVideoAdListener.onRewardedVideoCompleted();
        }
        // The end card follows completion whether or not a listener is set.
        // The end card is shown right after completion is reported. It relies on loadEndCard
        // having run during videoAdLoaded, otherwise mInterstitialAd is null.
        showEndCard();
    }

}
