package com.fentavio.ads.interstitial;

import android.content.Context;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.banner.AdView;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.AdRequestGenerator;
import com.fentavio.ads.data.CustomEvents;
import com.fentavio.ads.data.HTML;
import com.fentavio.ads.data.Video;
import com.fentavio.ads.logging.ASLog;
import com.fentavio.ads.reward.RewardedVideoAd;
import com.fentavio.ads.reward.RewardedVideoAdListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Loads and shows one full-screen ad, as HTML through an AdView or as a non-rewarded video through
 * RewardedVideoAd. Every path reports to the AdListener set here.
 */
public class InterstitialAd {
    /**
     * At most one of this and mRewardedVideoAd is used. show() and destroy() prefer this one when
     * both are set.
     */
    AdView interstitialAdView;
    private RewardedVideoAd mRewardedVideoAd;
    private Context context;
    private String adUnitId;
    private AdServerService service;
    private AdListener adListener;
    private boolean isEndCard = false;

    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;

        Retrofit adServerRetrofit = new Retrofit.Builder()
                .baseUrl("https://monetization.fentavio.com/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = adServerRetrofit.create(AdServerService.class);
    }

    /**
     * Closing only acts on an HTML interstitial. A video ad is left untouched here.
     */
    public void close() {
        if (this.interstitialAdView != null) {
            this.interstitialAdView.closeInterstitial();
        } else if (this.mRewardedVideoAd != null) {
        }
    }

    public void loadShowCaseAd(AdRequest request, String url) {
        // Showcase loading only runs for the sample app ID after initialization; otherwise the
        // call does nothing and no listener event fires.
        if (MobileAds.isInitialized() && "fentavio-sample-android-app-id".equals(MobileAds.getAppId())) {
            ASLog.d("Requesting ad for showcase from " + url);
            loadAdFromURL(request, url);
        }
    }

    public void loadAd(AdRequest request) {
        // adUnitId must be set before loading, since it goes into both the URL and the request
        // body.
        String url = request.getRequestURL(context, adUnitId);
        loadAdFromURL(request, url);
    }

    private void loadAdFromURL(AdRequest request, String url) throws IllegalArgumentException {
        // Without MobileAds initialized, the request is dropped with only a log line, and the
        // listener gets no failure callback.
        if (!MobileAds.isInitialized()) {
            ASLog.e("You must initialize MobileAds before requesting ad!");
            return;
        }

        // Ad type 1 marks the request as interstitial in the generated request.
        int adType = 1;

        ASLog.d("Sending Interstitial Ad Request: " + adUnitId);

        // adUnitId should be set before loading, since it is read here and again when the response
        // arrives.
        ASAdRequest adRequest = AdRequestGenerator.generateAdRequest(context, adUnitId, adType, request, null);

        final long startTime = System.currentTimeMillis();

        Call<ASAdResponse> call = service.sendAdRequest(url, adRequest);

        // Retrofit delivers onResponse or onFailure later, so the listener hears the outcome
        // asynchronously and loadAd returns before any result. Error codes passed on: 3 when the
        // server answers 204, 2 when the request itself fails, and 0 for every other unexpected
        // answer.
        call.enqueue(new Callback<ASAdResponse>() {
            @Override
            public void onResponse(Call<ASAdResponse> call, Response<ASAdResponse> response) {
                final long responseTimeMillis = System.currentTimeMillis();

                ASLog.d("Ad Response Received: " + adUnitId + " elapsed time " + (responseTimeMillis - startTime));

                // Error codes passed to the listener: 0 for bad or unexpected responses, 3 for no
                // fill (HTTP 204), 2 for network failure.
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            renderAd(response.body());
                        } else {
                            ASLog.e("Unexpected ad response");
                            // A 200 with an empty or unparseable body counts as a failed load, not
                            // a success.
                            onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    } else if (response.code() == 204) {
                        ASLog.e("No fill from ad server");
                        onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    } else {
                        ASLog.e("Received unexpected HTTP response code: " + response.code());
                        onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                } else {
                    ASLog.e("Received error HTTP response code: " + response.code());
                    onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ASAdResponse> call, Throwable t) {
                ASLog.e("Ad Request Failed: " + t.getMessage() + " : " + adUnitId);
                onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    private void renderAd(ASAdResponse asAdResponse) {
        // An HTML payload takes priority when the response carries both HTML and video.
        // HTML takes precedence over video. A response carrying both is rendered only as HTML, and
        // one with neither is reported as a load failure with code 0.
        if (asAdResponse.getHtml() != null) {
            renderHTMLAd(asAdResponse.getHtml());
        } else if (asAdResponse.getVideo() != null) {
            renderVideoAd(asAdResponse.getVideo());
        } else {
            ASLog.e("Unexpected ad response");
            onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    private void renderVideoAd(Video video) {
        // loaded turns true before the video has finished loading; isLoaded() therefore reports
        // that an ad was received, not that it is ready to show.
        // loaded is set before the video player reports anything, so isLoaded() is true even if
        // the wrapped ad later calls onRewardedVideoAdFailedToLoad.
        loaded = true;
        // The HTML view of an earlier load is dropped, so show() plays this video.
        interstitialAdView = null;
        mRewardedVideoAd = new RewardedVideoAd(context);
        // Served as an interstitial, so no reward is given and the reward-only callbacks below are
        // ignored.
        // A video shown through an interstitial is marked as not rewarded. The started, rewarded
        // and completed callbacks below are left empty because an interstitial listener has no
        // matching events.
        mRewardedVideoAd.setRewarded(false);
        mRewardedVideoAd.setAdUnitId(adUnitId);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                onInterstitialAdLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                onInterstitialAdFailedToLoad(errorCode);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                onInterstitialAdOpened();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewarded() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                onInterstitialAdLeftApplication();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                onInterstitialAdClosed();
            }
        });
        // The listener must be attached before this call, because videoAdLoaded reports the loaded
        // event synchronously through it.
        mRewardedVideoAd.videoAdLoaded(video);
    }

    private void renderHTMLAd(HTML html) {
        // When any of markup, click URL or impression URL is missing, nothing is rendered and the
        // listener hears a failed load with code 0.
        if (html.getMarkup() != null && html.getClickURL() != null && html.getImpressionURL() != null) {
            renderAd(html.getMarkup(), html.getClickURL(), html.getImpressionURL(), false, html.getCustomEvents());
        } else {
            ASLog.e("Unexpected ad response");
            onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    public void show() {
        // The HTML view is checked first. A video load clears it, so the latest load is shown.
        if (interstitialAdView != null) {
            interstitialAdView.showInterstitial();
        } else if (mRewardedVideoAd != null) {
            mRewardedVideoAd.show();
        }
    }

    public void destroy() {
        if (interstitialAdView != null) {
            interstitialAdView.destroy();
        } else if (mRewardedVideoAd != null) {
        }
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Only covers HTML ads; it is always false for a video ad even after it loads.
     */
    public boolean isReady() {
        return interstitialAdView != null && interstitialAdView.isInterstitialReady();
    }

    /**
     * Renders markup as a plain interstitial: not an end card, and with no custom events.
     */
    public void renderAd(String adContent, String clickUrl, String impressionUrl) {
        renderAd(adContent, clickUrl, impressionUrl, false, null);
    }

    /**
     * Public so a caller can render markup directly. isEndCard is kept to hide the listener logs
     * for end-card use.
     */
    public void renderAd(String markup, String clickUrl, String impressionURL, boolean isEndCard, CustomEvents customEvents) {
        this.isEndCard = isEndCard;
        loaded = true;
        // The view is created in interstitial mode, and every AdView event is forwarded to this
        // object's own listener. This method is public so that RewardedVideoAd can reuse it to
        // render an end card.
        // The true flag creates the AdView in interstitial mode, which show() and close() depend
        // on.
        interstitialAdView = new AdView(context, true);
        interstitialAdView.setAdUnitId(adUnitId);
        interstitialAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onInterstitialAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                onInterstitialAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                onInterstitialAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                onInterstitialAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                onInterstitialAdClosed();
            }
        });

        interstitialAdView.renderAd(markup, clickUrl, impressionURL, isEndCard, customEvents);
    }

    /**
     * The listener is read at event time, so setting it after load still gets later events. With
     * no listener, events are dropped.
     * Each forwarder is a no-op while no listener is set, so events arriving before setAdListener
     * are lost.
     */
    private void onInterstitialAdClosed() {
        if (adListener != null) {
            if (!isEndCard)
                ASLog.d("Firing onAdClosed event");

            adListener.onAdClosed();

        }
    }

    private void onInterstitialAdLeftApplication() {
        if (adListener != null) {
            if (!isEndCard)
                ASLog.d("Firing onAdLeftApplication event");

            adListener.onAdLeftApplication();
        }
    }

    private void onInterstitialAdOpened() {
        if (adListener != null) {
            if (!isEndCard)
                ASLog.d("Firing onAdOpened event");

            adListener.onAdOpened();
        }
    }

    private void onInterstitialAdFailedToLoad(int errorCode) {
        if (adListener != null) {
            if (!isEndCard)
                ASLog.d("Firing onAdFailedToLoad event");

            adListener.onAdFailedToLoad(errorCode);
        }
    }

    private void onInterstitialAdLoaded() {
        if (adListener != null) {
            if (!isEndCard)
                ASLog.d("Firing Interstitial onAdLoaded event");

            adListener.onAdLoaded();
        }
    }
}
