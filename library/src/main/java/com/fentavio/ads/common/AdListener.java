package com.fentavio.ads.common;

/**
 * Listener for interstitial ad events. Every method does nothing unless overridden.
 */
public abstract class AdListener {
    /**
     * Called when the ad is loaded.
     */
    public void onAdLoaded() {}

    /**
     * Called when the ad has failed to load, with one of AdRequest's error codes.
     */
    public void onAdFailedToLoad(int errorCode) {}

    /**
     * Called when the ad is shown.
     */
    public void onAdOpened() {}

    /**
     * Called when a click on the ad opens another application.
     */
    public void onAdLeftApplication() {}

    /**
     * Called when the ad is closed.
     */
    public void onAdClosed() {}
}
