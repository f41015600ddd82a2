/*
 * End-to-end payment tests. Each test starts an OrderServer, launches the game, points PAY_URL at
 * the server and sets user u1. BLHelper.pay opens a dialog whose views carry a type tag; clicks
 * pick a method and pay, and the order form reaches the server. The outcome is read from the
 * LuaPayCallback lines the bridge logged. PayTask answers Alipay payments unpaid unless answerNext
 * set another status, and the WeChat answer is replayed through WXPayEntryActivity.
 */
package com.selsatra.heroported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selsatra.pay.R;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.selsatra.heroported.wxapi.WXPayEntryActivity;
import com.selsatra.payserver.OrderServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private OrderServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new OrderServer();
        activity = Game.launch();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("PAY_URL", server.url());
        BLHelper.setUserID("u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The views in the tree that match. */
    private static List<View> find(View view, Predicate<View> match) {
        // Depth-first walk that tests a parent before its children, root included.
        List<View> found = new ArrayList<>();
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), match));
            }
        }
        return found;
    }

    private static View dialogView(String type) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Returns the first match in tree order in the latest dialog, and throws
        // IndexOutOfBoundsException when no view has that type tag.
        return find(root, view -> type.equals(view.getTag(R.id.tag_type))).get(0);
    }

    private static JSONObject payResult() throws Exception {
        // Waits for the first LuaPayCallback line and parses it. Older lines stay in the log, so
        // tests clear ShadowLog before a second payment.
        Game.await(() -> !Game.lua("LuaPayCallback").isEmpty());
        return new JSONObject(Game.lua("LuaPayCallback").get(0));
    }

    private void payWithAlipay(String orderID) {
        // The price 6f is in yuan; the Alipay form carries it as "6.00".
        BLHelper.pay(orderID, "钻石礼包", 6f);
        dialogView("alipay").performClick();
        dialogView("pay").performClick();
    }

    @Test
    public void dialogShowsTheOrderAndCloseCancels() throws Exception {
        BLHelper.pay("order1", "钻石礼包", 6f);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each text must appear exactly once: the product name, the price after ￥ and a space with
        // two decimals, and the version.
        for (String text : new String[] {"钻石礼包", "￥ 6.00", "1.0.0"}) {
            assertEquals(text, 1, find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString())).size());
        }
        // The first dialog preselects WeChat.
        assertEquals(true, dialogView("wxpay").getTag(R.id.tag_select));
        assertEquals(false, dialogView("alipay").getTag(R.id.tag_select));

        // Closing the dialog reports a failed result that carries the order id, together with the
        // cancel toast.
        dialogView("close").performClick();
        JSONObject result = payResult();
        assertEquals(false, result.get("succeed"));
        assertEquals("order1", result.get("id"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayUnpaidFailsAndPaidSucceeds() throws Exception {
        // With no answerNext call, PayTask answers 6001, so this first payment fails.
        payWithAlipay("order2");
        JSONObject result = payResult();
        assertEquals(false, result.get("succeed"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Map<String, String> form = server.lastForm();
        assertEquals("YOUR_APP_ID", form.get("app_id"));
        // The order id travels as product_code, and app_id and vendor come from the app's
        // settings.
        assertEquals("order2", form.get("product_code"));
        assertEquals("6.00", form.get("total_amount"));
        assertEquals("钻石礼包", form.get("subject"));
        assertEquals("u1", form.get("userID"));
        assertEquals("YOUR_VENDOR_NAME", form.get("vendor"));

        ShadowLog.clear();
        // Applies only to the next payV2; PayTask goes back to 6001 after answering, so later
        // payments start unpaid again.
        PayTask.answerNext("9000");
        payWithAlipay("order3");
        result = payResult();
        assertEquals(true, result.get("succeed"));
        assertEquals("order3", result.get("id"));
        assertEquals("钻石礼包", result.get("name"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sandboxIsTheEnvOfThePayment() throws Exception {
        // With sandbox on, the payment runs with EnvUtils set to SANDBOX, as the first PayTask log
        // line shows. Both the singleton flag and the static env outlive the test, so the finally
        // resets them.
        cn.selsatra.pay.PayManager.getInstance().setSandbox(true);
        try {
            payWithAlipay("order4");
            payResult();
            assertTrue(ShadowLog.getLogsForTag("PayTask").get(0).msg.startsWith("payV2 env=SANDBOX"));
        } finally {
            cn.selsatra.pay.PayManager.getInstance().setSandbox(false);
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        }
    }

    @Test
    public void serverErrorFailsTheOrder() throws Exception {
        Map<String, String> extras = new HashMap<>();
        // With an empty price and no extras, the form still reaches the server under product_code
        // order5, and the test expects the order to fail with 生成订单失败.
        cn.selsatra.pay.PayManager.getInstance().createOrder(1, "order5", "钻石礼包", "", server.url(), extras);
        assertEquals(false, payResult().get("succeed"));
        assertEquals("order5", server.lastForm().get("product_code"));
        assertEquals("生成订单失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondPayWhileOneIsOpenIsRefused() throws Exception {
        payWithAlipay("order6");
        payWithAlipay("order7");
        assertEquals("存在未完成的订单,防止重复支付", ShadowToast.getTextOfLatestToast());
        // order6's result comes from its background work, so the test waits for both lines; the
        // refusal is logged first.
        Game.await(() -> Game.lua("LuaPayCallback").size() == 2);
        // the refusal reports the refused order, and the open order keeps its own
        assertEquals("order7", new JSONObject(Game.lua("LuaPayCallback").get(0)).get("id"));
        assertEquals("order6", new JSONObject(Game.lua("LuaPayCallback").get(1)).get("id"));
    }

    @Test
    public void nextDialogPreselectsTheLastMethod() throws Exception {
        payWithAlipay("order8");
        // Waiting for order8's result closes the open order; otherwise order9 would be refused as
        // in the test above.
        payResult();
        BLHelper.pay("order9", "钻石礼包", 6f);
        // The method used last is remembered, so the next dialog preselects Alipay.
        assertEquals(true, dialogView("alipay").getTag(R.id.tag_select));
        assertEquals(false, dialogView("wxpay").getTag(R.id.tag_select));
    }

    @Test
    public void wechatPaysInFenAndReportsTheAnswer() throws Exception {
        // 9.9f is slightly below 9.9, so 9.9f × 100 truncated would give 989. The form is expected
        // to carry "990", so the fen amount is rounded.
        BLHelper.pay("order10", "月卡", 9.9f);
        dialogView("pay").performClick();
        // The first reported result is a failure, although the form has already reached the
        // server.
        assertEquals(false, payResult().get("succeed"));
        assertEquals("990", server.lastForm().get("total_fee"));
        assertEquals("order10", server.lastForm().get("out_trade_no"));

        // WeChat's answer, sent the way WeChat sends it
        ShadowLog.clear();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        // The response is packed into a Bundle the way WeChat sends it, with the token key and a
        // sendresp content naming the app id, and it is addressed to WXPayEntryActivity.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(activity, args));
        // The activity that MMessageActV2 started is captured and created from its intent. Its
        // onCreate hands the intent to WxPayManager and finishes, and errCode 0 reaches onResp as
        // ERR_OK.
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(answer);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        // Because the log was cleared above, the first LuaPayCallback line is the success this
        // answer produced.
        assertEquals(true, payResult().get("succeed"));
    }
}
