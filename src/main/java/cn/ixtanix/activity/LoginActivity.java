/*
 * Signs a user in. The login button checks that name and password are not empty after trimming,
 * then sends them through DamaiHttpUtil2.login, and mHandler reads the parsed LoginResult. A reply
 * counts as success only with code 100, a non-empty login key and a true os flag. On success the
 * key is saved through ShareperfenceUtil, the result is set to RESULT_OK and the screen closes;
 * other replies show the server's error text or a network message.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixtanix.model.LoginResult;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;

import java.util.HashMap;

/**
 * 登录界面
 * */
public class LoginActivity extends BaseActivity implements MyContants{

	private EditText et_username;
	private EditText et_password;
	private Button btn_login; // 登录按钮
	private TextView tv_name_tip;
	private TextView tv_pwd_tip;
	private Button btn_register;
	private static final int REGISTER_REQUEST = 0x1010;

	private CommonParser<LoginResult> mLoginJsonParser;

	private int from = -1;
	private String redirect_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_acitvity);
		initData();
		initView();
		registerListener();
		display();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mLoginJsonParser = new CommonParser<LoginResult>(LoginResult.class);
		// Defaults to -1 without the extra; redirect_name becomes null when its extra is absent,
		// replacing the empty-string initializer.
		from = getIntent().getIntExtra(FROM, -1);
		redirect_name = getIntent().getStringExtra(REDIRECT_ACTIVITY_NAME);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_username = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_pwd);
		tv_name_tip = (TextView) findViewById(R.id.tv_name_tip);
		tv_pwd_tip = (TextView) findViewById(R.id.tv_pwd_tip);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened with startActivity, so no result comes back to this screen.
				startActivity(new Intent(mContext, RegisterActivity.class));
			}
		});
	}

	/**
	 * 显示界面
	 */
	private void display() {
		et_username.requestFocus();
	}

	private void login() {
		String userName = et_username.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// The name is checked first; when it is empty, the password tip is left as it was and no
		// request is sent.
		if (StringUtils.isNullOrEmpty(userName)) {
			tv_name_tip.setVisibility(View.VISIBLE);
		} else {
			tv_name_tip.setVisibility(View.GONE);
			if (StringUtils.isNullOrEmpty(password)) {
				tv_pwd_tip.setVisibility(View.VISIBLE);
			} else {
				tv_pwd_tip.setVisibility(View.GONE);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("account", userName);
				map.put("pwd", password);
				// Closed at the top of mHandler, whatever the reply.
				startProgressDialog();
				DamaiHttpUtil2.login(map, mLoginJsonParser, mHandler);
			}
		}
	}

	private LoginResult mLoginResult = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			// Read before the code check so a failed reply can still show the server's error text.
			mLoginResult = mLoginJsonParser.t;
			if (msg.what == 100 && null != mLoginResult) {
				if (!StringUtils.isNullOrEmpty(mLoginResult.loginkey)
						&& mLoginResult.os) {
					ShareperfenceUtil.setLoginKey(mContext,
							mLoginResult.loginkey);
					toast("登陆成功!");
					jump();
					// Callers that started this screen for a result see RESULT_OK here and 101
					// after Back.
					setResult(RESULT_OK);
					finish();
					// Returns before super.handleMessage, which therefore runs only on the failure
					// paths.
					return;
				} else {
					toast(mLoginResult.error);
				}
			} else {
				if (null != mLoginResult) {
					toast(mLoginResult.error);
				} else {
					toast("网络链接错误，请重试.");
				}
			}
			super.handleMessage(msg);
		};
	};

	private void jump() {

	}

	/**
	 * 按了返回键
	 * */
	@Override
	public void onBackPressed() {
		// The base class finishes, so the result goes in first.
		setResult(101);
		super.onBackPressed();
		setResult(101);
		finish();
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
	}

	@Override
	public String setTitleText() {
		return "用户登录";
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}
}
