/*
 * Alipay channel: pay() turns away a second concurrent order, records the order in the BasePay
 * fields, then runs an AsyncTask. The task posts the order parameters to the server, reads the
 * order string from the JSON reply and hands it to the Alipay SDK's PayTask. The SDK's result map
 * returns on the main thread in onPostExecute and becomes onSuccess or onFailure, both of which
 * reset the paying flag. init must have been called so appId, activity and listener are set.
 */
package cn.selsatra.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.selsatra.pay.BasePay;
import cn.selsatra.pay.common.PayUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付实体类
 *
 */
public class AlipayPayment extends BasePay
{
	/**
	 * AppId
	 */
	private String appId;
	/**
	 * 是否使用沙盒
	 */
	private boolean sandbox = false;

	/**
	 * 
	 * 设置沙盒支付环境
	 * @param sandbox 是否使用沙盒服务器
	 */
	public void setSandbox(boolean sandbox)
	{
		this.sandbox = sandbox;
	}
	/**
	 * 初始化
	 * @param activity Activity
	 * @param appId 支付宝应用AppId
	 * @param listener 支付结果回调
	 */
	public void init(Activity activity, String appId,PayResultListener listener)
	{
		this.activity = activity;
		this.appId = appId;
		this.listener = listener;
	}
	
	
	/**
	 * 发起支付
	 * @param orderNo 订单号
	 * @param productName 商品名称
	 * @param price 价格
	 * @param url 订单请求url
	 * @param extras 其他参数
	 */
	public void pay(final String orderNo, final String productName,final String price, final String url,final Map<String,String> extras) 
	{    	
		// A second call while an order is in flight is answered with onRefused (code 2) for that
		// call's order only.
		if (paying)
		{
			onRefused(orderNo, productName, price);
			return;
		}
		// Set before the task starts and cleared by reset when onSuccess or onFailure reports the
		// result.
		paying = true;
		this.orderNo = orderNo;
		this.productName = productName;
		this.price = price;
		
		Map<String, String> params = buildParams(orderNo, productName, price,extras);
		
		@SuppressWarnings("rawtypes")
		AsyncTask asyncTask = new AsyncTask()
		{
			@Override
			protected void onPostExecute(Object result)
			{
				@SuppressWarnings("unchecked")
				Map<String, String> payResult = (Map<String, String>) result;
				handleResult(payResult);
			}

			@Override
			protected Object doInBackground(Object[] params)
			{
				// Runs on the AsyncTask worker thread, so the network call and the blocking payV2
				// stay off the main thread.
				return fetchOrderInfo();
			}

			protected Map<String, String> fetchOrderInfo(Void... voids)
			{
				try
				{
					String paramString = PayUtils.buildQuery(params, false);
					PayUtils.log("请求订单信息:" + paramString);

					Map<String, String> header = new HashMap<String, String>();
					header.put("Content-Type", "application/x-www-form-urlencoded");

					String respondMsg = PayUtils.post(url, paramString, header);

					PayUtils.log("respondMsg:" + respondMsg);

					String orderInfo = "";

					JSONObject result = new JSONObject(respondMsg);
					// The reply must be JSON with an int error field. Only error 0 with a
					// non-empty data.orderInfo proceeds; anything else returns null and is
					// reported as "生成订单失败".
					if (result.getInt("error") == 0)
					{
						JSONObject data = result.getJSONObject("data");
						orderInfo = data.getString("orderInfo");
					}

					if (TextUtils.isEmpty(orderInfo))
					{
						return null;
					}

					// Sandbox is switched on before PayTask is built; when sandbox is false the
					// environment is left as it was, not switched back.
					if (sandbox)
					{
						EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
					}

					PayUtils.log("orderInfo:" + orderInfo);
					// 构造PayTask 对象
					PayTask alipay = new PayTask(activity);
					// 调用支付接口,获取支付结果
					return alipay.payV2(orderInfo, true);
				} catch (Exception e)
				{
					// Any exception, including a non-JSON reply or a missing field, ends in null,
					// which handleResult reports as a failure with code 2.
					e.printStackTrace();
					PayUtils.logError("生成订单异常:" + e.toString());
				}
				return null;
			}

			protected void handleResult(Map<String, String> payResult)
			{
				if (null == payResult)
				{
					onFailure(2, "生成订单失败");
				} else
				{
					String resultStatus = payResult.get("resultStatus");
					String code = payResult.get("result");
					PayUtils.log("支付结果:" + resultStatus + "," + code);

					// Only resultStatus "9000" counts as success; every other status goes to
					// onFailure with code 2.
					if (TextUtils.equals(resultStatus, "9000"))
					{
						onSuccess();
					} else
					{
						onFailure(2, "支付失败");
					}
				}
			}
		};
		
		
		asyncTask.execute();
	}
	
	
	/**
	 * product_code carries the order number and body the product name. subject, userID, vendor and
	 * validKey come from extras, which must not be null; a missing key stores a null value in
	 * params.
	 */
	public Map<String, String> buildParams(String orderNo,String productName, String price,final Map<String,String> extras)
	{
		Map<String, String> params = new HashMap<String, String>();

		// 支付宝应用AppId
		params.put("app_id", appId);
		// 商品标识名(orderNo)
		params.put("product_code", orderNo);
		// 商品价格
		params.put("total_amount", price);

		params.put("subject", extras.get("subject"));
		// 订单描述
		params.put("body", productName);
		// 玩家
		params.put("userID", extras.get("userID"));
		// 渠道商
		params.put("vendor", extras.get("vendor"));
		// 校验参数
		params.put("validKey", extras.get("validKey"));

		return params;
	}
	
}
