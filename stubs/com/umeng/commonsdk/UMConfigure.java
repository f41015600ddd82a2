/*
 * Stand-in for the UMeng analytics SDK, which cannot start in this host: where the real SDK would send
 * an event, this one writes it with its values to the log.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final String TAG = "UMeng";
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        // Only logs; the real init reads the manifest's app key.
        Log.i(TAG, "init deviceType=" + deviceType);
    }

    public static void setProcessEvent(boolean enable) {
        Log.i(TAG, "setProcessEvent " + enable);
    }
}
