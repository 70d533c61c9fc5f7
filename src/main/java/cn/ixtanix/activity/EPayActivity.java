/*
 * Pays an order from the user's electronic wallet. onCreate reads orderId from the intent extras
 * and, with a login key present, requests the order details; their handler fills the screen and
 * enables the pay button. The pay button sends the order id, wallet password and login key, and
 * the second handler either shows the error or opens the order list with FINISH_ACTIVITY as the
 * result. Both requests need a non-empty stored login key; if it is empty, the screen closes
 * instead.
 */
package cn.ixtanix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixtanix.model.EpayInfo;
import cn.ixtanix.model.PayResult;
import cn.ixtanix.net.DamaiHttpUtil;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;

import java.util.HashMap;

/**
 * 电子钱包支付
 * 
 */
public class EPayActivity extends BaseActivity {

	/**
	 * Set by handler from parser.t and read only by init.
	 */
	private EpayInfo epayInfo;

	/** 接收电子钱包支付异步请求的回应信息 */
	private Handler mEPayParamsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				stopProgressDialog();
				if(msg.what==100){
					PayResult payResult = payResultParser.t;
					// On success the order list opens and this screen closes; otherwise the error
					// text from the result is shown.
					if(payResult.os){
						toast("支付成功");
						gotoOrderList();
					}else{
						toast(payResult.error);
					}
				}else{
					toast();
				}	
			} catch (Exception e) {
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			stopProgressDialog();
			if (msg.what == 100) {
				// init runs only after the details have arrived, so the pay button cannot be wired
				// before epayInfo is set.
				epayInfo = parser.t;
				init();
			} else {
				toast();
			}
		};
	};
	CommonParser<EpayInfo> parser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_pay_fragment);
		setTitle("电子钱包支付");
		context = this;

		// Without extras or an orderId key, orderId stays 0, which shows the parameter-error toast
		// and closes the screen.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			orderId = b.getLong("orderId");
		}
		if (orderId != 0) {
			initData();
		} else {
			toast("参数错误");
			finish();
		}
	}

	long orderId;
	Context context = null;

	public void initData() {

		/** 缓存信息 */
		String loginKey = ShareperfenceUtil
				.getLoginKey(this);
		// An empty login key closes the screen before any request or dialog is started.
		if (loginKey.equals("")) {

			toast("请登录后操作");
			finish();
			return;
		}
		startProgressDialog();

		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("orderid", orderId + "");
		parmas.put("loginkey", loginKey);
		parser = new CommonParser<EpayInfo>(EpayInfo.class);
		DamaiHttpUtil.getOrderInfoByOrderId(context, parmas, parser, handler,
				false);

	}

	/**
	 * The views are filled from epayInfo, then the pay button is wired.
	 */
	private void init() {
		((TextView) findViewById(R.id.tvOrderId)).setText(String
				.valueOf(epayInfo.tradeNO));
		((TextView) findViewById(R.id.tvProjectName)).setText(epayInfo.proname);
		((TextView) findViewById(R.id.tvTotalPrice)).setText(epayInfo.Amount);
		((TextView) findViewById(R.id.tvProjectPrice))
				.setText(epayInfo.ProductAmount);
		((TextView) findViewById(R.id.tvDeliveryPrice))
				.setText(epayInfo.Freight);
		((TextView) findViewById(R.id.eWalletMoney)).setText(epayInfo.AccountBalance);
		findViewById(R.id.epay_root).setOnTouchListener(
				new View.OnTouchListener() {
					

					public boolean onTouch(View v, MotionEvent event) {
						
						// Returning false lets the touch events continue to the views below.
						return false;
					}
				});
		findViewById(R.id.btnPay).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String epayPwdStr = ((EditText) findViewById(R.id.etEPwd)).getText().toString();
						// An empty or whitespace-only password is rejected; any other password is
						// sent untrimmed.
						if(epayPwdStr!=null&&epayPwdStr.trim().length()<=0){
							toast("请输入密码！");
						}else{
							payData(epayPwdStr);
						}
					}
				});
	}

	CommonParser<PayResult> payResultParser;

	/** 提交后台进行支付 */
	public void payData(String pwd) {
		/** 缓存信息 */
		String loginKey = ShareperfenceUtil
				.getLoginKey(this);
		// The login key is read again at submit time instead of reusing the one from initData.
		if (loginKey.equals("")) {
			
			toast("请登录后操作");
			finish();
			return;
		}
		startProgressDialog();
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("orderid", orderId + "");
		parmas.put("eWalletPass", pwd);
		parmas.put("loginkey", loginKey);
		
		// A fresh parser is created for each submit, so mEPayParamsHandler reads the result of the
		// latest request.
		payResultParser = new CommonParser<PayResult>(PayResult.class);
		DamaiHttpUtil.payEResult(context, parmas, payResultParser,
				mEPayParamsHandler, false);
	}

	/** 回到订单列表 */
	public void gotoOrderList() {
		// The order list is started before this screen sets its result and finishes.
		Intent intent = new Intent(context, OrderListActivity.class);
		startActivity(intent);
		setResult(FINISH_ACTIVITY);
		finish();
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
		
	}

	@Override
	public void onBackPressed() {
		// The base class finishes, so the result goes in first.
		setResult(FINISH_ACTIVITY);
		super.onBackPressed();
		// After the base call, the order list is opened and the result is set again.
		gotoOrderList();
	}

	@Override
	public String setTitleText() {
		return null;
	}

	@Override
	public boolean isTitleVisible() {
		return false;
	}

}
