/*
 * Shared state and result reporting for the payment channels. A subclass records order number,
 * product name and price and sets paying before it starts; onSuccess or onFailure then hand the
 * listener a detail map with msg, order, name and price, and call reset so the next payment is
 * accepted.
 */
package cn.selsatra.pay;

import android.app.Activity;

import cn.selsatra.pay.common.PayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付
 *
 */
public abstract class BasePay
{
	/**
	 * Activity实例
	 */
	protected Activity activity;
	
	/**
	 * 支付结果回调
	 */
	protected PayResultListener listener =null;
	
	/**
	 * 正在支付
	 */
	protected volatile boolean paying = false;
	
	/**
	 * 订单号
	 */
	protected String orderNo = "";
	/**
	 * 计费点名称
	 */
	protected String productName = "";
	/**
	 * 计费费用(元)
	 */
	protected String price = "";
	
	/**
	 * 支付结果回调接口
	 *
	 */
	public interface PayResultListener
	{		
		/**
		 * 状态码=0 支付成功,=2 支付失败或取消
		 * @param code 状态码
		 * @param detail 支付详情
		 */
		public void onResult(int code,Map<String,String> detail);
	}
	
	public void onSuccess()
	{		
		// Without a listener the result is dropped, but reset still runs, so the paying flag is
		// cleared either way.
		if (null != listener)
        {   
        	Map<String, String> detail = new HashMap<String, String>();
			detail.put("msg", "支付成功");
			detail.put("order",orderNo);
        	detail.put("name", productName);
        	detail.put("price", price);
			listener.onResult(0, detail);
        }
		//支付完成
		reset();
	}

	/**
	 * Clears the recorded order and the paying flag; a subclass's pay() refuses new orders while
	 * paying is true.
	 */
	public void reset()
	{
		orderNo = "";
		productName = "";
		price = "";
		paying = false;
	}
	
	public void onFailure(int code, String msg)
	{
		 if (null != listener)
        {            	
        	Map<String, String> detail = new HashMap<String, String>();
			detail.put("msg", msg);
			detail.put("order",orderNo);
        	detail.put("name", productName);
        	detail.put("price", price);
			listener.onResult(code, detail);
        }
		//支付完成
		reset();
		PayUtils.log("清楚:"+paying);
	}

	/**
	 * 存在未完成的订单时拒绝支付:只回调被拒绝的订单,正在进行的订单不受影响
	 */
	protected void onRefused(String orderNo, String productName, String price)
	{
		// Uses the rejected call's own arguments rather than the fields, and skips reset, so the
		// payment already in progress keeps its state and still reports through onSuccess or
		// onFailure.
		if (null != listener)
		{
			Map<String, String> detail = new HashMap<String, String>();
			detail.put("msg", "存在未完成的订单,防止重复支付");
			detail.put("order", orderNo);
			detail.put("name", productName);
			detail.put("price", price);
			listener.onResult(2, detail);
		}
	}
	
	
}
