/*
 * Takes a payment parameter string from the "alipay_param" extra and starts the Alipay secure pay
 * flow at once, closing straight away when the string is missing or empty. The pay call reports
 * back to mHandler with what 1, where ResultChecker decides the outcome. Success, failure once its
 * dialog is closed, a parse error and a failed remote call all end in gotoOrderList, which opens
 * the order list, sets FINISH_ACTIVITY and finishes.
 */
package cn.ixtanix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtanix.alipay.BaseHelper;
import cn.ixtanix.alipay.MobileSecurePayHelper;
import cn.ixtanix.alipay.MobileSecurePayer;
import cn.ixtanix.alipay.ResultChecker;
import cn.ixtanix.model.PayParamsResult;
import cn.ixtanix.model.PayResult;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.StringUtils;

public class AliPayActivity extends BaseActivity {

	/**
	 * This activity, set in onCreate, used for toasts and intents.
	 */
	Context context;
	private boolean isFromOrderConfirm;
	private boolean isFromSeatPay;
	private boolean isFromPayList;
	String param;
	private PayParamsResult payParamsResult;
	private ProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ali_pay_fragment);
		setTitle("支付宝支付");
		context = this;
		// init catches its own exceptions, so a failure there does not stop the payment from
		// starting.
		init();

		Bundle mBundle = this.getIntent().getExtras();

		if (mBundle != null) {
			param = mBundle.getString("alipay_param");
		}

		if (!TextUtils.isEmpty(param)) {
			invokeAliViewAndPay(param);
		} else {
			finish();
		}
	}

	private Handler mAliPayParamsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				PayResult payResult = (PayResult) msg.obj;
				if (payResult.ps) {
					invokeAliViewAndPay(payResult.s);
				} else {// 获取参数错误
					toast(payResult.error);
				}
			} catch (Exception e) {
			}
		};
	};

	/**
	 * When detectMobile_sp reports the secure pay component missing, nothing further happens here.
	 * The result arrives in mHandler as message what 1, the code passed to pay.
	 */
	private void invokeAliViewAndPay(String payParam) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			try {
				MobileSecurePayer msp = new MobileSecurePayer();
				msp.pay(mspHelper.getMsp(this), payParam,
						mHandler, 1, this);
			} catch (Exception e) {
				Toast.makeText(this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
				gotoOrderList();
			}

		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					// 支付结果
					BaseHelper.log("alipay", strRet);
					try {
						// 截取 memo= 与 ;result= 之间的内容
						String memo = "memo=";
						// For a=1;memo={done};result={x}, imemoStart points just past "memo=" and
						// imemoEnd at ";result=", giving "{done}". Without ";result=", imemoEnd is
						// -1, substring throws, and the inner catch treats the payment as
						// cancelled.
						int imemoStart = strRet.indexOf(memo);
						imemoStart += memo.length();
						int imemoEnd = strRet.indexOf(";result=");
						String resultInfo = strRet.substring(imemoStart, imemoEnd);

						ResultChecker resultChecker = new ResultChecker(strRet);
						boolean isSuccess = resultChecker.isPayOk();
						if (!isSuccess) {
							// The order list opens once the failure dialog is closed.
							BaseHelper.showDialog(AliPayActivity.this, "提示",
									"支付失败！",
									android.R.drawable.ic_dialog_alert).setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											gotoOrderList();
										}
									});
						} else {
							// Shows the memo without its first and last characters, so "{done}"
							// becomes "done".
							Toast.makeText(context,
									resultInfo.substring(1,
											resultInfo.length() - 1),
									Toast.LENGTH_LONG).show();
							toast("支付成功");
							gotoOrderList();
						}

					} catch (Exception e) {
						e.printStackTrace();
						toast("操作已取消");
						gotoOrderList();
					}
				}
					break;

				}
				super.handleMessage(msg);
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Fills the order summary labels from payParamsResult; any exception is swallowed, leaving the
	 * labels as the layout defines them.
	 */
	private void init() {
		try {
			((TextView) findViewById(R.id.tvOrderId)).setText(String
					.valueOf(payParamsResult.tradeNO));
			((TextView) findViewById(R.id.tvProjectName)).setText(String
					.valueOf(payParamsResult.proname));
			((TextView) findViewById(R.id.tvTotalPrice)).setText(StringUtils
					.formatPrice(payParamsResult.Amount));
			((TextView) findViewById(R.id.tvProjectPrice)).setText(StringUtils
					.formatPrice(payParamsResult.ProductAmount));
			((TextView) findViewById(R.id.tvDeliveryPrice))
					.setText(StringUtils.formatPrice(payParamsResult.Freight));
			findViewById(R.id.btnPay)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the order list, reports FINISH_ACTIVITY to the caller and closes this screen.
	 */
	public void gotoOrderList() {
		Intent intent = new Intent(context, OrderListActivity.class);
		startActivity(intent);
		setResult(FINISH_ACTIVITY);
		this.finish();

	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}

	@Override
	public void onBackPressed() {
		// The base class finishes, so the result goes in first.
		setResult(FINISH_ACTIVITY);
		super.onBackPressed();
		// Back then opens the order list, as every other exit path does.
		gotoOrderList();
	}

	@Override
	public String setTitleText() {
		return null;
	}

	/**
	 * No title bar is shown; the window title is set with setTitle in onCreate.
	 */
	@Override
	public boolean isTitleVisible() {
		return false;
	}
}
