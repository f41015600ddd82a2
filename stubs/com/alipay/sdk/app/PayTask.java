/*
 * Billing stand-in for the Alipay SDK's PayTask: the real SDK needs Gradle's generated R class and the
 * Alipay app or its web activity, neither of which this host has. It answers unpaid (6001) unless a
 * test's own call to answerNext set another answer for the next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask
{
	private static final String UNPAID = "6001";
	private static String nextStatus = UNPAID;

	public PayTask(Activity activity)
	{
	}

	/**
	 * 仅供测试: 下一次支付的结果
	 */
	public static void answerNext(String resultStatus)
	{
		nextStatus = resultStatus;
	}

	/**
	 * The Alipay SDK's payV2 opens Alipay or its web page to take payment; this stub shows nothing
	 * and ignores showLoading.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading)
	{
		Log.i("PayTask", "payV2 env=" + EnvUtils.getEnv() + " orderInfo=" + orderInfo);
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", nextStatus);
		result.put("memo", UNPAID.equals(nextStatus) ? "用户中途取消" : "");
		nextStatus = UNPAID;
		return result;
	}
}
