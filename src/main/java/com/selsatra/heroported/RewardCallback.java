/*
 * Reward-video events; AppActivity implements them and turns each into one JSON event for
 * BLHelper.dealAdsCallback.
 */
package com.selsatra.heroported;

/**
 * The reward video's events, as RewardAdManager reports them.
 */
public interface RewardCallback {
    void onLoaded();

    void onFailed();

    void onShow();

    void onClose();

    void onComplete();

    void onVideoError();

    void onVerify(boolean verify, int amount, String name);

    void onSkipped();
}
