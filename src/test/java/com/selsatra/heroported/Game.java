/*
 * Shared test helpers that launch AppActivity through its full lifecycle, read back the calls that
 * reached Lua from the bridge's log lines, and pump the main looper until background work reports
 * done.
 */
package com.selsatra.heroported;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the launched game and what reached its Lua side. */
final class Game {
    private Game() {
    }

    static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The values that the Lua global function got, in order. */
    static List<String> lua(String function) {
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            // A line reads "<function> <value>"; requiring the space stops a shorter name from
            // matching longer function names. ShadowLog keeps lines until it is cleared, so
            // results pile up across calls.
            if (item.msg.startsWith(function + " ")) {
                values.add(item.msg.substring(function.length() + 1));
            }
        }
        return values;
    }

    /** Runs the main looper until the background work is done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up with an AssertionError after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the tasks queued on the main looper, such as AsyncTask's onPostExecute;
            // the short sleep lets worker threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
