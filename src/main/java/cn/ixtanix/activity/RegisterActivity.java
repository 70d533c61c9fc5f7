/*
 * Collects an account, a nickname and a password, checks that none is blank, and sends them as a
 * registration request. register validates the fields in order and stops at the first blank one,
 * showing that field's tip. Otherwise it shows the progress dialog and sends the map, and mHandler
 * reads the result from mRegisterParser. A status of 200 toasts success, sets RESULT_OK and closes
 * the screen; any other status toasts the server's message, and a failed or unparsed reply toasts
 * a generic message.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixtanix.model.RegisterResult;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.StringUtils;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {

	private Button btn_submit;
	private EditText et_mail_or_phone, et_markname, et_password;
	private TextView tv_mark_tip, tv_name_tip, tv_pwd_tip;
	private CommonParser<RegisterResult> mRegisterParser;

	/**
	 * Every branch dismisses the progress dialog started in register, so a failed reply doesn't
	 * leave it showing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what
					&& mRegisterParser.t != null) {
				if (mRegisterParser.t.s == 200) {
					toast("注册成功");
					// The result is set before finish so the calling screen receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					toast(mRegisterParser.t.message);
				}
			} else {
				toast();
			}
			stopProgressDialog();
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initData();
		initView();
		registerListener();
		display();

	}

	private void initData() {
		mRegisterParser = new CommonParser<RegisterResult>(RegisterResult.class);
	}

	private void initView() {
		et_mail_or_phone = (EditText) findViewById(R.id.et_mail_or_phone);
		tv_name_tip = (TextView) findViewById(R.id.tv_name_tip);
		et_markname = (EditText) findViewById(R.id.et_mark_name);
		tv_mark_tip = (TextView) findViewById(R.id.tv_mark_tip);
		et_password = (EditText) findViewById(R.id.et_pwd);
		tv_pwd_tip = (TextView) findViewById(R.id.tv_pwd_tip);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void registerListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void display() {
		et_mail_or_phone.requestFocus();
	}

	/**
	 * Blank checks use the trimmed text, but the untrimmed values are what get sent. Passing a
	 * check hides that field's tip from an earlier attempt.
	 */
	private void register() {
		String mail_phone = et_mail_or_phone.getText().toString();
		if (StringUtils.isNullOrEmpty(mail_phone.trim())) {
			tv_name_tip.setVisibility(View.VISIBLE);
			return;
		} else
			tv_name_tip.setVisibility(View.GONE);

		String markname = et_markname.getText().toString();
		if (StringUtils.isNullOrEmpty(markname.trim())) {
			tv_mark_tip.setVisibility(View.VISIBLE);
			return;
		} else
			tv_mark_tip.setVisibility(View.GONE);

		String password = et_password.getText().toString();
		if (StringUtils.isNullOrEmpty(password.trim())) {
			tv_pwd_tip.setVisibility(View.VISIBLE);
			return;
		} else
			tv_pwd_tip.setVisibility(View.GONE);

		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", mail_phone);
		map.put("pwd", password);
		map.put("nick", markname);

		DamaiHttpUtil2.register(map, mRegisterParser, mHandler);
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
	}

	@Override
	public String setTitleText() {
		return "注册用户";
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}

}
