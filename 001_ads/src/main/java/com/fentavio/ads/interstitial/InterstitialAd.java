package com.fentavio.ads.interstitial;

import android.content.Context;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.banner.AdView;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.AdRequestGenerator;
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

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private com.fentavio.ads.common.AdListener adListener;

    private Context context;
    private com.fentavio.ads.reward.RewardedVideoAd mRewardedVideoAd;
    AdView interstitialAdView;
    private AdServerService service;

    public InterstitialAd(Context context) {
        this.context = context;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://adserver.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        this.service = retrofit.create(AdServerService.class);
    }

    /**
     * Closing only acts on an HTML interstitial. A video ad is left untouched here.
     */
    public void close() {
        if (interstitialAdView != null) {
            interstitialAdView.closeInterstitial();
        } else if (mRewardedVideoAd != null) {
        }
    }

    public void loadAd(com.fentavio.ads.common.AdRequest adRequest) throws IllegalArgumentException {
        // Without MobileAds initialized, the request is dropped with only a log line, and the
        // listener gets no failure callback.
        if (!MobileAds.isInitialized()) {
            ASLog.e("You must initialize MobileAds before requesting ad!");
            return;
        }

        ASLog.d("Sending Ad Request: " + adUnitId);

        // adUnitId should be set before loading, since it is read here and again when the response
        // arrives.
        ASAdRequest asAdRequest = AdRequestGenerator.generateAdRequest(context, adUnitId, 1);
        final String url = adRequest.getRequestURL(context);

        Call<ASAdResponse> call = this.service.sendAdRequest(url, asAdRequest);
        // Retrofit delivers onResponse or onFailure later, so the listener hears the outcome
        // asynchronously and loadAd returns before any result. Error codes passed on: 3 when the
        // server answers 204, 2 when the request itself fails, and 0 for every other unexpected
        // answer.
        call.enqueue(new Callback<ASAdResponse>() {
            @Override
            public void onResponse(Call<ASAdResponse> call, Response<ASAdResponse> response) {
                ASLog.d("Ad Response Received: " + adUnitId);

                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            renderAd(response.body());
                        } else {
                            ASLog.e("Unexpected ad response");
                            onInterstitialAdFailedToLoad(0);
                        }
                    } else if (response.code() == 204) {
                        ASLog.e("No fill from ad server");
                        onInterstitialAdFailedToLoad(3);
                    } else {
                        ASLog.e("Received unexpected HTTP response code: " + response.code());
                        onInterstitialAdFailedToLoad(0);
                    }
                } else {
                    ASLog.e("Received error HTTP response code: " + response.code());
                    onInterstitialAdFailedToLoad(0);
                }
            }

            @Override
            public void onFailure(Call<ASAdResponse> call, Throwable t) {
                ASLog.e("Ad Request Failed: " + t.getMessage() + " : " + adUnitId);
                onInterstitialAdFailedToLoad(2);
            }
        });
    }

    private void renderAd(ASAdResponse adResponse) {
        // HTML takes precedence over video. A response carrying both is rendered only as HTML, and
        // one with neither is reported as a load failure with code 0.
        if (adResponse.getHtml() != null) {
            renderHTMLAd(adResponse.getHtml());
        } else if (adResponse.getVideo() != null) {
            renderVideoAd(adResponse.getVideo());
        } else {
            ASLog.e("Unexpected ad response");
            onInterstitialAdFailedToLoad(0);
        }
    }

    private void renderVideoAd(Video videoData) {
        // loaded is set before the video player reports anything, so isLoaded() is true even if
        // the wrapped ad later calls onRewardedVideoAdFailedToLoad.
        loaded = true;
        mRewardedVideoAd = new RewardedVideoAd(this.context);
        // A video shown through an interstitial is marked as not rewarded. The started, rewarded
        // and completed callbacks below are left empty because an interstitial listener has no
        // matching events.
        mRewardedVideoAd.setRewarded(false);
        mRewardedVideoAd.setAdUnitId(this.adUnitId);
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
        mRewardedVideoAd.videoAdLoaded(videoData);
    }

    private void renderHTMLAd(HTML htmlObject) {
        // When any of markup, click URL or impression URL is null, nothing is rendered and no
        // callback fires, so the listener never hears either loaded or failed for this response.
        if (htmlObject.getMarkup() != null && htmlObject.getClickURL() != null && htmlObject.getImpressionURL() != null) {
            renderAd(htmlObject.getMarkup(), htmlObject.getClickURL(), htmlObject.getImpressionURL());
        }
    }

    public void show() {
        // The HTML view is checked first. After a load, only one of the two fields has been set by
        // that load.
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

    public void setAdListener(com.fentavio.ads.common.AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void renderAd(String adContent, String clickUrl, String impressionUrl) {
        // The view is created in interstitial mode, and every AdView event is forwarded to this
        // object's own listener. This method is public so that RewardedVideoAd can reuse it to
        // render an end card.
        loaded = true;
        interstitialAdView = new AdView(context, true);
        interstitialAdView.setAdUnitId(this.adUnitId);
        interstitialAdView.setAdListener(new com.fentavio.ads.common.AdListener() {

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
        interstitialAdView.renderAd(adContent, clickUrl, impressionUrl);
    }

    /**
     * Each forwarder is a no-op while no listener is set, so events arriving before setAdListener
     * are lost.
     */
    private void onInterstitialAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    private void onInterstitialAdLeftApplication() {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    private void onInterstitialAdOpened() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    private void onInterstitialAdFailedToLoad(int errorCode) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    private void onInterstitialAdLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
