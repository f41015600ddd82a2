/*
 * Drives one reward video through load and show and checks the JSON events that AppActivity sends
 * to LuaAdsCallback. A second show with nothing loaded is expected to report failed.
 */
package com.selsatra.heroported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {
    @Test
    public void loadedAdPlaysThroughThenNoAdIsLeft() {
        Game.launch();
        BLHelper.setUserID("u1");
        BLHelper.loadAds();
        assertEquals(Arrays.asList("{\"event\":\"loaded\"}"), Game.lua("LuaAdsCallback"));
        // The ad request is logged under TTAdSdk ending in userID=u1, so the user id set before
        // loading goes with the request.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(item -> item.msg.endsWith("userID=u1")));

        ShadowLog.clear();
        BLHelper.showAds();
        // Order matters here: show, complete, verify with amount 30 and name 钻石, then close.
        assertEquals(Arrays.asList("{\"event\":\"show\"}", "{\"event\":\"complete\"}",
                "{\"event\":\"verify\",\"verify\":true,\"amount\":30,\"name\":\"钻石\"}", "{\"event\":\"close\"}"),
                Game.lua("LuaAdsCallback"));

        ShadowLog.clear();
        BLHelper.showAds();
        assertEquals(Arrays.asList("{\"event\":\"failed\"}"), Game.lua("LuaAdsCallback"));
    }
}
