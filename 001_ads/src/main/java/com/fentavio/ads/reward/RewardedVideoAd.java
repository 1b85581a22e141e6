package com.fentavio.ads.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.AdRequestGenerator;
import com.fentavio.ads.interstitial.InterstitialAd;
import com.fentavio.ads.logging.ASLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RewardedVideoAd {

    final private AdServerService service;

    private Context context;
    private String adUnitId;
    private boolean loaded;
    /**
     * Defaults to rewarded. InterstitialAd turns this off for plain video interstitials.
     */
    private boolean isRewarded = true;
    private com.fentavio.ads.data.Video videoAdDataObject;
    private RewardedVideoAdListener rewardedVideoAdListener;
    private InterstitialAd mInterstitialAd;

    /**
     * These keys and event numbers form the contract with VideoAdActivity's broadcasts and intent
     * extras, so both sides must agree on them.
     */
    public static final String REWARDED_VIDEO_EVENT = "REWARDED_VIDEO_EVENT";
    public static final String EVENT_TYPE = "REWARDED_VIDEO_EVENT_TYPE";
    public static final String VIDEO_DATA_OBJECT = "VIDEO_DATA_OBJECT";
    public static final String VIDEO_SKIP_TIME = "SKIP_TIME";
    public static final String VIDEO_IS_REWARDED = "IS_REWARDED";

    public static final int UNKNOWN_EVENT = 0;
    public static final int CLOSED_EVENT = 1;
    public static final int REWARDED_EVENT = 2;
    public static final int VIDEO_STARTED_EVENT = 3;
    public static final int AD_CLOSED_EVENT = 4;
    public static final int LEFT_APPLICATION_EVENT = 5;
    public static final int VIDEO_COMPLETED_EVENT = 6;


    public RewardedVideoAd(Context context) {
        this.context = context;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://adserver.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        this.service = retrofit.create(AdServerService.class);
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        this.rewardedVideoAdListener = rewardedVideoAdListener;
    }

    /**
     * The player activity reports progress through local broadcasts carrying an EVENT_TYPE int.
     * Unknown or missing types fall back to UNKNOWN_EVENT and are ignored. CLOSED_EVENT and
     * AD_CLOSED_EVENT both lead to the closed callback.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int event_type = intent.getIntExtra(EVENT_TYPE, UNKNOWN_EVENT);
            if (event_type == CLOSED_EVENT) {
                onRewardedVideoAdClosed();
            } else if (event_type == REWARDED_EVENT) {
                onRewarded();
            } else if (event_type == VIDEO_STARTED_EVENT) {
                onRewardedVideoStarted();
            } else if (event_type == AD_CLOSED_EVENT) {
                onRewardedVideoAdClosed();
            } else if (event_type == LEFT_APPLICATION_EVENT) {
                onRewardedVideoAdLeftApplication();
            } else if (event_type == VIDEO_COMPLETED_EVENT) {
                onRewardedVideoCompleted();
            }
        }
    };

    public void loadAd(com.fentavio.ads.common.AdRequest adRequest) {
        loadVideoAd(adRequest);
    }

    public void loadAd() {
        loadVideoAd(null);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        openVideoAdPlayerActivity();
        // loaded is cleared after show even when no video data exists and nothing opened, so a
        // second show needs a fresh load.
        this.loaded = false;
    }

    private void loadVideoAd(com.fentavio.ads.common.AdRequest adRequest) {
        // loaded is reset at the start so isLoaded() stays false while a new request is in flight.
        this.loaded = false;
        ASLog.d("Sending Ad Request: " + this.adUnitId);

        ASAdRequest asAdRequest = AdRequestGenerator.generateAdRequest(context, adUnitId, 2);
        final String url = adRequest.getRequestURL(context);

        Call<ASAdResponse> call = this.service.sendAdRequest(url, asAdRequest);
        call.enqueue(new Callback<ASAdResponse>() {
            @Override
            public void onResponse(Call<ASAdResponse> call, Response<ASAdResponse> response) {
                ASLog.d("Ad Response Received: " + adUnitId);

                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        // A 200 response without a video part counts as a failure here, unlike the
                        // interstitial, which also accepts HTML.
                        if (response.body() != null && response.body().getVideo() != null) {
                            videoAdLoaded(response.body().getVideo());
                        } else {
                            ASLog.e("Unexpected ad response");
                            onRewardedVideoAdFailedToLoad(0);
                        }
                    } else if (response.code() == 204) {
                        ASLog.e("No fill from ad server");
                        onRewardedVideoAdFailedToLoad(3);
                    } else {
                        ASLog.e("Received unexpected HTTP response code: " + response.code());
                        onRewardedVideoAdFailedToLoad(0);
                    }
                } else {
                    ASLog.e("Received error HTTP response code: " + response.code());
                    onRewardedVideoAdFailedToLoad(0);
                }
            }

            @Override
            public void onFailure(Call<ASAdResponse> call, Throwable t) {
                ASLog.e("Ad Request Failed: " + t.getMessage() + " : " + adUnitId);
                onRewardedVideoAdFailedToLoad(2);
            }
        });
    }

    public void videoAdLoaded(com.fentavio.ads.data.Video videoData) {
        // Order matters: data is stored and the loaded callback fires before the end card is
        // built. loadEndCard reads videoAdDataObject, so it must be assigned first.
        loaded = true;
        videoAdDataObject = videoData;
        onRewardedVideoAdLoaded();

        loadEndCard();
    }

    private void openVideoAdPlayerActivity() {
        if (videoAdDataObject != null) {
            // The receiver is registered only when a video is actually opened. It is unregistered
            // in onRewardedVideoAdClosed, so each show should be matched by a close event.
            LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                    new IntentFilter(REWARDED_VIDEO_EVENT));
            Intent intent = new Intent(context, VideoAdActivity.class);
            intent.putExtra(VIDEO_DATA_OBJECT, videoAdDataObject);
            intent.putExtra(VIDEO_IS_REWARDED, isRewarded);
            context.startActivity(intent);

            onRewardedVideoAdOpened();
        }
    }

    private void loadEndCard() {
        ASLog.d("Loading end card");
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdListener(new com.fentavio.ads.common.AdListener() {
            @Override
            public void onAdClosed() {
                ASLog.d("Sending onAdClosed Callback Event: ");
                onRewardedVideoAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                ASLog.d("Sending onAdLeftApplication Callback Event: ");
                onRewardedVideoAdLeftApplication();
            }
        });

        // The end card is rendered eagerly at load time with no impression URL. Its close and
        // left-application events are routed to this ad's own callbacks, so closing the end card
        // ends the rewarded flow.
        mInterstitialAd.renderAd(videoAdDataObject.getEndcardMarkup(), videoAdDataObject.getClickURL(), null);
    }

    private void showEndCard() {
        ASLog.d("Showing end card");
        mInterstitialAd.show();
    }

    private void onRewardedVideoAdLoaded() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdLoaded();
        }
    }

    private void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    private void onRewardedVideoAdOpened() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdOpened();
        }
    }

    private void onRewardedVideoStarted() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoStarted();
        }
    }

    private void onRewardedVideoAdClosed() {
        // Unregistering happens on every close path, including the end card's close, so later
        // broadcasts from the player no longer reach this instance.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdClosed();
        }
    }

    private void onRewarded() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewarded();
        }
    }

    private void onRewardedVideoAdLeftApplication() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdLeftApplication();
        }
    }

    private void onRewardedVideoCompleted() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoCompleted();
        }
        // The end card is shown right after completion is reported. It relies on loadEndCard
        // having run during videoAdLoaded, otherwise mInterstitialAd is null.
        showEndCard();
    }
}
