/*
 * Singleton that turns a game purchase into a payment dialog from the cn.selsatra.pay SDK and
 * reports the result back to Lua. init(activity) must run before pay: it stores the activity used
 * for the user id and toasts, and it registers the result listener. The listener turns each result
 * into a JSON string sent through BLHelper.dealPayCallback, then shows the SDK's message as a
 * toast. The lifecycle hooks at the end have empty bodies.
 */
package com.selsatra.heroported;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.selsatra.pay.BasePay;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private static PayManager instance = new PayManager();

    /**
     * Null until init; pay called before init throws NullPointerException at activity.getUserID().
     */
    private AppActivity activity = null;

    private PayManager() {
    }

    public static PayManager getInstance() {
        return instance;
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        initPaySdk();
    }

    public void pay(String orderID, String content, float amount) {
        if (isValidOrder(orderID)) {

            // Extra fields passed to the SDK dialog together with the order id, text, formatted
            // amount and the PAY_URL meta-data.
            Map<String, String> params = new HashMap<>();
            params.put("subject", content);
            params.put("userID", activity.getUserID());
            params.put("validKey", "123");
            params.put("vendor", BLHelper.getVendorName());

            // Locale.US keeps a period as the decimal separator whatever the device locale is. For
            // example, 9.5f becomes "9.50" and 10f becomes "10.00".
            String money = String.format(Locale.US, "%.2f", amount);
            cn.selsatra.pay.PayManager.getInstance().showPayDialog(orderID, content, money, BLHelper.getPayUrl(), params);
        }
    }

    public boolean isValidOrder(String orderID) {
        return true;
    }

    public boolean isSupported() {
        return false;
    }

    /**
     * Posts through AppActivity and not directly, and does nothing before init.
     */
    private void showToast(String msg) {
        if (activity != null) {
            activity.postMessage(BLHelper.MSG_WHAT_TOAST, msg);
        }
    }

    protected void initPaySdk() {
        // Registers the result listener once, with the activity stored by init; setSandbox is
        // applied after init returns.
        cn.selsatra.pay.PayManager.getInstance().init(activity, "YOUR_WECHAT_APP_ID", "YOUR_MERCHANT_ID", "YOUR_APP_ID", new BasePay.PayResultListener() {
            @Override
            public void onResult(int type, Map<String, String> info) {
                Log.e("cocos2d", info.toString());
                // 2 and 1 report a failed payment, 0 a successful one
                if (type == 2) {
                    notifyPayFailure(info.get("order"));
                } else if (type == 1) {
                    notifyPayFailure(info.get("order"));
                } else if (type == 0) {
                    notifyPaySuccess(info.get("order"), info.get("name"));
                }
                // Runs for every result type, including types other than 0, 1 and 2, which reach
                // only the toast and never Lua; a missing "msg" key posts null.
                showToast(info.get("msg"));
            }
        });
        cn.selsatra.pay.PayManager.getInstance().setSandbox(false);
    }

    /**
     * Sends {"succeed":true,"id":...,"name":...} to Lua. Android's JSONObject.put removes the key
     * when the value is null, so a missing order or name leaves that field out.
     */
    public void notifyPaySuccess(String orderID, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("succeed", true);
            jsonObject.put("id", orderID);
            jsonObject.put("name", name);
            BLHelper.dealPayCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"succeed":false,"id":...}; a null order id leaves out "id", as in notifyPaySuccess.
     */
    public void notifyPayFailure(String orderID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("succeed", false);
            jsonObject.put("id", orderID);
            BLHelper.dealPayCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAttach(Context context) {

    }

    /**
     * Called from GameApplication.onCreate, and onApplicationTerminate from onTerminate; both do
     * nothing, like the other hooks here.
     */
    public void onApplicationCreate(Application application) {

    }

    public void onApplicationTerminate(Application application) {

    }

    public void onStart(Context context) {

    }

    public void onStop(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onRestart(Context context) {

    }

    public void onDestroy(Context context) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onLowMemory(Context context) {
    }
}
