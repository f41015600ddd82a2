/*
 * On each process start, gives PayManager its creation hook, starts the reward-ad SDK and sets up
 * Umeng analytics with manual page collection; on termination it forwards to PayManager.
 */
package com.selsatra.heroported;

import androidx.multidex.MultiDexApplication;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class GameApplication  extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        PayManager.getInstance().onApplicationCreate(this);
        RewardAdManager.getInstance().init(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setProcessEvent(true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        PayManager.getInstance().onApplicationTerminate(this);
    }
}
