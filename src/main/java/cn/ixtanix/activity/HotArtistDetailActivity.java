/*
 * Shows one artist's tour projects. The artist ID and picture arrive as intent extras. The picture
 * is downloaded, run through a native pixel transform on a worker thread and set as the
 * background, while a network request fetches the artist detail. When the reply reaches mHandler,
 * its project list is copied into mList, and InnerAdapter builds each row into a single column
 * layout. onCreate fixes the call order: fields and parser first, then views, then display(),
 * which needs both.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.ArtistDetailObjNew;
import cn.ixtanix.model.HotArtistProject;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.DealImageByNative;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the focus listener of every row's fl_focus frame, so onFocusChange below runs for all
 * rows.
 */
public class HotArtistDetailActivity extends BaseActivity implements
		View.OnFocusChangeListener {

	private CheckImage checkImage;

	private ImageView iv_bg; // 背景

	/**
	 * A single-column array; addDataToUI wraps its column index at this length, so every row lands
	 * in layout01.
	 */
	LinearLayout[] linearLayout = new LinearLayout[1];

	/**
	 * Handed to DamaiHttpUtil2.getArtistDetail, and mHandler reads the parsed result back from its
	 * t field.
	 */
	private CommonParser<ArtistDetailObjNew> mArtistDetailParser; // 解析数据

	private InnerAdapter mAdapter;

	/**
	 * Projects from the reply; InnerAdapter indexes into it, so it must hold every position passed
	 * to getView.
	 */
	private List<HotArtistProject> mList;

	private long artistId;

	private String pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_artist_detail_activity);
		initData();
		initViews();
		registerListener();
		display();
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		checkImage = MyApplication.getSelf().checkImage;
		// Defaults to 0 when the extra is absent; HotArtistListActivity sends it under the same
		// "ArtistID" key.
		artistId = getIntent().getLongExtra("ArtistID", 0);
		// Null when the caller leaves the extra out; here it only feeds the background image
		// address.
		pic = getIntent().getStringExtra("pic");
		mList = new ArrayList<HotArtistProject>();
		mAdapter = new InnerAdapter();
		// Must exist before display() runs, since requestData passes this parser to the network
		// call.
		mArtistDetailParser = new CommonParser<ArtistDetailObjNew>(
				ArtistDetailObjNew.class);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		linearLayout[0] = (LinearLayout) findViewById(R.id.layout01);
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
	}

	/**
	 * 显示界面
	 */
	private void display() {
		// The artist request starts first; the background image load below runs alongside it.
		requestData();
		int w = mContext.getResources().getDisplayMetrics().widthPixels / 5;
		int h = mContext.getResources().getDisplayMetrics().heightPixels / 5;
		UtilsLog.i("msg", "w1:" + w + " h1:" + h);
		float percent = h * 1.0f / w;
		h *= percent;
		UtilsLog.i("msg", "w2:" + w + " h2:" + h);
		// Asks for a 183 by 183 version of the artist picture; the address is stored as the view's
		// tag before doTask receives the view.
		String url = ImageAddress.getCustomWidthAndHeightImageAddress(pic, 183,
				183);
		iv_bg.setTag(url);
		checkImage.doTask(iv_bg, new CheckImage.DownloadBitmap() {

			@Override
			public void onLoadComplete(final Bitmap bmpSource) {
				// The pixel work runs on a new thread to stay off the main thread; the result goes
				// back through handler because views may only be changed on the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						UtilsLog.i("msg", "w4:" + bmpSource.getWidth() + " h4:"
								+ bmpSource.getHeight());
						UtilsLog.i("msg", "w3:" + bmpSource.getWidth() + " h3:"
								+ bmpSource.getHeight());
						// One int per pixel in row order with a stride equal to the width; a 183 x
						// 183 image gives 33489 entries.
						int[] colorBuffer = new int[bmpSource.getWidth()
								* bmpSource.getHeight()];
						bmpSource.getPixels(colorBuffer, 0, bmpSource
								.getWidth(), 0, 0, bmpSource.getWidth(),
								bmpSource.getHeight());
						// Height is passed before width here. The returned array must hold at
						// least width * height ARGB values, since setPixels below reads that many.
						int[] dstArr = DealImageByNative.getInstance()
								.getImageData(colorBuffer,
										bmpSource.getHeight(),
										bmpSource.getWidth(), 5);
						Bitmap bmpReturn = Bitmap.createBitmap(bmpSource.getWidth(), 
								bmpSource.getHeight(), Bitmap.Config.ARGB_8888);
						bmpReturn.setPixels(dstArr, 0, bmpSource.getWidth(), 0,
								0, bmpSource.getWidth(), bmpSource.getHeight());
							
						// Wraps the new bitmap and its target view so handleMessage can set it;
						// the position field is left unset.
						Message msg = handler.obtainMessage();
						ViewBitmap t = new ViewBitmap();
						t.bitmap = bmpReturn;
						t.iv = iv_bg;
						msg.obj = t;
						msg.sendToTarget();
					}
				}).start();
			}
		});
	}

	/**
	 * Returns a new RGB_565 bitmap of the same size with colour removed: a ColorMatrix with
	 * saturation 0 becomes the paint's filter and the source is drawn at the origin, so the copy
	 * has no alpha channel.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0f);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Carries a bitmap and the view it belongs to from the worker thread to handler in
	 * Message.obj.
	 */
	class ViewBitmap {
		ImageView iv;
		Bitmap bitmap;
		int position;
	}

	/**
	 * Created during construction on the main thread, so it runs there. A message with a missing
	 * ViewBitmap, view or bitmap is ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			ViewBitmap t = (ViewBitmap) msg.obj;
			if (t != null && t.iv != null && t.bitmap != null) {
				t.iv.setImageBitmap(t.bitmap);
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * 请求网络数据
	 */
	private void requestData() {
		// Paired with stopProgressDialog in mHandler, which runs on both success and failure.
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		// The artist ID goes out as a decimal string, together with the stored login key.
		map.put("id", artistId + "");
		map.put("loginkey", ShareperfenceUtil.getLoginKey(mContext));
		DamaiHttpUtil2.getArtistDetail(map, mArtistDetailParser, mHandler);
	}

	/**
	 * Success needs message code 100 and a parsed object in the parser; anything else shows the
	 * default toast. The progress dialog is closed either way.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100 && null != mArtistDetailParser.t) {
				mList.addAll(mArtistDetailParser.t.projList);
				// count caps the fill loop, which reads this field rather than mList, so it is set
				// first.
				count = mList.size();
				// Page 1 of size 1000 covers indices 0 to 999, so up to 1000 projects are shown in
				// one pass.
				addDataToUI(1, 1000);
			} else {
				toast();
			}
			stopProgressDialog();
		}
	};

	int count = 0;

	/**
	 * 填充数据
	 */
	private void addDataToUI(int current_page, int ps) {
		// Fills positions from (page - 1) * ps up to page * ps, stopping at count. j cycles over
		// the column array; with one column, count 3 puts i = 0, 1 and 2 all in column 0.
		int j = 0;
		for (int i = (current_page - 1) * ps; i < ps * current_page
				&& i < count; i++) {
			addItem(j, i);
			j++;
			if (j >= linearLayout.length) {
				j = 0;
			}
		}
	}

	private void addItem(int j, int i) {
		if (null != mAdapter) {
			// A null convertView is passed, so getView inflates a fresh row for every item instead
			// of reusing one.
			linearLayout[j].addView(mAdapter.getView(i, null, null));
		}
	}

	/**
	 * Only getView is used by this activity; getItem and getItemId return placeholders.
	 */
	class InnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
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
						R.layout.hot_artist_detail_item, null);
				holder.fl_focus = (FrameLayout) convertView
						.findViewById(R.id.fl_focus);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_time2 = (TextView) convertView
						.findViewById(R.id.tv_time2);
				holder.tv_project_name = (TextView) convertView
						.findViewById(R.id.tv_project_name);
				holder.tv_venue = (TextView) convertView
						.findViewById(R.id.tv_venue);
				holder.tv_city = (TextView) convertView
						.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final HotArtistProject cp = mList.get(position);
			String url = ImageAddress.getCustomWidthAndHeightImageAddress(
					ImageAddress.getProjectIdImage(cp.ProjectID), 100, 135);
			holder.iv_img.setTag(url);
			checkImage.doTask(holder.iv_img);
			holder.tv_time.setText(cp.ShowTime);
			holder.tv_project_name.setText(cp.Name);
			holder.tv_time2.setText("时间：" + cp.ShowTime);
			holder.tv_venue.setText("场馆：" + cp.VenName);
			holder.tv_city.setText("城市：" + cp.cityname);
			// The project is stored on the frame so its click listener can read it back from the
			// clicked view.
			holder.fl_focus.setTag(cp);
			holder.fl_focus.setOnFocusChangeListener(HotArtistDetailActivity.this);
			holder.fl_focus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HotArtistProject cp = (HotArtistProject) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("projectId", cp.ProjectID);
					intent.setClass(mContext, ProjectDetailActivity.class);
					startActivity(intent);
				}
			});
			// The whole row also opens the project, using the cp captured here instead of a tag.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("projectId", cp.ProjectID);
					intent.setClass(mContext, ProjectDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			ImageView iv_img;
			TextView tv_time;
			TextView tv_project_name;
			TextView tv_time2;
			TextView tv_venue;
			TextView tv_city;
			FrameLayout fl_focus;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus shows the light background; losing it clears the background.
		if (hasFocus) {
			v.setBackgroundResource(R.drawable.dmtv_light_white_bg);
		} else {
			v.setBackgroundDrawable(null);
		}
	}

	@Override
	public String setTitleText() {
		return "明星巡演";
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}
}
