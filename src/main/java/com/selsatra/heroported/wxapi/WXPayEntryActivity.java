/*
 * Passes the intent that started it to the shared WxPayManager and finishes at once, so it never
 * shows a screen.
 */
package com.selsatra.heroported.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.selsatra.pay.PayManager;

/**
 * WeChat answers a pay request through this activity; the WxPayManager reports the result.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayManager.getInstance().getWxPay().handleIntent(getIntent());
        finish();
    }
}
