/*
 * Runs the TV home screen: four tab buttons and a city label sit above a shared frame, and moving
 * focus onto a tab swaps that tab's fragment into the frame. Fragments are created lazily, kept in
 * fields for reuse, and tracked in currentFrament so a tab already shown is not replaced again.
 * Key presses go first to the current fragment. The activity then handles the menu key by opening
 * the city picker, the first-launch location tip, and back, which returns to the main tab or exits
 * on a second press within two seconds.
 */
package cn.ixtanix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtanix.fragment.BaseFragment;
import cn.ixtanix.fragment.MainFragment;
import cn.ixtanix.fragment.MyAccountFragment;
import cn.ixtanix.fragment.SearchFragment;
import cn.ixtanix.fragment.TypeFragment;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.view.MyProgressDialog;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity {
	/**
	 * Back presses counted on the main tab: 0 means none pending, 1 means a first press happened
	 * less than 2000 ms ago.
	 */
	private int count = 0;
	Context context;
	TextView tv_city;
	MainFragment centerFragment;
	TypeFragment typeFragment;
	SearchFragment searchFragment;
	MyProgressDialog progressDialog;
	FragmentTransaction t;
	MyOnFocusChangeListener listener;
	/**
	 * Fragment now in center_frame, or null before any tab has taken focus; compared by identity
	 * to skip redundant replacements.
	 */
	BaseFragment currentFrament;
	public Button main_btn;
	public Button type_btn;
	public Button search_btn;
	public Button myaccount_btn;
	MyAccountFragment myAccountFragment;
	RelativeLayout rl_tip;
	MyListener mMyListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		context = MainActivity.this;
	
		initView();

	}

	public void initView() {
		tv_city = (TextView) findViewById(R.id.tv_city);
		main_btn = (Button) findViewById(R.id.main_btn);
		type_btn = (Button) findViewById(R.id.type_btn);
		search_btn = (Button) findViewById(R.id.search_btn);
		myaccount_btn = (Button) findViewById(R.id.myaccount_btn);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		listener = new MyOnFocusChangeListener();
		// Focus, not click, drives tab switching, so moving focus across the buttons with
		// directional keys changes the frame as focus lands.
		tv_city.setOnFocusChangeListener(listener);
		main_btn.setOnFocusChangeListener(listener);
		type_btn.setOnFocusChangeListener(listener);
		search_btn.setOnFocusChangeListener(listener);
		myaccount_btn.setOnFocusChangeListener(listener);
		mMyListener=new MyListener();
		tv_city.setOnClickListener(mMyListener);
		// The tip is shown only while the first-location flag is still set; onKeyDown hides it and
		// clears the flag.
		if(ShareperfenceUtil.isFirstLocation(MainActivity.this))
		{
			rl_tip.setVisibility(View.VISIBLE);
		}
	}

	class MyOnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus loss is ignored; only the view gaining focus picks the fragment, so one move
			// triggers one switch.
			if (hasFocus) {
				showFrame(v.getId());
			}

		}
	}

	/**
	 * Maps a view id to its fragment. Unknown ids, including tv_city, fall to default and leave
	 * the frame unchanged. Each non-main tab sets MyApplication.isChanged before switching; the
	 * main tab goes through gotoMain, which does not.
	 */
	public void showFrame(int type) {
		switch (type) {
		case R.id.main_btn:
			gotoMain();
			break;

		case R.id.type_btn:
			MyApplication.isChanged = true;
			if (typeFragment == null) {
				typeFragment = new TypeFragment();
			}
			if (currentFrament != typeFragment) {
				t = getSupportFragmentManager().beginTransaction();
				// replace removes whatever fragment is in center_frame; the instance stays in its
				// field and is reused next time.
				t.replace(R.id.center_frame, typeFragment);
				t.commit();
				currentFrament = typeFragment;
			}

			break;
		case R.id.search_btn:
			MyApplication.isChanged = true;
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
			}
			if (currentFrament != searchFragment) {
				t = getSupportFragmentManager().beginTransaction();
				t.replace(R.id.center_frame, searchFragment);
				t.commit();
				currentFrament = searchFragment;
			}

			break;
		case R.id.myaccount_btn:
			MyApplication.isChanged = true;
			if (myAccountFragment == null) {
				myAccountFragment = new MyAccountFragment();
			}
			if (currentFrament != myAccountFragment) {
				t = getSupportFragmentManager().beginTransaction();
				t.replace(R.id.center_frame, myAccountFragment);
				t.commit();
				currentFrament = myAccountFragment;
			}

			break;
		default:
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UtilsLog.i("msg", "key up start!");
		// A fragment that consumes the key by returning true stops all handling below, including
		// back and menu.
		if (currentFrament != null
				&& currentFrament.onKeyDown(keyCode, event)) {
			return true;
		}
		switch (keyCode) {
		// Menu dismisses a pending tip and marks it seen before opening the city picker, so the
		// tip does not reappear on return.
		case KeyEvent.KEYCODE_MENU:
			if(ShareperfenceUtil.isFirstLocation(MainActivity.this))
			{
				rl_tip.setVisibility(View.GONE);
				ShareperfenceUtil.setFirstLocation(MainActivity.this);
			}
			tv_city.requestFocus();
			Intent intent = new Intent(context, CityActivity.class);
			startActivity(intent);
			return true;
		default:
			// While the location tip is pending, any key only dismisses it
			if(ShareperfenceUtil.isFirstLocation(MainActivity.this)||rl_tip.getVisibility()==View.VISIBLE)
			{
				if(ShareperfenceUtil.isFirstLocation(MainActivity.this))
				{
					rl_tip.setVisibility(View.GONE);
					ShareperfenceUtil.setFirstLocation(MainActivity.this);
				}
				
				return true;
			}
			// Keys other than back reach this point only when no tip is showing, and they get the
			// default handling.
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				return super.onKeyDown(keyCode, event);
			}
			// Back from a non-main tab returns to the main tab instead of counting toward exit.
			if (currentFrament != centerFragment) {
				gotoMain();
				return true;
			} else {
				// Example: back at 0 s shows the toast and sets count to 1; back again at 1.5 s
				// finishes; a second press at 2.5 s finds count reset to 0 and shows the toast
				// again.
				if (count == 0) {
					count++;
					toast("再按一次退出大麦");
					// The Handler binds to the calling thread's looper, so the reset runs on the
					// same thread that reads count in this method.
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							count = 0;
						}
					};
					handler.postDelayed(runnable, 2000);
					return true;
				}
				else {
					finish();
					return true;
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public void gotoMain() {
		// If main_btn was not already focused, this fires the focus listener, which re-enters
		// gotoMain; that inner call performs the swap, and the identity check below then skips a
		// second transaction.
		main_btn.requestFocus();
		if (centerFragment == null) {
			centerFragment = new MainFragment();
		}
		if (currentFrament != centerFragment) {
			t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.center_frame, centerFragment);
			t.commit();
			currentFrament = centerFragment;
		}
	}

	public void toast() {
		toast("网络链接错误，请稍后重试");
	}

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One dialog is reused between start and stop, so repeated starts show the same instance.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();

	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next start create a fresh dialog.
			progressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume so a city chosen in CityActivity appears on return.
		String cityname = ShareperfenceUtil.getCityName(context);
		tv_city.setText(cityname);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	/**
	 * Only tv_city has this listener, so a click on the label opens the city picker; the tab
	 * buttons switch on focus instead.
	 */
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_city:
				Intent intent = new Intent(context, CityActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}
}
