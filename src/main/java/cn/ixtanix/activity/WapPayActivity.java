/*
 * Displays a payment page inside the activity. onCreate sets the FINISH_ACTIVITY result before
 * building the WebView, so that result holds even if loading fails. It then enables JavaScript and
 * loads the wappay_url extra. No page callbacks are overridden, so the activity itself never reads
 * the payment outcome.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixtanix.tv.test.R;

/**
 * Shows the pay page the server gave for the order (extra "wappay_url"). However it is left, the
 * caller gets FINISH_ACTIVITY.
 */
public class WapPayActivity extends BaseActivity {
	private WebView wv_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wap_pay_activity);
		setResult(FINISH_ACTIVITY);
		wv_pay = (WebView)findViewById(R.id.wv_pay);
		wv_pay.getSettings().setJavaScriptEnabled(true);
		// Links of the pay page open here, not in a browser.
		wv_pay.setWebViewClient(new WebViewClient());
		wv_pay.loadUrl(getIntent().getStringExtra("wappay_url"));
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}
	@Override
	public String setTitleText() {
		return "手机支付";
	}
	@Override
	public boolean isTitleVisible() {
		return true;
	}
}
