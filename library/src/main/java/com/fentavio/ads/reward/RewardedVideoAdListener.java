package com.fentavio.ads.reward;

/**
 * Listener for {@link RewardedVideoAd} events.
 */
public abstract class RewardedVideoAdListener {
  /**
   * Called when the rewarded video ad is loaded.
   */
  public void onRewardedVideoAdLoaded() {}

  /**
   * Called when the rewarded video ad has failed to load.
   */
  public void onRewardedVideoAdFailedToLoad(int errorCode) {}

  /**
   * Called when the rewarded video ad is opened.
   */
  public void onRewardedVideoAdOpened() {}

  /**
   * Called when the rewarded video ad starts playing.
   */
  public void onRewardedVideoStarted() {}

  /**
   * Called when the rewarded video ad is closed.
   */
  public void onRewardedVideoAdClosed() {}

  /**
   * Called when the user is rewarded.
   */
  public void onRewarded() {}

  /**
   * Called when the rewarded action causes the user to leave the application.
   */
  public void onRewardedVideoAdLeftApplication() {}

  /**
   * Called when the rewarded video ad has completed playing.
   */
  public void onRewardedVideoCompleted() {}
}
