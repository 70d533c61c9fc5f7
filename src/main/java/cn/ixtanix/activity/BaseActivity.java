/*
 * Base screen that every activity here extends: it keeps a context and inflater, reports resume
 * and pause to the analytics agent, and sets up an optional shared header on each start.
 * Subclasses supply the header's visibility and text and react to the progress dialog closing
 * through the three abstract methods. The progress dialog is created lazily on first show, reused
 * until stopped, and dismissed in onDestroy. Toast helpers give one place for short messages,
 * including a default network-error message.
 */
package cn.ixtanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtanix.tv.test.R;
import cn.ixtanix.view.MyProgressDialog;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements MyContants {

	/**
	 * Layout types take the values 0 to 3 and the header sides follow at 4 and 5, so the two
	 * groups never share a value.
	 */
	protected static final int LAYOUT_TYPE_NORMAL = 0;

	protected static final int LAYOUT_TYPE_HEADER = LAYOUT_TYPE_NORMAL + 1;

	protected static final int LAYOUT_TYPE_PROGRESS = LAYOUT_TYPE_NORMAL + 2;

	protected static final int LAYOUT_TYPE_HEADER_PROGRESS = LAYOUT_TYPE_NORMAL + 3;

	protected static final int HEADER_LEFT = LAYOUT_TYPE_HEADER_PROGRESS + 1;

	protected static final int HEADER_RIGHT = LAYOUT_TYPE_HEADER_PROGRESS + 2;

	protected LayoutInflater mInflater;

	protected Context mContext;
	
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog.
	 */
	MyProgressDialog progressDialog;
	
	/**退出Activity回调**/
	public static final int FINISH_ACTIVITY = 1000;
	public static final int LOGIN_REQUEST = 3000;
	public static final int FINISH_REQUEST = 2000;

	public abstract boolean isTitleVisible();

	public abstract String setTitleText();

	public abstract void onProgressDialogDismiss(DialogInterface dialog);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses and the dialog factory use this field as their Context.
		this.mContext = this;
		mInflater = getLayoutInflater();

	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	private ImageView iv_return;

	private TextView tv_title_title;

	private RelativeLayout rl_header;

	/**
	 * initTitle runs on every start, after a subclass has called setContentView in onCreate, so
	 * the header views can be found.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initTitle();
	}

	/**
	 * Each header view is optional: a layout without one gets a null lookup and that part is
	 * skipped.
	 */
	private void initTitle() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		if (null != iv_return) {
			iv_return.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		tv_title_title = (TextView) findViewById(R.id.tv_title_title);
		if (null != tv_title_title) {
			tv_title_title.setText(setTitleText());
		}
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		if (null != rl_header) {
			if(isTitleVisible()){
				rl_header.setVisibility(View.VISIBLE);
			}else{
				rl_header.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Toast提示网络有错误
	 */
	public void toast() {

		toast("网络链接错误，请稍后重试");
	}

	/**
	 * 统一处理Toast提示
	 */
	public void toast(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog is dismissed before super.onDestroy so it does not outlive its window.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * The dismiss listener is attached only when a new dialog is built, and a stopped dialog is
	 * discarded, so each new dialog gets the listener exactly once.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onProgressDialogDismiss(dialog);
						}
					});
		}
		progressDialog.show();
	}

	/**
	 * Dismissing also fires the listener, so onProgressDialogDismiss runs on a programmatic stop
	 * too; the null reset makes the next start build a fresh dialog.
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
