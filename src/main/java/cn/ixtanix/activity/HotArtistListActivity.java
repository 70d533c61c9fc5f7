/*
 * Lists popular artists in four columns. requestData fetches the list, handler stores the parsed
 * artists in hotArtistList, and addDataToUI deals the rows round-robin across the four column
 * layouts. Each row comes from HotArtistListAdapter, which loads a density-scaled picture, shows
 * the name and project count, and opens HotArtistDetailActivity with the artist's ID and picture
 * on click. A focused row grows by about ten percent around its centre and gets a highlight.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.HotArtist;
import cn.ixtanix.model.HotArtistList;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.view.LazyScrollView2;

import java.util.HashMap;
import java.util.List;

public class HotArtistListActivity extends BaseActivity implements
		View.OnFocusChangeListener {

	LazyScrollView2 ls_content;

	/**
	 * Four column containers; item i goes to column i % 4 because addDataToUI wraps its column
	 * index at this length.
	 */
	LinearLayout[] ll_array = new LinearLayout[4];

	BaseAdapter mAdapter;

	CheckImage checkImage;

	CommonParser<HotArtistList> hotArtistListParser;

	List<HotArtist> hotArtistList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_artist_list_activity);
		initData();
		initView();
		registerListener();
		display();
	}

	/**
	 * Screen density, read in initData before any row is built; it scales the requested image
	 * size.
	 */
	float density = 1f;

	/**
	 * 初始化数据
	 */
	private void initData() {
		density = getResources().getDisplayMetrics().density;
		checkImage = MyApplication.getSelf().checkImage;
		hotArtistListParser = new CommonParser<HotArtistList>(
				HotArtistList.class);
		mAdapter = new HotArtistListAdapter();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ls_content = (LazyScrollView2) findViewById(R.id.ls_content);
		ll_array[0] = (LinearLayout) findViewById(R.id.layout01);
		ll_array[1] = (LinearLayout) findViewById(R.id.layout02);
		ll_array[2] = (LinearLayout) findViewById(R.id.layout03);
		ll_array[3] = (LinearLayout) findViewById(R.id.layout04);
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
		ls_content.getView();
		// The list takes up/down itself: the focus goes on to the artist above or below
		ls_content.setOnMyFocusChangeListener(new LazyScrollView2.OnMyFocusChanged() {
			@Override
			public void onChanged(int diretion) {
				View focus = ls_content.findFocus();
				View next = focus == null ? null : focus.focusSearch(diretion);
				if (next != null) {
					next.requestFocus();
				}
			}
		});
	}

	/**
	 * 显示界面
	 */
	private void display() {
		requestData();
	}

	/**
	 * Accepts only code 100 with a parsed object; other replies show the default toast. The dialog
	 * opened in requestData is closed in both cases.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 100 && null != hotArtistListParser.t) {
				// hotArtistList stays null until this branch runs, and the adapter reads it
				// directly, so rows can only be built from here.
				hotArtistList = hotArtistListParser.t.artist;
				UtilsLog.i("msg", "size:" + hotArtistList.size());
				count = hotArtistList.size();
				// The list size serves as the page size, so page 1 covers every artist in one
				// pass.
				addDataToUI(1, hotArtistList.size());
			} else {
				toast();
			}
			stopProgressDialog();
		};

	};

	/**
	 * 请求网络数据
	 */
	private void requestData() {
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends an empty parameter map; the parsed reply lands in hotArtistListParser.t for
		// handler to read.
		DamaiHttpUtil2.getHotArtist(map, hotArtistListParser, handler);
	}

	int count = 0;

	/**
	 * 填充数据
	 */
	private void addDataToUI(int current_page, int ps) {
		// Round-robin over four columns: with count 6, positions 0 to 5 go to columns 0, 1, 2, 3,
		// 0, 1.
		int j = 0;
		for (int i = (current_page - 1) * ps; i < ps * current_page
				&& i < count; i++) {
			addItem(j, i);
			j++;
			if (j >= ll_array.length) {
				j = 0;
			}
		}
	}

	private void addItem(int j, int i) {
		if (null != mAdapter) {
			// Each call inflates a new row because convertView is null.
			ll_array[j].addView(mAdapter.getView(i, null, null));
		}
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
	}

	class HotArtistListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotArtistList.size();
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
			Holder holder = null;
			if (null == convertView) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.hot_artist_list_item, null);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_num = (TextView) convertView
						.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final HotArtist ha = hotArtistList.get(position);
			// The requested size scales with density: 138 at density 1 and 207 at 1.5, with the
			// product truncated to int.
			String url = ImageAddress.getCustomWidthAndHeightImageAddress(
					ha.pic, (int) (138 * density), (int) (138 * density));
			holder.iv_img.setTag(url);
			checkImage.doTask(holder.iv_img);
			holder.tv_name.setText(ha.Name);
			holder.tv_num.setText(ha.projSum + "场");
			// Focus, tag and click are set on the inner ll_focus view, not the row root, so
			// onFocusChange receives that view.
			View view = convertView.findViewById(R.id.ll_focus);
			view.setOnFocusChangeListener(HotArtistListActivity.this);
			view.setTag(ha);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HotArtist ha = (HotArtist) v.getTag();
					Intent intent = new Intent();
					// HotArtistDetailActivity.initData reads both extras under these same keys.
					intent.putExtra("ArtistID", ha.ArtistID);
					intent.putExtra("pic", ha.pic);
					intent.setClass(mContext, HotArtistDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			ImageView iv_img;
			TextView tv_name;
			TextView tv_num;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The cast holds for the ll_focus views this listener is set on; the first child is
			// highlighted only when there are at least two children.
			ViewGroup vg = (ViewGroup) v;
			if (vg.getChildCount() > 1) {
				vg.getChildAt(0).setBackgroundResource(
						R.drawable.dmtv_light_white_bg);
			}
			// 获得缩放动画
			Animation scaleAnimation = new ScaleAnimation(1.0f, 1.105f, 1.0f,
					1.105f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// 设置缩放动画的持续时间和模式
			scaleAnimation.setDuration(1);

			// 设置不回去
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setInterpolator(new AccelerateInterpolator());
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

			});
			// Grows to 1.105 about the centre over 1 ms, and fillAfter keeps the row enlarged
			// until the unfocus branch starts its own animation.
			v.startAnimation(scaleAnimation);
		} else {
			ViewGroup vg = (ViewGroup) v;
			if (vg.getChildCount() > 1) {
				vg.getChildAt(0).setBackgroundDrawable(null);
			}
			// 获得缩放动画
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.105f, 1.0f,
					1.105f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// 设置不回去
			scaleAnimation.setFillAfter(true);

			scaleAnimation.setInterpolator(new AccelerateInterpolator());
			// 设置缩放动画的持续时间
			scaleAnimation.setDuration(0);
			// A 0 ms reverse scale from 1.105 back to 1.0, kept by fillAfter, so the row returns
			// to normal size at once.
			v.startAnimation(scaleAnimation);
		}
	}

	@Override
	public String setTitleText() {
		return "热门明星";
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}

}
