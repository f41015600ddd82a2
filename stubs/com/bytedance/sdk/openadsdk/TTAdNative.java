/*
 * Stand-in for the ad SDK, which is not served: ad services are not rebuilt here.
 * Before TTAdSdk.init a load fails; after it, the loaded ad is made from the slot.
 */
package com.bytedance.sdk.openadsdk;

import android.util.Log;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        Log.i(TTAdSdk.TAG, "loadRewardVideoAd codeId=" + slot.codeId + " userID=" + slot.userID);
        if (!TTAdSdk.initialized) {
            listener.onError(-1, "TTAdSdk is not initialized");
            return;
        }
        // Answers at once, before returning; the real SDK answers after a network load.
        listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
        listener.onRewardVideoCached();
    }
}
