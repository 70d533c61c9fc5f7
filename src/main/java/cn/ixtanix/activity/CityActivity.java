/*
 * Lets the user pick a city from a list fetched over the network, using remote-control keys or
 * touch. onCreate starts the request; the handler then shows the list with the saved city
 * preselected if the load succeeded, or toasts and closes if it did not. Moving the selection
 * updates index and city, and the adapter uses index to highlight a row. Confirming with enter,
 * the centre key or a tap stores the chosen city in shared preferences, raises the application's
 * isChanged flag and returns RESULT_OK.
 */
package cn.ixtanix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ixtanix.model.City;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CityListParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ResourceUtils;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.view.MyProgressDialog;
import cn.ixtanix.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityActivity extends BaseActivity {

	ListView lv_city;

	Context context;
	ImageView iv_up;
	ImageView iv_down;

	List<City> list_data;
	private City city;
	private int currentCityId;
	private CityListParser mCityListParser;

	/**
	 * This field hides the base class field of the same name; the start and stop overrides below
	 * use it, so no dismiss listener is attached on this screen.
	 */
	MyProgressDialog progressDialog;

	/**
	 * Runs on the main thread; the dialog is stopped in both branches, then a what of 100 leads to
	 * showView and any other value shows the network toast and closes the screen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			stopProgressDialog();
			if (100 == msg.what) {
				showView();
			} else {
				toast();
				finish();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		context = this;
		lv_city = (ListView) findViewById(R.id.lv_city);
		iv_up = (ImageView) findViewById(R.id.iv_up);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		// The saved id is stored as a string and parsed so showView can compare it with each
		// city's i field.
		currentCityId = Integer.parseInt(ShareperfenceUtil
				.getCityId(mContext));
		mCityListParser = new CityListParser();
		list_data = new ArrayList<City>();

		// Both arrows start disabled; the key handler later lights only the one matching the last
		// direction pressed.
		iv_up.setEnabled(false);
		iv_down.setEnabled(false);
		// The adapter is built now but attached only in showView, once the data has arrived.
		mAdapter = new MyAdapter();
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap by touch selects no row first: the tapped row is the city.
				city = list_data.get(position);
				KeyOk();
			}
		});
		lv_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// index drives the highlight in getView, and notifyDataSetChanged rebuilds the
				// rows so the newly selected one is redrawn highlighted.
				index = position;
				city = list_data.get(position);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		  // Density picks the row text size in getView: below 2.0 the dimension resource is used,
		  // otherwise a fixed 24.
		  DisplayMetrics dm = getResources().getDisplayMetrics();
		  density = dm.density;
		  // The request is started last, so every field the handler touches is already set.
		  getCityList();
	}

	public void getCityList() {
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		DamaiHttpUtil2.getCityList(map, mCityListParser, mHandler);
	}

	public void showView() {
		// Cities are appended to the existing list; the parser's list is read only after the
		// handler reports what 100.
		list_data.addAll(mCityListParser.cityList);
		// The first city whose i field equals the saved id is preselected: saved id 3 with cities
		// whose i values are 1, 3 and 5 gives index 1. With no match, index stays -1 and city
		// stays null.
		index = -1;
		for (int i = 0; i < list_data.size(); i++) {
			if (currentCityId == list_data.get(i).i) {
				index = i;
				city = list_data.get(i);
				break;
			}
		}
		lv_city.setAdapter(mAdapter);
		lv_city.setSelection(index);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		try {
			// Back, menu and unknown keys close the screen without saving anything.
			if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			} else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				KeyOk();// 表示确定键
				return true;
			} else if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_UNKNOWN)
					) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {// 向下键
				iv_up.setEnabled(false);
				iv_down.setEnabled(true);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {// 向上键
				iv_up.setEnabled(true);
				iv_down.setEnabled(false);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {// 向左键
				finish();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {// 向右键
				finish();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void KeyOk() {
		// No row chosen yet (the saved id matches no city and none was selected): nothing to save.
		if (city == null) {
			toast("请选择城市");
			return;
		}
		// The flag is raised before the preferences are written, and all four values are saved
		// before the result is set.
		MyApplication.isChanged = true;

		// Numbers are saved as strings by concatenating them with an empty string.
		ShareperfenceUtil.setCityId(mContext, city.i + "");// 保存地区id
		ShareperfenceUtil.setCityName(mContext, city.n);// 保存地区名字
		ShareperfenceUtil.setCityLng(mContext, city.lng + "");// 保存地区经度
		ShareperfenceUtil.setCityLat(mContext,city.lat+"");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void startProgressDialog() {
		// Unlike the base version, this dialog is built from this and gets no dismiss listener.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	@Override
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	int index = -1;

	MyAdapter mAdapter = null;

	/**
	 * Rows are read straight from list_data by position, so getItem and getItemId are not used for
	 * lookups.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new text view is built on every call; convertView is not reused.
			MyTextView tv = new MyTextView(mContext);
			tv.setText(list_data.get(position).n);
			tv.setHeight(ResourceUtils.getDimen(R.dimen.city_text_hight));

			// Density 1.5 takes the dimension-resource size, while density 3.0 takes 24.
			if(density<2.0f){
				tv.setTextSize(ResourceUtils.getDimen(R.dimen.city_text_size));
			}else{
				tv.setTextSize(24.f);
			}
			
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.light_white));
			// The highlighted row always uses the resource size and white text, overriding the
			// density choice above.
			if (index == position) {
				tv.setTextSize(ResourceUtils.getDimen(R.dimen.city_text_size));
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ResourceUtils.getDimen(R.dimen.city_list_width), ResourceUtils.getDimen(R.dimen.city_text_hight));
			tv.setLayoutParams(layoutParams);
			return tv;
		}
	}

	/**
	 * Stays 1 until onCreate reads the display metrics.
	 */
	float density = 1;

	@Override
	public boolean isTitleVisible() {
		return false;
	}

	@Override
	public String setTitleText() {
		return null;
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}

}
