/*
 * Stand-in for the UMeng analytics SDK, which cannot start in this host: where the real SDK would send
 * an event, this one writes it with its values to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode {
        LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i(UMConfigure.TAG, "setPageCollectionMode " + mode);
    }

    public static void onResume(Context context) {
        Log.i(UMConfigure.TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(UMConfigure.TAG, "onPause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(UMConfigure.TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.i(UMConfigure.TAG, "onEventValue " + eventId + " " + map + " " + value);
    }
}
