/*
 * Lets the user pick a session, a price level and a ticket count for the project held in
 * ProjectDetailActivity's static field, then sends the chosen price id and count to
 * OrderConfirmActivity. onCreate runs initData, initView, registerListener and display in that
 * order, because display fills the views found by initView and loads the first session into
 * priceList. changciIndex, priceIndex, maxBuyNum and buyNum are shared by the three selector
 * dialogs and the next button. Choosing a session resets the price and the count, and choosing a
 * price resets the count to 1. When no login key is stored, a login screen opens first, and a
 * failed login closes this screen.
 */
package cn.ixtanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.Price;
import cn.ixtanix.model.Project;
import cn.ixtanix.model.Session;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ScreenInfo;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult tells apart; the order code lets a completed order close
	 * this screen too.
	 */
	public final int LOGIN_REQUEST = 0x101;
	public final int ORDER_REQUEST = 0x102;
	CheckImage checkImage;
	ImageView iv_img;
	TextView tv_project_name, tv_project_time, tv_project_changguan,
			tv_project_city, tv_project_price;
	Button btn_select_changci, btn_select_price, btn_select_ticket_num,
			btn_next;
	Project project;
	/**
	 * changciIndex indexes project.f and priceIndex indexes priceList (-1 when the session offers
	 * no price). maxBuyNum is the selected session's lsum and caps the count dialog, and buyNum is
	 * the count, starting from 1.
	 */
	private int changciIndex = 0, priceIndex = 0, maxBuyNum = 0, buyNum = 1;
	/**
	 * Holds only the selectable prices of the current session; onChangciChanged rebuilds it in
	 * place, so the listeners always see the session shown on the button.
	 */
	private List<Price> priceList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_select_activity);
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		// Reads the static project that the detail screen loaded; the launching intent carries no
		// extras.
		project = ProjectDetailActivity.project;
		if (project == null) {
			toast("参数为空");
			this.finish();
		}
		checkImage = MyApplication.getSelf().checkImage;
		priceList = new ArrayList<Price>();
	}

	private void initView() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		tv_project_time = (TextView) findViewById(R.id.tv_project_time);
		tv_project_changguan = (TextView) findViewById(R.id.tv_project_changguan);
		tv_project_city = (TextView) findViewById(R.id.tv_project_city);
		tv_project_price = (TextView) findViewById(R.id.tv_project_price);
		btn_select_changci = (Button) findViewById(R.id.btn_select_changci);
		btn_select_price = (Button) findViewById(R.id.btn_select_price);
		btn_select_ticket_num = (Button) findViewById(R.id.btn_select_ticket_num);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	private void registerListener() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty priceList means priceIndex is 0 or a dialog choice, so this get
				// never receives -1.
				if (priceList.size() > 0) {
					Intent intent = new Intent();
					// OrderConfirmActivity receives the chosen price's i value, along with the
					// count as ticketSum.
					intent.putExtra("priceId", priceList.get(priceIndex).i);
					intent.putExtra("ticketSum", buyNum);
					UtilsLog.i("msg", "dddd:" + priceList.get(priceIndex).i
							+ "   cccc:" + buyNum);
					intent.setClass(mContext, OrderConfirmActivity.class);
					// Started for a result so that a confirmed order (RESULT_OK) also closes this
					// screen.
					startActivityForResult(intent, ORDER_REQUEST);
				} else {
					toast("暂无可售价位");
				}

			}
		});

		btn_select_changci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are listed in project.f order, so the chosen position is a valid index for
				// onChangciChanged. A project without sessions gives an empty list.
				String[] arr = new String[project.f == null ? 0 : project.f.size()];
				for (int i = 0; i < arr.length; i++) {
					arr[i] = project.f.get(i).n;
				}
				showMyDialog(arr, changciIndex, new Callback() {
					@Override
					public void execute(int which) {
						onChangciChanged(which);
					}
				});
			}
		});
		btn_select_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (priceList.size() != 0) {
					String[] arr = new String[priceList.size()];
					for (int i = 0; i < arr.length; i++) {
						arr[i] = priceList.get(i).n;
					}
					showMyDialog(arr, priceIndex, new Callback() {
						@Override
						public void execute(int which) {
							// Changing the price resets the count to 1 in both the label and
							// buyNum, keeping the two in step.
							btn_select_price.setText("" + priceList.get(which).n);
							priceIndex = which;
							btn_select_ticket_num.setText(1 + "");
							buyNum = 1;
						}
					});
				} else {
					toast("暂无可售价位");
				}
			}
		});

		btn_select_ticket_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// maxBuyNum comes from the session's lsum; zero would give an empty count list, so
				// no dialog is opened.
				if (maxBuyNum == 0 || priceList.size() == 0) {
					toast("暂无可售价位");
				} else {
					// Options are 1..maxBuyNum, e.g. maxBuyNum 4 gives "1","2","3","4", so dialog
					// position which means a count of which+1, and the current count preselects
					// position buyNum-1.
					String[] arr = new String[maxBuyNum];
					for (int i = 0; i < arr.length; i++) {
						arr[i] = (i + 1)+"";
					}
					showMyDialog(arr, buyNum-1, new Callback() {
						@Override
						public void execute(int which) {
							btn_select_ticket_num.setText((which+1) + "");
							buyNum = (which+1);
						}
					});
				}
			}
		});
	}

	/**
	 * Builds a modal list dialog with one row per string and focuses the row at index (the first
	 * row when index is -1). A row click passes the row's position to call and dismisses the
	 * dialog.
	 */
	private void showMyDialog(String[] arr, int index, final Callback call) {
		final Dialog d = new Dialog(mContext, R.style.myDialogTheme);
		final View content = mInflater.inflate(R.layout.select_content_frame,
				null);
		FrameLayout fl_d_content = (FrameLayout) content
				.findViewById(R.id.fl_d_content);
		TextView tv_tip = (TextView) content.findViewById(R.id.tv_tip);
		if (arr != null) {
			ScreenInfo screenInfo = ScreenInfo
					.getScreenInfo((Activity) mContext);
			float density = screenInfo.density;
			// Sizes scale with screen density: at density 2 the gap is 10 px and the row height
			// 102 px.
			int gap = (int) (5 * density);
			int height = (int) (51 * density);
			for (int i = 0; i < arr.length; i++) {
				View v = mInflater.inflate(R.layout.dialog_item, null);
				if(index==-1 && i==0){
					v.requestFocus();
				}else if(i == index){
					v.requestFocus();
				}
				TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int) (10f * density);
				params.topMargin = (int) (0f * density);
				params.rightMargin = (int) (10f * density);
				// items overlap by the gap so they stack into one list
				if (i != 0) {
					// Rows are placed absolutely in the FrameLayout; at density 2, row 2 starts at
					// 2*102 - 2*10 = 184 px.
					params.topMargin = height * i - gap * i;
				}
				tv_text.setText("" + arr[i]);
				// The row's position is stored as a string tag and parsed back on click, so the
				// listener captures no loop variable.
				v.setTag(i + "");
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int which = Integer.parseInt(v.getTag().toString());
						if(call!=null) call.execute(which);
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

	private void display() {
		// fillData runs before check, so the views are filled even while the login screen covers
		// this one.
		fillData();
		check();
	}

	private void fillData() {
		if (project != null) {
			String url = ImageAddress.getCustomWidthAndHeightImageAddress(
					ImageAddress.getProjectIdImage(project.p.i), 240,
					320);
			iv_img.setTag(url);
			checkImage.doTask(iv_img);
			tv_project_name.setText(project.p.n);
			tv_project_time.setText("时间：" + project.p.t);
			tv_project_changguan.setText("场馆：" + project.p.VenName);
			tv_project_city.setText("城市：" + project.p.CityName);
			tv_project_price.setText("价格：" + project.p.p);
		}
		// Selecting session 0 fills priceList and the buttons; without sessions the price and
		// count buttons only show a toast.
		if (project != null && project.f != null
				&& project.f.size() > 0) {
			onChangciChanged(0);
		}
	}

	/**
	 * Makes entry index of project.f the current session: it updates the label, takes lsum as the
	 * count cap, rebuilds priceList and selects its first price (or -1 with a toast when there is
	 * none), then resets the count to 1. Callers pass 0 or a dialog position, so index lies within
	 * project.f.
	 */
	public void onChangciChanged(int index) {
		Session s = project.f.get(index);
		changciIndex = index;
		btn_select_changci.setText(""
				+ s.n);
		maxBuyNum = s.lsum;
		priceList.clear();
		// only prices with status 0 are offered
		for (int i = 0; i < s.l.size(); i++) {
			Price p = s.l.get(i);
			if (p.s == 0) {
				priceList.add(p);
			}
		}
		if (priceList.size() > 0) {
			btn_select_price.setText("" + priceList.get(0).n);
			priceIndex = 0;
			// The selected Price is also kept as the button's tag.
			btn_select_price.setTag(priceList.get(0));
		} else {
			btn_select_price.setText("暂无可售价位");
			priceIndex = -1;
			toast("暂无可售价位");
		}
		buyNum = 1;
		btn_select_ticket_num.setText("1");
	}

	private void check() {
		// An empty or missing stored login key counts as logged out, so the login screen opens for
		// a result.
		if (StringUtils.isNullOrEmpty(ShareperfenceUtil.getLoginKey(mContext))) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login that does not return RESULT_OK ends this screen, since ordering needs a login;
		// an order that returns RESULT_OK ends it as done.
		if (requestCode == LOGIN_REQUEST) {
			if (resultCode != RESULT_OK) {
				ProductSelectActivity.this.finish();
			}
		} else if (ORDER_REQUEST == requestCode) {
			if (resultCode == RESULT_OK) {
				ProductSelectActivity.this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}

	@Override
	public String setTitleText() {
		return "选择商品";
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}

	/**
	 * Receives the position of the row clicked in showMyDialog.
	 */
	private interface Callback{
		public void execute(int which);
	}
}
