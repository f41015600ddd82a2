package cn.selsatra.pay;

public final class R {
	public static final class string {
		public static final int app_name=0x7f0b0027;
	}
	public static final class id {
		/**
		 * type 标记
		 */
		public static final int tag_type=0x7f070094;
		/**
		 * 选择 标记
		 */
		public static final int tag_select=0x7f070092;
	}
	public static final class drawable {
		/** 未选择 */
		public static final int btn_unselect=0x7f06005f;
		/** 已选择 */
		public static final int btn_select=0x7f06005d;
		/** 关闭 */
		public static final int close=0x7f060061;
		/** 微信支付 */
		public static final int wxpay_icon=0x7f0600c5;
		/** 支付宝 */
		public static final int alipay_icon=0x7f060054;
		/** 按钮状态 */
		public static final int btn_selector=0x7f06005e;
	}
}
