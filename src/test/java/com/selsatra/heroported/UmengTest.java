/*
 * Each BLHelper Umeng call is expected to produce one UMeng log line that names the call and its
 * arguments, in call order.
 */
package com.selsatra.heroported;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengTest {
    @Test
    public void gameCallsReachUmengWithTheirValues() {
        Game.launch();
        // Clearing drops the lines logged during launch, so only these six calls are compared.
        ShadowLog.clear();
        BLHelper.umengPay(6.0, 60.0, 2);
        BLHelper.umengBuy("sword", 3, 1.5);
        BLHelper.umengStartLevel("1-1");
        BLHelper.umengFinishLevel("1-1");
        BLHelper.umengEventObject("share", "wechat");
        BLHelper.umengEventValue("kill", 5);

        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMeng")) {
            events.add(item.msg);
        }
        // onEventValue shows {} because AppActivity passes an empty attribute map with the value.
        assertEquals(Arrays.asList("pay 6.0 60.0 2", "buy sword 3 1.5", "startLevel 1-1", "finishLevel 1-1",
                "onEvent share wechat", "onEventValue kill {} 5"), events);
    }
}
