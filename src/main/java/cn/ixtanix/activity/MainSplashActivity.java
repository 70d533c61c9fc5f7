/*
 * Runs the splash screen: it fades in the logo, optionally resolves the user's city from a network
 * location fix, then opens MainActivity once both the animation and that initialization have
 * finished. Two flags, animEnd and initEnd, are set by messages to handler, and whichever message
 * completes the pair triggers navigation. When the first-location flag is set, the city lookup or
 * a 5-second timeout ends initialization; otherwise initEnd is set at once. If the launching
 * intent carries Alipay login extras, a wallet login runs alongside and stores the returned
 * credentials without gating navigation.
 */
package cn.ixtanix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtanix.model.CityEntity;
import cn.ixtanix.model.LoginResult;
import cn.ixtanix.net.Apn;
import cn.ixtanix.net.DamaiHttpUtil;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.Source;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MainSplashActivity extends BaseActivity  implements
AMapLocationListener {
	/**
	 * Message codes for handler; each sets one of the two flags that gate navigation.
	 */
	public static final int ANIMATION_END_MSG = 1;
	public static final int INITFILE_END_MSG = 2;

	private static final int NETWORK_DIALOG = 10;

	CommonParser<CityEntity> getCityByLatLngParser;



	private TextView tv_tip;

	RelativeLayout logoView;
	private ImageView imageView;
	private String version;

	private boolean animEnd = false;
	private boolean initEnd = false;

	private LocationManagerProxy mAMapLocManager = null;

	/**
	 * Each message sets one flag, and navigation runs only after both flags are true, whichever
	 * arrives first. It runs once: a later end-of-init message (the city reply after the timeout,
	 * or the timeout after a null location) finds the splash finishing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// initEnd may also be set directly in onCreate, in which case the animation message alone
		// completes the pair.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATION_END_MSG:
				animEnd = true;
				break;
			case INITFILE_END_MSG:
				initEnd = true;
				break;
			default:
				break;
			}

			if (animEnd && initEnd && !isFinishing()) {
				// 跳转

				if (!IfaddShortCut()
						&& !ShareperfenceUtil.isShortCut(mContext)) {
					// 为程序创建桌面快捷方式
					addShortCut();
				}

				// Both branches open MainActivity; the stored version only selects which branch
				// runs.
				if (!StringUtils.isNullOrEmpty(version)
						&& version.equals(Apn.version)) {
					// 老用户
					Intent mIntent = new Intent(mContext, MainActivity.class);
					startActivity(mIntent);
				} else {
					// 新用户
					Intent mIntent = new Intent(mContext, MainActivity.class);
					startActivity(mIntent);
				}

				MainSplashActivity.this.finish();
			}
		}
	};
	boolean isAliLogin = false;
	private String authCode = null;
	private LoginResult mLoginResult = null;
	/**
	 * Receives the wallet login reply. Code 100 with a non-empty loginkey and os set stores the
	 * key and access token, stores the phone only when present, then registers the push token; any
	 * other reply is ignored. Exceptions are caught so the splash keeps going.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mLoginResult = mLoginJsonParser.t;

				if (msg.what == 100) {
					if (mLoginResult != null
							&& !StringUtils
									.isNullOrEmpty(mLoginResult.loginkey)
							&& mLoginResult.os) {
						ShareperfenceUtil.setLoginKey(mContext,
								mLoginResult.loginkey);
						ShareperfenceUtil.setAlipayAccesstoken(mContext,
								mLoginResult.access_token);
						if (!TextUtils.isEmpty(mLoginResult.mobile))
							ShareperfenceUtil.setAlipayPhone(mContext,
									mLoginResult.mobile);
						DamaiHttpUtil.setPushToken(MainSplashActivity.this);
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {

			}
		}
	};
	private CommonParser<LoginResult> mLoginJsonParser;

	/**
	 * Copies the default display's pixel metrics into MyApplication, so width and height are set
	 * before the layout is inflated in onCreate.
	 */
	public void setAppcilationDisten() {
		getWindowManager().getDefaultDisplay().getMetrics(
				MyApplication.metrics);
		// 获取屏幕分辨率
		MyApplication.designWidth = MyApplication.metrics.widthPixels;
		MyApplication.designhight = MyApplication.metrics.heightPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Apn.init();
		setAppcilationDisten();
		setContentView(R.layout.splash);
		// Read from preferences and compared with Apn.version in handler to pick the navigation
		// branch.
		version = ShareperfenceUtil.getOldVersion(mContext);

		logoView = (RelativeLayout) findViewById(R.id.ll_splash);
		imageView = (ImageView) findViewById(R.id.image);
		tv_tip=(TextView)findViewById(R.id.tv_tip);
		// 得到一些信息 渠道id等
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityid", "0");
		map.put("source", Source.SOURCE_ID);
		map.put("version", "63");
		setAnima();
		initAliLogin();
		// The splash waits for a location only while the first-location flag is set; the 20 ms
		// post lets onCreate return before location updates start.
		if(ShareperfenceUtil.isFirstLocation(mContext))
		{
			tv_tip.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startLocation();					
				}
			},20);
		}
		else {
			// No location is needed, so initialization counts as finished and only the animation
			// gates navigation.
			initEnd=true;
			tv_tip.setVisibility(View.GONE);
		}
		
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
	}

	private void setAnima() {
		AlphaAnimation anima = new AlphaAnimation(0.1f, 1.0f);
		// Total time before ANIMATION_END_MSG is the 1800 ms fade plus the 1200 ms delay posted in
		// onAnimationEnd, about 3 s.
		anima.setDuration(1800);// 设置动画显示时间
		anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					public void run() {
						handler.obtainMessage(ANIMATION_END_MSG)
								.sendToTarget();
					};
				}, 1200);
			}
		});
		logoView.startAnimation(anima);
	}

	
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the user cannot leave the splash before it navigates.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	private void addShortCut() {

	}

	/**
	 * 取消程序的快捷方式
	 * 
	 * @param context
	 *            上下文句柄
	 */
	public void delShortcut(Context context) {
		// The target component is this launcher activity in the app package. It must match the
		// component of the shortcut being removed.
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		String title = context.getString(R.string.app_name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		String pkg = context.getPackageName();
		String cls = MainSplashActivity.class.getName();
		ComponentName comp = new ComponentName(pkg, cls);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				Intent.ACTION_MAIN).setComponent(comp));
		context.sendBroadcast(shortcut);
	}

	/**
	 * Looks for a launcher favorites row titled with the app name. The provider authority depends
	 * on the platform level: below FROYO the older launcher authority, otherwise launcher2.
	 */
	private boolean IfaddShortCut() {
		boolean result = false;
		ContentResolver cr = getContentResolver();
		String AUTHORITY = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			AUTHORITY = "com.android.launcher.settings";
			UtilsLog.i("msg", "dddd");
		} else {
			AUTHORITY = "com.android.launcher2.settings";
			UtilsLog.i("msg", "22222");
		}
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title",
				"iconResource" }, "title=?",
				new String[] { getString(R.string.app_name) }, null);

		// A null cursor or an empty one, where moveToFirst is false, both leave result false.
		if (c != null && c.moveToFirst()) {
			result = true;
			UtilsLog.i("msg", "result:" + c.getCount());
		}

		if (c != null) {
			c.close();
		}
		return result;
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}

	/**
	 * Login starts only when the intent has alipay_user_id; getUserInfo then also requires a
	 * non-blank auth code.
	 */
	public void initAliLogin() {
		try {
			Intent it = getIntent();
			if (it.hasExtra("alipay_user_id")) {
				isAliLogin = true;
				it.getStringExtra("alipay_user_id");
				authCode = it.getStringExtra("auth_code");
				String app_id = it.getStringExtra("app_id");
				it.getStringExtra("version");
				it.getStringExtra("alipay_client_version");
				Log.i("aa", "app_id--->" + app_id);
				getUserInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getUserInfo() {

		try {
			if (authCode != null && !"".equals(authCode.trim())) {
				loginByAli();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginByAli() {

		try {
			// A fresh parser per request; mHandler reads its result field t when the reply
			// arrives, so it is assigned before the request is sent.
			mLoginJsonParser = new CommonParser<LoginResult>(LoginResult.class);
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("AuthCode", authCode);
			DamaiHttpUtil2.alipayWalletLogin(map, mLoginJsonParser, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public boolean isTitleVisible() {
		return false;
	}

	@Override
	public String setTitleText() {
		return null;
	}
	/**
	 * 获取定位信息
	 */
	public void startLocation() {
		UtilsLog.i("msg", "location start");
		// GPS is turned off, so only the network-based lbs provider is used, with a 3000 ms
		// minimum interval and a 500 m minimum distance between updates.
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		mAMapLocManager.setGpsEnable(false);
		mAMapLocManager.requestLocationUpdates(
				"lbs", 3000, 500, this);

		// If no city reply arrives within 5000 ms, timeoutRunnable ends initialization and stops
		// updates; handlerByCityID removes it when the reply comes first.
		handler.postDelayed(timeoutRunnable, 5000);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Ends initialization without a city; a later city reply still stores the city in preferences.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			handler.obtainMessage(INITFILE_END_MSG).sendToTarget();
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(MainSplashActivity.this);
			}
		}
	};

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * A non-null fix starts the city lookup and stops further updates, so one lookup is made per
	 * fix; a null fix ends initialization at once without a city.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		UtilsLog.i("msg", "location ");
		if (location != null) {
			UtilsLog.i("msg", "location success");
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			getCityIdByLatlng(geoLat, geoLng);
			
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(MainSplashActivity.this);
			}
		} else {
			handler.obtainMessage(INITFILE_END_MSG).sendToTarget();
		}

	}
	/**
	 * 根据经纬度获取城市id
	 * @param lat
	 * @param lng
	 */
	public void getCityIdByLatlng(double lat,double lng) {
		getCityByLatLngParser = new CommonParser<CityEntity>(CityEntity.class);
		HashMap<String, String> map = new HashMap<String, String>();
		// Coordinates are sent as their Double.toString text, for example 30.25 becomes "30.25".
		map.put("lat", lat+"");
		map.put("lng", lng+"");
		
		DamaiHttpUtil.getCityIdByLatLng(MainSplashActivity.this,map,getCityByLatLngParser,handlerByCityID,false);

	}
	/**
	 * Handles the city reply: code 100 with a parsed entity stores id, name, latitude and
	 * longitude. Every other outcome, including a caught exception, still ends initialization
	 * below, so a failed lookup does not stall the splash.
	 */
	Handler handlerByCityID = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				UtilsLog.i("msg", "request location success");
				if (msg.what == 100) {
					if(getCityByLatLngParser.t!=null){
						ShareperfenceUtil.setCityId(mContext, getCityByLatLngParser.t.i+"");
						// replaceAll removes every occurrence of 市 in the name, not only a
						// trailing one.
						ShareperfenceUtil.setCityName(mContext, getCityByLatLngParser.t.n.replaceAll("市", ""));
						ShareperfenceUtil.setCityLat(mContext, getCityByLatLngParser.t.lat+"");
						ShareperfenceUtil.setCityLng(mContext, getCityByLatLngParser.t.lng+"");
				
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.obtainMessage(INITFILE_END_MSG).sendToTarget();
			// Cancelling the pending timeout stops it from sending a second end-of-init message;
			// if it already ran, this has no effect.
			handler.removeCallbacks(timeoutRunnable);
		}
	};

}
