/*
 * Wraps the Pangle (TTAdSdk) rewarded-video flow as a singleton shared by the application and the
 * activity. init sets up the SDK once per process, attachActivity stores the activity and callback
 * and creates the ad loader, and loadRewardVideo requests an ad and keeps it in rewardVideoAd.
 * showRewardVideo plays that stored ad once. Playback events are relayed to the RewardCallback, so
 * each successful load allows exactly one show. All state lives in the instance fields, and
 * loading or showing before attachActivity either does nothing or only reports failure.
 */
package com.selsatra.heroported;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.lua.AppActivity;

public class RewardAdManager {
    private static final RewardAdManager instance = new RewardAdManager();

    /**
     * Guards init, so SDK setup runs at most once however many times init is called.
     */
    private boolean initialized = false;
    private AppActivity activity = null;
    /**
     * May be null; every relay checks it, so events are simply dropped when no callback was given.
     */
    private RewardCallback callback = null;

    /**
     * Created by attachActivity; while it is null, loadRewardVideo does nothing.
     */
    private TTAdNative adNative;
    /**
     * Holds a loaded ad that has not been shown. It is set by onRewardVideoAdLoad and cleared by
     * showRewardVideo, and a new load replaces any unshown ad.
     */
    private TTRewardVideoAd rewardVideoAd;

    private RewardAdManager() {
    }

    public static RewardAdManager getInstance() {
        return instance;
    }

    public void init(Context applicationContext) {
        // initialized is set only after initSdk returns, so if initSdk throws, the next init call
        // tries again.
        if (!initialized) {
            initSdk(applicationContext);
            initialized = true;
        }
    }

    private void initSdk(Context appContext) {
        TTAdSdk.init(appContext, new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("大乱斗")
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程
                .build());
    }

    /**
     * Does nothing until attachActivity has stored an activity.
     */
    public void requestPermission() {
        if (activity != null) {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(activity.getApplicationContext());
        }
    }

    public void attachActivity(AppActivity activity, RewardCallback callback) {
        // A null activity is ignored and the previous state is kept; otherwise callback and
        // adNative are replaced, even if callback is null.
        if (activity != null) {
            this.activity = activity;
            this.callback = callback;

            adNative = TTAdSdk.getAdManager().createAdNative(this.activity.getApplicationContext());
        }
    }

    public boolean showRewardVideo() {
        // The reference is cleared right after showing, so a second call without a new load
        // reports onFailed and returns false.
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            rewardVideoAd = null;
            return true;
        } else {
            if (callback != null) {
                callback.onFailed();
            }
            return false;
        }
    }

    public void loadRewardVideo() {
        // adNative non-null implies attachActivity ran with an activity, which getUserID below
        // relies on.
        if (adNative != null) {
            String userId = activity.getUserID();
            // Requests a landscape ad with a 1920 by 1080 image size and a reward of 30; the user
            // id lets the SDK tie reward verification to the player.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_REWARD_CODE_ID")
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1920, 1080)
                    .setRewardName("钻石") //奖励的名称
                    .setRewardAmount(30)  //奖励的数量
                    .setUserID(userId)//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(TTAdConstant.HORIZONTAL) //期望视频的播放方向
                    .build();

            TTAdNative.RewardVideoAdListener reward = new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // A load error is reported through the same onFailed that showRewardVideo uses
                    // when no ad is stored.
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // onLoaded is reported before the ad is stored, so a showRewardVideo made
                    // synchronously inside onLoaded still finds rewardVideoAd null.
                    if (callback != null) {
                        callback.onLoaded();
                    }
                    rewardVideoAd = ad;
                    // Each playback event of the stored ad maps one-to-one onto a RewardCallback
                    // method; the video-bar click is ignored.
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            if (callback != null) {
                                callback.onShow();
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            if (callback != null) {
                                callback.onClose();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onVideoError() {
                            if (callback != null) {
                                callback.onVideoError();
                            }
                        }

                        @Override
                        public void onRewardVerify(boolean verify, int amount, String name) {
                            // Passes the SDK's verification result, amount and name through
                            // unchanged; whether a reward is granted is left to the callback.
                            if (callback != null) {
                                callback.onVerify(verify, amount, name);
                            }
                        }

                        @Override
                        public void onSkippedVideo() {
                            if (callback != null) {
                                callback.onSkipped();
                            }
                        }
                    });

                    // Download progress for ads that offer an app install is received but not
                    // acted on.
                    rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }

                @Override
                public void onRewardVideoCached() {

                }
            };

            // The result arrives asynchronously through the listener above; this method returns
            // before any ad is stored.
            adNative.loadRewardVideoAd(adSlot, reward);
        }
    }
}
