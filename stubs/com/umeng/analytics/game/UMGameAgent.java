/*
 * Stand-in for the UMeng analytics SDK, which cannot start in this host: where the real SDK would send
 * an event, this one writes it with its values to the log.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class UMGameAgent {
    public static void init(Context context) {
        Log.i(UMConfigure.TAG, "UMGameAgent.init");
    }

    public static void pay(double money, double coin, int source) {
        Log.i(UMConfigure.TAG, "pay " + money + " " + coin + " " + source);
    }

    public static void buy(String item, int number, double price) {
        Log.i(UMConfigure.TAG, "buy " + item + " " + number + " " + price);
    }

    public static void startLevel(String level) {
        Log.i(UMConfigure.TAG, "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i(UMConfigure.TAG, "finishLevel " + level);
    }
}
