/*
 * Screen for adding a delivery address, or editing one passed in as the "address" extra, with
 * province, city and district picked from lists loaded from the server level by level. Each
 * requestAreaData call records its level in mType, and mHanlderForArea reads mType to decide which
 * list the shared mAreaParser result fills, so each reply is matched to the latest request. A
 * province reply loads the cities of its first entry, and the first city reply after that loads
 * its districts, so one pick fills the rows below it. Saving sends the form fields with the chosen
 * district id, and mHandlerForAdd closes the screen with RESULT_OK on success.
 */
package cn.ixtanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtanix.model.Address;
import cn.ixtanix.model.AddressSaveResult;
import cn.ixtanix.model.Area;
import cn.ixtanix.model.AreaList;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ScreenInfo;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类描述:添加，修改地址页面
 */
public class AddAddressActivity extends BaseActivity {
	private EditText et_username;
	private EditText et_phone;
	private RelativeLayout rl_province;
	private TextView tv_province;
	private RelativeLayout rl_city;
	private TextView tv_city;
	private RelativeLayout rl_area;
	private TextView tv_area;
	private EditText et_address;
	private TextView btn_add;
	/**
	 * Dialog labels built by listToArr from the matching list, in the same order; null until that
	 * level's first reply arrives, and showMyDialog then shows an empty dialog.
	 */
	private String[] arrProvince;
	private String[] arrCity;
	private String[] arrArea;
	/**
	 * Level codes stored in mType to tag the pending area request.
	 */
	private final int PROVINCE = 0;
	private final int CITY = 1;
	private final int AREA = 2;
	private int mType = 0;
	private Address mAddress;

	/**
	 * Each index is a position in its list and each id is that entry's server id; 0 is kept for an
	 * id when nothing has been loaded.
	 */
	private int mProvinceId = 0;
	private int mProvinceIndex = 0;
	private int mCityId = 0;
	private int mCityIndex = 0;
	private int mAreaId = 0;
	private int mAreaIndex = 0;

	/**
	 * One parser serves all three levels; its t field holds the last parsed reply, read in
	 * mHanlderForArea.
	 */
	private CommonParser<AreaList> mAreaParser;
	private CommonParser<AddressSaveResult> mAddressSaveOrAddParser;

	private List<Area> mProvinceList;
	private List<Area> mCityList;
	private List<Area> mAreaList;

	/**
	 * 0添加 1 修改
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		// initData must run before display, which reads flag and mAddress; initView must run
		// before registerListener, which attaches to the found views.
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		// A missing extra means add mode; a blank Address is created so addAddressData can read
		// its PKID without a null check.
		mAddress = (Address) getIntent().getSerializableExtra("address");
		if (mAddress == null) {
			// 没有地址信息 说明是添加操作
			flag = 0;
			mAddress = new Address();
		} else {
			flag = 1;
		}
		// Lets the first city reply after load automatically request that city's districts.
		isFrist = true;
		mAreaParser = new CommonParser<AreaList>(AreaList.class);
		mAddressSaveOrAddParser = new CommonParser<AddressSaveResult>(AddressSaveResult.class);

		// indexOf compares entries by toString text instead of equals, returns the first match,
		// and returns -1 for null or no match.
		mProvinceList = new ArrayList<Area>() {
			@Override
			public int indexOf(Object object) {
				int index = -1;
				if (object != null) {
					String s = object.toString();
					for (int i = 0; i < size(); i++) {
						if (s.equals(get(i).toString())) {
							index = i;
							return index;
						}
					}
					return index;
				} else {
					return index;
				}
			};
		};
		mCityList = new ArrayList<Area>() {
			@Override
			public int indexOf(Object object) {
				int index = -1;
				if (object != null) {
					String s = object.toString();
					for (int i = 0; i < size(); i++) {
						if (s.equals(get(i).toString())) {
							index = i;
							return index;
						}
					}
					return index;
				} else {
					return index;
				}
			};
		};
		mAreaList = new ArrayList<Area>() {
			@Override
			public int indexOf(Object object) {
				int index = -1;
				if (object != null) {
					String s = object.toString();
					for (int i = 0; i < size(); i++) {
						if (s.equals(get(i).toString())) {
							index = i;
							return index;
						}
					}
					return index;
				} else {
					return index;
				}

			};
		};
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_phone = (EditText) findViewById(R.id.et_phone);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		tv_province = (TextView) findViewById(R.id.tv_province);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		tv_city = (TextView) findViewById(R.id.tv_city);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		tv_area = (TextView) findViewById(R.id.tv_area);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_add = (TextView) findViewById(R.id.btn_add);
	}

	private void registerListener() {
		// Picking a province resets the city index and sets isFrist, so the city reply also loads
		// the districts of the new first city.
		rl_province.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMyDialog(arrProvince, mProvinceIndex, new Callback() {

					@Override
					public void execute(int which) {
						mProvinceIndex = which;
						isFrist = true;

						// which is a dialog row number; rows come from arrProvince, built from
						// mProvinceList in order, so it indexes the list directly.
						mProvinceId = mProvinceList.get(mProvinceIndex).id;
						tv_province.setText("" + mProvinceList.get(mProvinceIndex).name);
						mCityIndex = 0;
						requestAreaData(mProvinceId + "", CITY);

					}
				});
			}
		});

		rl_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFrist is not needed here because the district request is sent directly.
				showMyDialog(arrCity, mCityIndex, new Callback() {
					@Override
					public void execute(int which) {
						mCityIndex = which;
						mCityId = mCityList.get(mCityIndex).id;
						tv_city.setText("" + mCityList.get(mCityIndex).name);
						mAreaIndex = 0;
						requestAreaData(mCityId + "", AREA);
					}
				});
			}
		});

		rl_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A district pick only records it; nothing is requested.
				showMyDialog(arrArea, mAreaIndex, new Callback() {

					@Override
					public void execute(int which) {
						mAreaIndex = which;
						mAreaId = mAreaList.get(mAreaIndex).id;
						tv_area.setText("" + mAreaList.get(mAreaIndex).name);
					}
				});
			}
		});
		// Directional focus goes from the district row down to the address field and from the
		// button back up to it.
		rl_area.setNextFocusDownId(et_address.getId());
		btn_add.setNextFocusUpId(et_address.getId());
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAddressData();
			}
		});

	}

	/**
	 * Rows are placed in a FrameLayout by top margin only; with density 2, height is 102 and gap
	 * 10, so row i sits at 92*i px and each row overlaps the previous one by the gap. The row at
	 * index gets focus, or row 0 when index is -1.
	 */
	private void showMyDialog(String[] arr, int index, final Callback call) {
		final Dialog d = new Dialog(mContext, R.style.myDialogTheme);

		View content = mInflater.inflate(R.layout.select_content_frame, null);
		FrameLayout fl_d_content = (FrameLayout) content.findViewById(R.id.fl_d_content);
		TextView tv_tip = (TextView) content.findViewById(R.id.tv_tip);
		if (arr != null) {
			float density = ScreenInfo.getScreenInfo((Activity) mContext).density;
			int gap = (int) (5 * density);
			int height = (int) (51 * density);
			for (int i = 0; i < arr.length; i++) {
				View v = mInflater.inflate(R.layout.dialog_item, null);
				if (index == -1 && i == 0) {
					v.requestFocus();
				} else if (i == index) {
					v.requestFocus();
				}
				TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int) (10 * density);
				params.topMargin = (int) (0 * density);
				params.rightMargin = (int) (10 * density);
				if (i != 0) {
					params.topMargin = height * i - gap * i;
				}
				tv_text.setText("" + arr[i]);
				// The tag carries the row number as text; onClick parses it back and passes it to
				// the callback before dismissing the dialog.
				v.setTag(i + "");
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int which = Integer.parseInt(v.getTag().toString());
						if (call != null)
							call.execute(which);
						d.dismiss();
					}
				});
				fl_d_content.addView(v, params);
			}
		}
		tv_tip.setVisibility(View.GONE);
		d.show();
		d.setContentView(content);

	}

	private interface Callback {
		void execute(int which);
	}

	/**
	 * Edit mode fills only the text fields; the region rows always load from the top, with the
	 * province list requested under aid "0".
	 */
	private void display() {
		if (flag == 1) {
			et_username.setText(mAddress.UserName);
			et_phone.setText(mAddress.Phone);
			et_address.setText(mAddress.Address);
			btn_add.setText("修改收货地址");
		}
		requestAreaData("0", PROVINCE);
	}

	private boolean isFrist = true;

	/**
	 * The three fields are checked in order and the first empty one stops the save with a toast;
	 * the region is not checked. The progress dialog started here is stopped in mHandlerForAdd.
	 */
	private void addAddressData() {
		String name = et_username.getText().toString();
		if (StringUtils.isNullOrEmpty(name)) {
			toast("请添加收货人姓名!");
			return;
		}
		String phone = et_phone.getText().toString();
		if (StringUtils.isNullOrEmpty(phone)) {
			toast("请填写收货人电话!");
			return;
		}
		String address = et_address.getText().toString();
		if (StringUtils.isNullOrEmpty(address)) {
			toast("请填写收货人地址!");
			return;
		}
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginkey", ShareperfenceUtil.getLoginKey(mContext));
		map.put("addrPkid", mAddress.PKID + "");
		map.put("fulladdr", address);
		// The selected district's id is sent as the region, 0 when there is no district to pick.
		map.put("r", "" + mAreaId);
		map.put("username", name);
		map.put("Phone", phone);
		DamaiHttpUtil2.addAddress(map, mAddressSaveOrAddParser, mHandlerForAdd);
	}

	private void requestAreaData(String aid, int type) {
		// mType must be set before sending, because the reply handler depends on it; aid is the
		// parent entry's id.
		mType = type;
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", aid);

		DamaiHttpUtil2.getAddressArea(map, mAreaParser, mHanlderForArea);
	}

	/**
	 * Labels come from toString in list order, so dialog row i matches list index i; an empty list
	 * gives an empty array.
	 */
	private String[] listToArr(List<Area> l) {
		String[] arr = new String[l.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = l.get(i).toString();
		}
		return arr;
	}

	Handler mHanlderForArea = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 100 with a parsed result changes any list; in every case the progress
			// dialog is stopped.
			if (msg.what == 100) {
				if (mAreaParser.t != null) {
					if (mType == PROVINCE) {
						mProvinceList.clear();
						mProvinceList.addAll(mAreaParser.t.a);
						// mProvinceIndex starts at 0, so the first province is shown and its
						// cities are loaded without user input. An empty list loads nothing.
						if (mProvinceList.size() > 0) {
							tv_province.setText(mProvinceList.get(mProvinceIndex).name);
							mCityIndex = 0;
							mProvinceId = mProvinceList.get(mProvinceIndex).id;
							arrProvince = listToArr(mProvinceList);
							requestAreaData(mProvinceId + "", CITY);
						}
					} else if (CITY == mType) {
						mCityList.clear();
						mCityList.addAll(mAreaParser.t.a);
						// A province without cities leaves no district of the last province to pick.
						if (mCityList.size() == 0) {
							mAreaList.clear();
							arrArea = listToArr(mAreaList);
							tv_area.setText("");
							mAreaId = 0;
						}
						// mCityIndex is reset to 0 before each city request, so this shows the
						// first city.
						tv_city.setText(mCityList.size() > 0 ? mCityList.get(mCityIndex).name : "");
						// Runs once per province pick: the pick sets isFrist, this clears it and
						// requests the districts of the first city.
						if (mCityIndex == 0 && isFrist && mCityList.size() > 0) {
							isFrist = false;
							mCityId = mCityList.get(mCityIndex).id;
							mAreaIndex = 0;
							requestAreaData(mCityId + "", AREA);
						}
						arrCity = listToArr(mCityList);

					} else if (AREA == mType) {
						mAreaList.clear();
						mAreaList.addAll(mAreaParser.t.a);
						// The caller reset mAreaIndex to 0, so the first district is shown and its
						// id kept, or 0 and an empty label when there are none.
						tv_area.setText(mAreaList.size() > 0 ? mAreaList.get(mAreaIndex).name : "");
						mAreaId = mAreaList.size() > 0 ? mAreaList.get(mAreaIndex).id : 0;
						arrArea = listToArr(mAreaList);

					}
				}

			}
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	Handler mHandlerForAdd = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			AddressSaveResult saveResult = mAddressSaveOrAddParser.t;

			if (saveResult == null) {
				UtilsLog.i("msg", "daddfafafafafaf");
			}

			// Success needs what 100, a parsed result, os true and s == 1. With s != 1 the server
			// error is shown; with s == 1 and os false the login screen opens. For example, s=1
			// with os=false opens LoginActivity.
			if (msg.what == 100 && saveResult != null) {

				if (saveResult.os && saveResult.s == 1) {
					if (flag == 0) {
						toast("添加成功!");
					} else {
						toast("修改成功!");
					}
					// Reports RESULT_OK to the starting activity, then closes.
					setResult(RESULT_OK);
					finish();
				} else {

					if (saveResult.s != 1) {
						toast(saveResult.error);
					} else {
						if (!saveResult.os) {
							startActivity(new Intent(mContext, LoginActivity.class));
						} else {
							toast(saveResult.error);
						}
					}

				}
			} else {
				UtilsLog.i("msg", "ddddddd");
				// A non-100 reply or an unparsed result gets the base class's default toast.
				toast();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
	}

	/**
	 * The title bar is shown with the same text in both add and edit modes.
	 */
	@Override
	public boolean isTitleVisible() {
		return true;
	}

	@Override
	public String setTitleText() {
		return "添加地址";
	}

}
