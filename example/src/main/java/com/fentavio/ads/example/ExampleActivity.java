/*
 * Builds an interstitial and a rewarded video ad in onCreate and chains them through their
 * listeners. The interstitial loads first and shows itself from onAdLoaded. Closing it loads the
 * rewarded ad, which also shows itself as soon as it has loaded. Both listeners read the two ad
 * fields, so both ads exist before any load starts. Every event is printed to standard output.
 */
package com.fentavio.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.interstitial.InterstitialAd;
import com.fentavio.ads.reward.RewardedVideoAd;
import com.fentavio.ads.reward.RewardedVideoAdListener;

/**
 * An app's part: it starts the SDK, loads an interstitial and shows it once loaded, then, when it
 * is closed, does the same with a rewarded video ad, and prints every listener event.
 */
public class ExampleActivity extends Activity {
    /**
     * Kept in a field so the listener's callbacks can reach the ad that called them.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Read by the interstitial's onAdClosed, so it must be set before the interstitial can close.
     */
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the SDK with the app's ID before any ad object is built.
        MobileAds.initialize(this, "fentavio-example-app-id");

        // Built first, though it loads last, so that mRewardedVideoAd is never null when the
        // interstitial's onAdClosed uses it.
        mRewardedVideoAd = new RewardedVideoAd(this);
        mRewardedVideoAd.setAdUnitId("example-rewarded");
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                print("rewarded: loaded");
                // The chain ends here: nothing else is loaded after the rewarded ad.
                mRewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Nothing retries after a failure, so the example simply stops here.
                print("rewarded: failed to load, error " + errorCode);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                print("rewarded: opened");
            }

            @Override
            public void onRewardedVideoStarted() {
                print("rewarded: started");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                print("rewarded: closed");
            }

            @Override
            public void onRewarded() {
                print("rewarded: rewarded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                print("rewarded: left application");
            }

            @Override
            public void onRewardedVideoCompleted() {
                print("rewarded: completed");
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("example-interstitial");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                print("interstitial: loaded");
                // Shown at once, so there is no separate readiness check.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // When the interstitial fails, the rewarded ad is never requested, because only
                // onAdClosed loads it.
                print("interstitial: failed to load, error " + errorCode);
            }

            @Override
            public void onAdOpened() {
                print("interstitial: opened");
            }

            @Override
            public void onAdLeftApplication() {
                print("interstitial: left application");
            }

            @Override
            public void onAdClosed() {
                print("interstitial: closed");
                // Closing the interstitial starts the second half of the chain, with a fresh
                // request that has no extra settings.
                mRewardedVideoAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // Called last, after the listener is set, so no event is lost.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static void print(String event) {
        // The prefix sets the app's own lines apart from other output.
        System.out.println("[app] " + event);
    }
}
