/*
 * Stand-in for the ad SDK, which is not served: ad services are not rebuilt here.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void requestPermissionIfNecessary(Context context) {
        // Only logs; the real SDK asks for runtime permissions.
        Log.i(TTAdSdk.TAG, "requestPermissionIfNecessary");
    }
}
