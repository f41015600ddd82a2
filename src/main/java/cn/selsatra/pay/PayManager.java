/*
 * Single entry point that owns one WeChat and one Alipay channel and routes orders to them. init
 * must run first: it stores the Activity and hands it, with the result listener, to both channels.
 * showPayDialog opens a PayDialog with this object as its listener. The dialog's confirm button
 * comes back through onPay to createOrder, and its close button comes back through onCancel, which
 * reports code 2 directly.
 */
package cn.selsatra.pay;

import android.app.Activity;

import cn.selsatra.pay.alipay.AlipayPayment;
import cn.selsatra.pay.common.PayDialog;
import cn.selsatra.pay.wxpay.WxPayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付统一调用
 *
 */
public class PayManager implements PayDialog.PayDialogListener
{
	/**
	 * Created eagerly when the class loads, so both channels exist before init is called.
	 */
	private static PayManager instance = new PayManager();
	/**
	 * 微信支付实例
	 */
	private WxPayManager wxPay = null;
	/**
	 * 支付宝支付实例
	 */
	private AlipayPayment alipay = null;
	/**
	 * Activity实例
	 */
	private Activity activity;
	
	/**
	 * 支付结果回调
	 */
	private BasePay.PayResultListener listener =null;
	
	private PayManager() {
		wxPay = new WxPayManager();
		alipay = new AlipayPayment();
	}
	
	/**
	 * 获取单例
	 */
	public static PayManager getInstance(){
		return instance;
	}
	
	/**
	 * 获取微信支付实例
	 */
	public WxPayManager getWxPay() {
		return wxPay;
	}

	/**
	 * 设置沙盒支付环境
	 * true开启
	 * @param sandbox
	 */
	public void setSandbox(boolean sandbox)
	{
		alipay.setSandbox(sandbox);
	}
	/**
	 * 初始化
	 * @param activity Activity
	 * @param wxAppId 微信应用AppId
	 * @param wxSecret 微信应用wxSecret
	 * @param alipayAppId 支付宝应用AppId
	 * @param listener 支付结果回调
	 */
	public void init(Activity activity, String wxAppId, String wxSecret,String alipayAppId, BasePay.PayResultListener listener)
	{
		// activity stays null until init runs, and showPayDialog passes it straight to the
		// dialog's constructor.
		this.activity = activity;
		this.listener = listener;
		
		wxPay.init(activity, wxAppId, wxSecret, listener);
		
		alipay.init(activity, alipayAppId, listener);
	}
	
	/**
	 * 弹出支付对话框
	 * @param orderNo 订单号
	 * @param productName 商品名称
	 * @param price 价格
	 * @param baseUrl 请求URL基本地址
	 * @param extras 其他参数
	 */
	public void showPayDialog(final String orderNo,final String productName,final String price,final String baseUrl,final Map<String,String> extras)
	{
		 // The last argument is the version text shown at the right of the dialog's title bar.
		 final PayDialog dialog = new PayDialog(activity, PayManager.this,orderNo,productName,price,baseUrl,extras,"1.0.0");
		 // With cancel disabled, back presses and outside touches do not close the dialog, so it
		 // is closed through its close or confirm button, which reach onCancel or onPay.
		 dialog.setCancelable(false);
		 dialog.show();
	}
	
	/**
	 * 直接创建订单支付
	 * @param type 支付类型(1支付宝,2微信)
	 * @param orderNo 订单号
	 * @param productName 商品名称
	 * @param price 价格
	 * @param baseUrl 请求URL基本地址
	 * @param extras 其他参数
	 */
	public void createOrder(int type,final String orderNo, final String productName,final String price, final String baseUrl,final Map<String,String> extras)
	{
		// type 1 posts to baseUrl + /alipay/createOrder with the price unchanged; type 2 posts to
		// /weixin/createOrder with the price in fen; any other value starts nothing and calls no
		// listener.
		switch (type)
		{
			// 支付宝
			case 1:
			{
				String url = baseUrl + "/alipay/createOrder";
				alipay.pay(orderNo, productName, price, url, extras);
			}
			break;
			// 微信
			case 2:
			{
				String url = baseUrl + "/weixin/createOrder";
				// Yuan to fen with rounding: "12.5" gives 1250, and "0.1" gives
				// Math.round(10.000000149) = 10. A non-numeric price makes Float.valueOf throw
				// NumberFormatException out of createOrder.
				int priceInFen = Math.round(Float.valueOf(price) * 100);
				wxPay.pay(orderNo, productName, String.valueOf(priceInFen), url, extras);
			}
			break;
				
			default:
			{
				
			}
			break;
		}
	}
	
	//<<回调
	@Override
	public void onCancel(PayDialog dialog,String orderNo,String productName,String price)
	{
		// Cancellation is reported with code 2, the same code used for failure and refusal; only
		// msg tells them apart.
		if (null != dialog)
		{
			dialog.dismiss();
			
			 // 支付取消
	        if (null != listener)
	        {            	
	        	Map<String, String> detail = new HashMap<String, String>();
				detail.put("msg", "支付取消");
				detail.put("order",orderNo);
	        	detail.put("name", productName);
	        	detail.put("price", price);
				listener.onResult(2, detail);
	        }
		}
	}

	@Override
	public void onPay(PayDialog dialog,int type, String orderNo, String productName, String price, String baseUrl,Map<String,String> extras)
	{
		if (null != dialog)
		{
			// Dismissed before createOrder, so the result reaches the app only through the
			// listener, with no dialog left open.
			dialog.dismiss();
			
			createOrder(type,orderNo, productName, price, baseUrl, extras);
		}
	}
	
	
}
