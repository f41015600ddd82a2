/*
 * Stand-in for Cocos2d-x's Lua bridge, which is not served: there is no Lua VM here.
 * It writes the called function and its value to the log, where runs and tests read what reached the game.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaGlobalFunctionWithString(String function, String value) {
        Log.i(TAG, function + " " + value);
    }
}
