/*
 * Builds the payment-method dialog in code: a title bar with close button, product name and
 * version, the price, a WeChat/Alipay choice and a confirm button. Every size passes through dp()
 * with a screen-based scale set in the constructor. The constructor only stores order data; views
 * are built in onCreate. onClick routes by each view's tag_type: the method buttons act as a radio
 * pair tracked by a tag_select Boolean, close calls onCancel, and confirm calls onPay with type 1
 * or 2 and saves the choice for the next dialog.
 */
package cn.selsatra.pay.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selsatra.pay.R;

import java.util.Map;

/**
 * Acts as the click listener for its own buttons and never dismisses itself; closing is left to
 * the PayDialogListener, as PayManager does in onPay and onCancel.
 */
public class PayDialog extends AlertDialog implements android.view.View.OnClickListener
{

	/**
	 * Implemented by PayManager. Both callbacks receive the dialog plus the order values given to
	 * the constructor, unchanged.
	 */
	public interface PayDialogListener
	{
		/**
		 * 充值
		 * @param dialog 支付对话框
		 * @param type 支付类型(1支付宝,2微信)
		 * @param orderNo 订单号
		 */
		void onPay(PayDialog dialog,int type,String orderNo,String productName,String price,final String baseUrl,final Map<String,String> extras);
		/**
		 * 取消充值
		 * @param dialog 支付对话框
		 * @param orderNo 订单号
		 */
		void onCancel(PayDialog dialog,String orderNo,String productName,String price);
	}
	
	/**
	 * Fixed ARGB colors: dark text for title and price, gray for secondary text, light gray for
	 * divider lines, near-white for the dialog body and a pale background for the pay-method area.
	 */
	private final static int TEXT_DARK = Color.argb(255, 53, 61, 68);
	private final static int COLOR_BACKGROUND = Color.argb(255, 242, 243, 247);
	private final static int TEXT_GRAY = Color.argb(255, 144, 144, 144);
	private final static int COLOR_LINE = Color.argb(255, 211, 211, 211);
	private final static int COLOR_WHITE = Color.argb(255, 253, 253, 254);
	/**
	 * 缩放比例
	 */
	private float scale = 1.0f;
	
	/**
	 * 支付宝支付
	 */
	private ImageButton alipayButton;
	/**
	 * 微信支付
	 */
	private ImageButton wxPayButton;
	/**
	 * 回调接口
	 */
	private PayDialogListener listener = null;
	
	/**
	 * Order data kept from the constructor for the title, the price line and the onPay/onCancel
	 * callbacks; the dialog never changes it.
	 */
	private String productName;
	private String price;
	private String orderNo;
	private String baseUrl;
	private Map<String,String> extras;
	/**
	 * Shown at the right of the title bar; the constructor overwrites this default with its
	 * argument.
	 */
	private String version = "1.0.0";
	
	/**
	 * initScale runs before any view exists, so every dp() call in onCreate uses the final scale;
	 * getContext is usable because super(context) has already run.
	 */
	public PayDialog(Context context,PayDialogListener listener,String orderNo,String productName,String price,final String baseUrl,final Map<String,String> extras,String version) 
	{
		super(context);
		
		initScale();
		
		this.listener = listener;
		this.productName = productName;
		this.price = price;
		this.version = version;
		this.orderNo = orderNo;
		this.extras = extras;
		this.baseUrl = baseUrl;
	}
	/**
	 * 初始化缩放比例
	 */
	private void initScale() 
	{
		WindowManager mWindowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
			    
	    DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        final int w = 1920;
        final int h = 1080;
        final float defaultDensity = 2.75f;
        float scaleWidth = ((float)screenWidth)/w;
        float scaleHeight = ((float)screenHeight)/h;
        
        // The screen's pixel size is divided by 1920x1080. If the width ratio is larger, scale is
        // the height ratio; otherwise it is the width ratio times 2.75 over the density. For
        // example, 2340x1080 gives 1.219 against 1.0, so scale is 1.0. At density 2, 1280x800
        // gives 0.667 against 0.741, so scale is 2.75/2*0.667 ≈ 0.917.
        this.scale = scaleWidth>scaleHeight?scaleHeight:defaultDensity/density*scaleWidth;
	}
	
	/**
	 * Every size in the dialog goes through here: the value is multiplied by scale, then
	 * PayUtils.dpToPx converts it to pixels, so with scale 0.917, dp(30) converts 27.5 dp.
	 */
	private int dp(int dp)
	{
		return PayUtils.dpToPx(this.getContext(), dp*this.scale);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		Context context = this.getContext();
		
		LinearLayout mainView = new LinearLayout(context);
		// The same width and height are later applied to the window, so the dialog is exactly this
		// scaled size.
		int dialogWidth = this.dp(387);
		int dialogHeight = this.dp(306);
		
		FrameLayout.LayoutParams  params= new FrameLayout.LayoutParams(dialogWidth,dialogHeight);
		params.gravity = Gravity.CENTER;
		
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setLayoutParams(params);
		
		// Rounded corners come from this GradientDrawable on the content view, not from the
		// window.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(PayDialog.COLOR_WHITE);
		gradientDrawable.setCornerRadius(this.dp(5));
		mainView.setBackgroundDrawable(gradientDrawable);
		
		// Call order is the top-to-bottom order of the vertical layout; buildConfirmButton must
		// stay last because its row uses MATCH_PARENT height to fill what remains.
		this.buildTitleBar(mainView);
		this.buildAmount(mainView);
		this.buildPayMethods(mainView);
		this.buildConfirmButton(mainView);
		
		this.setContentView(mainView);
		
		// Set after setContentView to the same scaled width and height, then written back with
		// setAttributes, which applies the changed attributes to the window.
		Window mWindow = this.getWindow();
		mWindow.getAttributes().width = dialogWidth;
		mWindow.getAttributes().height = dialogHeight;
		mWindow.setAttributes(mWindow.getAttributes());
	}
	/**
	 * 生成标题栏
	 * @param mainView
	 */
	private void buildTitleBar(LinearLayout mainView)
	{
		Context context = this.getContext();
		
		// RelativeLayout lets the close button sit at the left, the title in the centre and the
		// version at the right, independent of each other's widths.
		RelativeLayout titleLayout = new RelativeLayout(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(params);
		int padding = this.dp(5);
		titleLayout.setPadding(padding, padding, padding, padding);
		
		//生成关闭按钮
		ImageButton closeImageButton = new ImageButton(context);
		closeImageButton.setOnClickListener(this);
		// tag_type "close" is what onClick matches to call onCancel.
		closeImageButton.setTag(R.id.tag_type, "close");
		closeImageButton.setBackgroundResource(R.drawable.close);
		
		int imageWidth = this.dp(30);
		int imageHeight = this.dp(30);
		
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		closeImageButton.setLayoutParams(closeParams);
		
		titleLayout.addView(closeImageButton);
		
		//生成标题内容
		TextView titleTextView = new TextView(context);
		titleTextView.setText(this.productName);
		
		titleTextView.setTextColor(PayDialog.TEXT_DARK);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dp(20));
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTextView.setLayoutParams(titleParams);
		
		titleLayout.addView(titleTextView);
		
		//生成版本号
		TextView versionTextView = new TextView(context);
		versionTextView.setText(this.version);
		versionTextView.setTextColor(PayDialog.TEXT_GRAY);
		versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.dp(15));
		
		RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		versionParams.addRule(RelativeLayout.CENTER_VERTICAL);
		versionParams.rightMargin = this.dp(5);
		versionTextView.setLayoutParams(versionParams);
		
		titleLayout.addView(versionTextView);
		
		mainView.addView(titleLayout);
		
		// A gray line one scaled dp high under the title bar; the amount row adds another beneath
		// itself.
		View divider = new View(context);
		divider.setBackgroundDrawable(new ColorDrawable(PayDialog.COLOR_LINE));
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.dp(1));
		divider.setLayoutParams(params);
		
		mainView.addView(divider);
			
	}
	/**
	 * 生成金额
	 * @param mainView
	 */
	private void buildAmount(LinearLayout mainView)
	{
		Context context = this.getContext();
		LinearLayout amountLayout = new LinearLayout(context);
		amountLayout.setOrientation(LinearLayout.VERTICAL);
		amountLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = this.dp(5);
		amountLayout.setPadding(padding,this.dp(8),padding,this.dp(8));
		
		TextView amountTextView = new TextView(context);
		// The price string is shown as passed in, after a yuan sign and with no formatting, so "6"
		// reads "￥ 6".
		amountTextView.setText("￥ "+this.price);
		amountTextView.setTextColor(PayDialog.TEXT_DARK);
		amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dp(30));
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		amountTextView.setLayoutParams(params);
		
		amountLayout.addView(amountTextView);
		
		mainView.addView(amountLayout);
		
		View divider = new View(context);
		divider.setBackgroundDrawable(new ColorDrawable(PayDialog.COLOR_LINE));
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.dp(1));
		divider.setLayoutParams(params);
		
		mainView.addView(divider);
	}
	
	/**
	 * 生成支付方式
	 */
	private void buildPayMethods(LinearLayout mainView)
	{
		Context context = this.getContext();
		
		// Vertical container on the pale background holding the caption, the WeChat row, a divider
		// and the Alipay row.
		LinearLayout payLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		payLayout.setLayoutParams(params);
		
		int padding = this.dp(3);
		payLayout.setPadding(0,padding, 0, padding);
		payLayout.setOrientation(LinearLayout.VERTICAL);
		
		ColorDrawable backGroundDrawable = new ColorDrawable(PayDialog.COLOR_BACKGROUND);
		payLayout.setBackgroundDrawable(backGroundDrawable);
		
		TextView titleView = new TextView(context);
		titleView.setText("支付方式");
		titleView.setTextColor(PayDialog.TEXT_GRAY);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.dp(10));
		
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = this.dp(10);
		titleView.setLayoutParams(params);
		
		params.weight = 1.0f;
		payLayout.addView(titleView);
					
		//生成支付宝
		//生成微信支付
		boolean alipayFlag = false;
		this.alipayButton = new ImageButton(context);
		this.wxPayButton = new ImageButton(context);
		// These tags let onClick tell the two selector buttons apart.
		alipayButton.setTag(R.id.tag_type, "alipay");
		wxPayButton.setTag(R.id.tag_type, "wxpay");
		
		// 上次选择的支付方式,默认微信(2)
		int payType = this.loadPayType(context, "payType");
		if (payType != 2)
		{
			alipayFlag = true;
		}
				
		// WeChat is always listed first and is the only row followed by a divider.
		this.buildPayOption(payLayout,wxPayButton,R.drawable.wxpay_icon,"微信支付",!alipayFlag,true);
		this.buildPayOption(payLayout,alipayButton,R.drawable.alipay_icon,"支付宝",alipayFlag,false);
		
		mainView.addView(payLayout);		
	}
	/**
	 * 生成支付选择
	 * @param payLayout
	 * @param imageButton
	 * @param iconRes 图标
	 * @param name 支付名称
	 * @param select 是否选择
	 * @param divider 是否有分隔线
	 */
	private void buildPayOption(LinearLayout payLayout,ImageButton imageButton,final int iconRes,String name,boolean select,boolean divider)
	{
		Context context = this.getContext();
		
		LinearLayout optionLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		optionLayout.setLayoutParams(params);
		
		int padding = this.dp(3);
		optionLayout.setPadding(this.dp(15),padding, this.dp(15), padding);
		optionLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ColorDrawable backGroundDrawable = new ColorDrawable(PayDialog.COLOR_BACKGROUND);
		optionLayout.setBackgroundDrawable(backGroundDrawable);
		
		//生成图标
		ImageView iconImageView = new ImageView(context);
		iconImageView.setBackgroundResource(iconRes);
		
		int icon_width = this.dp(28);
		int icon_height = this.dp(28);
		params = new LinearLayout.LayoutParams(icon_width,icon_height);
		params.gravity = Gravity.CENTER_VERTICAL;
		iconImageView.setLayoutParams(params);
		
		optionLayout.addView(iconImageView);
		
		TextView nameTextView = new TextView(context);
		nameTextView.setText(name);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.dp(15));
		
		// Zero width with weight 1 lets the name take the row's remaining width, pushing the
		// selector button to the right edge.
		params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = this.dp(10);
		nameTextView.setLayoutParams(params);
		
		params.weight = 1.0f;
		optionLayout.addView(nameTextView);
		
		//生成选择按钮
		imageButton.setOnClickListener(this);
		// The drawable shows the state to the user, while the tag_select Boolean set below is what
		// onClick reads; both must be changed together.
		if (select)
		{
			imageButton.setBackgroundResource(R.drawable.btn_select);
		}
		else
		{
			imageButton.setBackgroundResource(R.drawable.btn_unselect);
		}
		imageButton.setTag(R.id.tag_select, select);
		
		int button_width = this.dp(40);
		int button_height = this.dp(40);
		
		params = new LinearLayout.LayoutParams(button_width,button_height);
		params.gravity = Gravity.CENTER_VERTICAL;
		imageButton.setLayoutParams(params);
		
		optionLayout.addView(imageButton);
		
		payLayout.addView(optionLayout);
		
		if (divider)
		{
			View view = new View(context);
			view.setBackgroundDrawable(new ColorDrawable(PayDialog.COLOR_LINE));
			
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.dp(1));
			// Indented so the line starts after the icon column rather than at the dialog edge.
			params.leftMargin = this.dp(50);
			view.setLayoutParams(params);
			
			payLayout.addView(view);
		}
	}
	
	
	/**
	 * 生成确认按钮
	 * @param mainView
	 */
	private void buildConfirmButton(LinearLayout mainView)
	{
		Context context = this.getContext();
		
		RelativeLayout mainLayout = new RelativeLayout(context);
		
		// MATCH_PARENT height makes this row fill the space left under the pay methods, and the
		// button is centred within it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(params);
		
		int padding = this.dp(5);
		mainLayout.setPadding(padding,padding,padding,padding);
		
		//生成确认按钮
		Button confirmButton = new Button(context);
		confirmButton.setText("确认支付");
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.dp(22));
		confirmButton.setOnClickListener(this);
		// tag_type "pay" makes onClick call onPay with the selected method.
		confirmButton.setTag(R.id.tag_type, "pay");
		
		int width = this.dp(320);
		int height = this.dp(45);
		
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(width,height);
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		confirmButton.setLayoutParams(buttonParams);
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.argb(255, 51, 153, 255));
		gradientDrawable.setCornerRadius(this.dp(5));
		
		confirmButton.setBackgroundDrawable(gradientDrawable);
		confirmButton.setPadding(0, 0, 0, 0);
		
		mainLayout.addView(confirmButton);
		
		mainView.addView(mainLayout);
		
	}

	@Override
	public void onClick(View v)
	{
		// Every clickable view built here carries a tag_type string; a view without one is
		// ignored.
		final String type = (String)v.getTag(R.id.tag_type);
		if (null != type)
		{
			// Selecting one method deselects the other, keeping both the drawables and the
			// tag_select flags in step.
			if (type.equals("alipay"))
			{
				alipayButton.setBackgroundResource(R.drawable.btn_select);
				wxPayButton.setBackgroundResource(R.drawable.btn_unselect);
				alipayButton.setTag(R.id.tag_select, true);
				wxPayButton.setTag(R.id.tag_select, false);
			}
			else if (type.equals("wxpay"))
			{
				wxPayButton.setBackgroundResource(R.drawable.btn_select);
				alipayButton.setBackgroundResource(R.drawable.btn_unselect);
				wxPayButton.setTag(R.id.tag_select, true);
				alipayButton.setTag(R.id.tag_select, false);
			}
			else if (type.equals("close"))
			{
				if (null != listener)
				{
					listener.onCancel(this,this.orderNo,this.productName,this.price);
				}				
			}
			else if (type.equals("pay"))
			{
				if (null != listener)
				{
					// Only the WeChat flag is read: true sends type 2 and false sends type 1; the
					// Alipay flag is not consulted here.
					boolean wxpay = (Boolean)wxPayButton.getTag(R.id.tag_select);
					if (wxpay)
					{
						listener.onPay(this,2,this.orderNo, this.productName, this.price, this.baseUrl, this.extras);
						
						// Saved on every confirm, independent of the later payment result, so the
						// next dialog preselects this method.
						savePayType(this.getContext(), "payType", 2);
					}
					else
					{
						listener.onPay(this,1,this.orderNo, this.productName, this.price, this.baseUrl, this.extras);
						
						savePayType(this.getContext(), "payType", 1);
					}
					
					
				}				
			}
		}
		
	}
	
	/**
	 * commit writes synchronously on the calling thread, here the UI thread, and its boolean
	 * result is ignored.
	 */
	private static void savePayType(Context context,String key,int payType)
	{
		SharedPreferences pref = context.getSharedPreferences("SelsatraSetting", Context.MODE_PRIVATE);
		pref.edit().putInt(key, payType).commit();
	}
	
	private static int loadPayType(Context context,String key)
	{
		SharedPreferences pref = context.getSharedPreferences("SelsatraSetting", Context.MODE_PRIVATE);
		
		// Defaults to 2 when nothing has been saved, so a first-time user sees WeChat selected.
		return pref.getInt(key, 2);
	}
	
	

}
