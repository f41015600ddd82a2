/*
 * Stand-in for the ad SDK, which is not served: ad services are not rebuilt here.
 * It keeps whether init was called, which the ads that TTAdNative makes need.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    static final String TAG = "TTAdSdk";
    private static final TTAdManager adManager = new TTAdManager();
    static boolean initialized = false;

    public static void init(Context context, TTAdConfig config) {
        Log.i(TAG, "init appId=" + config.appId);
        // Sets only the flag; the real init starts the SDK.
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
