/*
 * Runs a WeChat payment in two legs. pay refuses a second order while paying is set, stores the
 * order in the fields shared with BasePay, and starts an AsyncTask. That task posts buildParams as
 * a sorted, URL-encoded form to the caller's url, turns the JSON reply into a PayReq, and hands it
 * to the WeChat API on the UI thread. WeChat's answer comes back later through handleIntent, which
 * the SDK routes to onResp, and onResp reports it through BasePay's onSuccess or onFailure. init
 * must run first, because every later step uses api.
 */
package cn.selsatra.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cn.selsatra.pay.BasePay;
import cn.selsatra.pay.common.PayUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信支付实体类
 *
 */
public class WxPayManager extends BasePay implements IWXAPIEventHandler
{
	/**
	 * 微信应用AppId
	 */
	private String appId;
	/**
	 * 微信应用wxSecret
	 */
	private String secret;
	/**
	 * 微信接口
	 */
	private IWXAPI api;

	/**
	 * 初始化
	 * @param activity Activity
	 * @param appId 微信应用AppId
	 * @param secret 微信应用wxSecret
	 * @param listener 支付结果回调
	 */
	public void init(Activity activity, String appId, String secret, PayResultListener listener)
	{
		this.activity = activity;
		this.appId = appId;
		this.secret = secret;
		this.listener = listener;

		// sendReq and handleIntent both use this api, so they throw NullPointerException if they
		// are called before init.
		api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
	}

	/**
	 * 发起支付
	 * @param orderNo 订单号
	 * @param productName 商品名称
	 * @param price 价格(分)
	 * @param url 订单请求url
	 * @param extras 其他参数
	 */
	public void pay(final String orderNo, final String productName, final String price, final String url, final Map<String,String> extras)
	{
		// While an order is in flight, a new call is refused through onRefused with the new
		// order's own values. The open order's stored orderNo, productName and price stay as they
		// are.
		if (paying)
		{
			onRefused(orderNo, productName, price);
			return;
		}
		paying = true;
		this.orderNo = orderNo;
		this.productName = productName;
		this.price = price;

		// The params are built on the calling thread, so the background task reads only this final
		// map and url.
		final Map<String, String> params = buildParams(orderNo, productName, price, extras);

		@SuppressWarnings("rawtypes")
		AsyncTask asyncTask = new AsyncTask()
		{
			@Override
			protected void onPostExecute(Object result)
			{
				// This runs on the UI thread with what doInBackground returned. null means the
				// order request failed in some way, and sendReq returning false means the request
				// never reached WeChat.
				PayReq req = (PayReq) result;
				if (null == req)
				{
					onFailure(2, "生成订单失败");
				} else if (!api.sendReq(req))
				{
					// 未安装微信或调起失败
					onFailure(2, "支付失败");
				}
			}

			@Override
			protected Object doInBackground(Object[] objects)
			{
				try
				{
					String paramString = PayUtils.buildQuery(params, true);
					PayUtils.log("请求订单信息:" + paramString);

					Map<String, String> header = new HashMap<String, String>();
					header.put("Content-Type", "application/x-www-form-urlencoded");

					// post blocks for up to 10 seconds per phase, which is why this runs in
					// doInBackground on a worker thread.
					String respondMsg = PayUtils.post(url, paramString, header);
					PayUtils.log("respondMsg:" + respondMsg);

					JSONObject result = new JSONObject(respondMsg);
					// Only a reply with error 0 yields a PayReq. Any other error value, a missing
					// field, bad JSON or a network exception ends in null, which onPostExecute
					// turns into 生成订单失败.
					if (result.getInt("error") == 0)
					{
						JSONObject data = result.getJSONObject("data");
						PayReq req = new PayReq();
						// The signed fields are copied from the server's data object as strings;
						// this code computes no signature itself.
						req.appId = data.getString("appid");
						req.partnerId = data.getString("partnerid");
						req.prepayId = data.getString("prepayid");
						req.packageValue = data.getString("package");
						req.nonceStr = data.getString("noncestr");
						req.timeStamp = data.getString("timestamp");
						req.sign = data.getString("sign");
						return req;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					PayUtils.logError("生成订单异常:" + e.toString());
				}
				return null;
			}
		};

		asyncTask.execute();
	}

	/**
	 * extras must not be null. A key missing from it puts a null value, and buildQuery with
	 * encoding then throws; doInBackground catches that, so the order fails. price is sent
	 * unchanged as total_fee, so it must already be in fen: the tests expect 9.9 to arrive as
	 * "990".
	 */
	public Map<String, String> buildParams(String orderNo, String productName, String price, final Map<String,String> extras)
	{
		Map<String, String> params = new HashMap<String, String>();

		// 微信应用AppId
		params.put("appid", appId);
		// 订单号
		params.put("out_trade_no", orderNo);
		// 商品价格(分)
		params.put("total_fee", price);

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

	/**
	 * 处理微信返回的支付结果(WXPayEntryActivity)
	 */
	public void handleIntent(Intent intent)
	{
		// The SDK parses the intent and calls back onReq or onResp on this object.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Responses of other types are ignored. For a pay response, ERR_OK reports success, a user
		// cancel reports 支付取消 and any other code 支付失败; every failure uses the code 2 found
		// throughout this class.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			if (resp.errCode == BaseResp.ErrCode.ERR_OK)
			{
				onSuccess();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
			{
				onFailure(2, "支付取消");
			} else
			{
				onFailure(2, "支付失败");
			}
		}
	}
}
