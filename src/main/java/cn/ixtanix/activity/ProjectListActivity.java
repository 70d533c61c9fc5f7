/*
 * Shows a paged grid of projects across four column layouts and opens a project's detail screen
 * when an item is clicked. onCreate reads the list type, title and category from the intent,
 * builds one adapter for category lists and one for hot lists, then sends the first request. Each
 * reply reaches handler or handlerForHot, which append the parsed items to list_data or
 * list_data_hot and call addDataToUI; addItem then inflates each item through the adapter and
 * places it in a column. onBottom fetches further category pages, and onFocusChange records the
 * focused item's position so onChanged can move focus one row up or down.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import cn.ixtanix.model.HotProject;
import cn.ixtanix.model.HotProjectList;
import cn.ixtanix.model.ProjectList;
import cn.ixtanix.model.ProjectListItem;
import cn.ixtanix.net.DamaiHttpUtil;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.view.LazyScrollView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectListActivity extends BaseActivity implements
		View.OnFocusChangeListener {

	/**
	 * Intent extra key for the list type. HOT_TYPE loads the hot list once. NEW_TYPE and any other
	 * value, including the default 0, load category pages; NEW_TYPE also adds ot=1 to the request.
	 */
	public static final String TYPE = "type";
	public static final int HOT_TYPE = 1;
	public static final int NEW_TYPE = 2;
	
	LazyScrollView2 ls_content;
	/**
	 * Four column containers that addDataToUI fills round robin, so with pages of 20 item i lands
	 * in column i % 4.
	 */
	LinearLayout ll_array[] = new LinearLayout[4];
	CheckImage checkImage;
	public List<ProjectListItem> list_data;
	public List<HotProject> list_data_hot;
	public BaseAdapter mAdapter;
	public BaseAdapter mAdapterForHot;
	CommonParser<ProjectList> projectListParser;
	/**
	 * Equals the column count, so moving focus by step lands on the item directly above or below
	 * in the same column.
	 */
	final int step = 4;
	private int type = 0;
	String categoryId = "0";
	TextView tv_null_page;
	private String title = "列表";
	public int pagesize = 20;
	public int pageIndex = 1;
	/**
	 * Total items the server reports for category lists, or the size of the hot list; onBottom
	 * stops paging once the loaded count reaches it.
	 */
	public int mCount = 0;
	public boolean isRequesting = false;
	CommonParser<HotProjectList> hotProjectListParser;
	float density = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_list_activity);
		initData();
		initView();
		registerListener();
		display();
	}

	/**
	 * Item views indexed by data position. getView inserts each view at its own index, and
	 * onChanged looks views up here by mPosition.
	 */
	public List<View> list_view;

	@SuppressWarnings("unchecked")
	private void initData() {
		list_view = new ArrayList<View>();
		density = this.getResources().getDisplayMetrics().density;
		title = getIntent().getStringExtra("title");
		if (StringUtils.isNullOrEmpty(title)) {
			title = "列表";
		}
		categoryId = getIntent().getStringExtra("categoryId");
		if (StringUtils.isNullOrEmpty(categoryId)) {
			categoryId = "0";
		}
		type = getIntent().getIntExtra(TYPE, 0);
		checkImage = MyApplication.getSelf().getCheckImage();
		list_data = new ArrayList<ProjectListItem>();
		list_data_hot = new ArrayList<HotProject>();
		projectListParser = new CommonParser<ProjectList>(ProjectList.class);

		hotProjectListParser = new CommonParser<HotProjectList>(HotProjectList.class);

		// Binds a category item: its title, and an image address sized 138 by 186 dp in pixels
		// (276 by 372 at density 2). A click on the ll_focus view opens ProjectDetailActivity with
		// the item's i as projectId, and the item is kept as that view's tag for the click
		// handler.
		mAdapter = new ProductListAdapter<ProjectListItem>(list_data) {

			@Override
			public void initView(View v, final ProductListAdapter<ProjectListItem>.Holder h,
					ProjectListItem t) {
				h.tv_project.setText(t.n);
				String url = ImageAddress.getProjectIdImage(t.i);
				url = ImageAddress.getCustomWidthAndHeightImageAddress(url,
						(int) (138 * density), (int) (186 * density));
				 
					h.iv_img.setTag(url);
					checkImage.doTask(h.iv_img);
				 
				View view = v.findViewById(R.id.ll_focus);
				view.setOnFocusChangeListener(ProjectListActivity.this);
				view.setTag(t);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProjectListItem pli = (ProjectListItem) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("projectId", pli.i);
						intent.setClass(mContext, ProjectDetailActivity.class);
						startActivity(intent);
					}
				});
			}
		};

		mAdapterForHot = new ProductListAdapter<HotProject>(list_data_hot) {

			@Override
			public void initView(View v, final ProductListAdapter<HotProject>.Holder h, HotProject t) {
				h.tv_project.setText(t.Name);
				String url = ImageAddress.getProjectIdImage(t.ProjectID);
				url = ImageAddress.getCustomWidthAndHeightImageAddress(url,
						(int) (138 * density), (int) (186 * density));
				 
					h.iv_img.setTag(url);
					 
					checkImage.doTask(h.iv_img);
				 
				View view = v.findViewById(R.id.ll_focus);
				view.setOnFocusChangeListener(ProjectListActivity.this);
				view.setTag(t);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HotProject hp = (HotProject) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("projectId", hp.ProjectID);
						intent.setClass(mContext, ProjectDetailActivity.class);
						startActivity(intent);
					}
				});
			}
		};
	}

	private void initView() {
		ls_content = (LazyScrollView2) findViewById(R.id.ls_content);
		ll_array[0] = (LinearLayout) findViewById(R.id.layout01);
		ll_array[1] = (LinearLayout) findViewById(R.id.layout02);
		ll_array[2] = (LinearLayout) findViewById(R.id.layout03);
		ll_array[3] = (LinearLayout) findViewById(R.id.layout04);
		tv_null_page = (TextView) findViewById(R.id.tv_null_page);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void registerListener() {
		ls_content.getView();
		ls_content.setOnScrollListener(new LazyScrollView2.OnScrollListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				UtilsLog.i("msg", "onBottom");
				// Hot lists never page. The other types request the next page only while fewer
				// than mCount items are loaded and no request is pending. isRequesting is cleared
				// in addItem once the last loaded item is added, or by the handler when a reply
				// adds none.
				if (type == HOT_TYPE && list_data_hot.size() >= mCount) {
				} else if (type == NEW_TYPE
						&& list_data.size() >= mCount) {
				} else if (type == NEW_TYPE
						&& !isRequesting) {
					isRequesting = true;
					requestData();
				} else if (type != HOT_TYPE
						&& list_data.size() < mCount
						&& !isRequesting) {
					isRequesting = true;
					requestData();
				}
			}
		});
		
		ls_content.setOnMyFocusChangeListener(new LazyScrollView2.OnMyFocusChanged() {
			
			@Override
			public void onChanged(int diretion) {
				UtilsLog.i("msg", "mPosition  000000:"+mPosition);
				if(diretion==View.FOCUS_DOWN){
					if (mPosition < list_view.size() - step) {
						mPosition += step;
					}
					if (mPosition > -1 && mPosition < list_view.size()) {
						list_view.get(mPosition).findViewById(R.id.ll_focus)
								.requestFocus();
					}
				}else if(diretion == View.FOCUS_UP){
					if (mPosition >= step) {
						mPosition -= step;
					}
					if (mPosition > -1 && mPosition < list_view.size()) {
						list_view.get(mPosition).findViewById(R.id.ll_focus)
								.requestFocus();
					}
					
				}
			}
		});
	}

	private void display() {
		// Hot lists use their own request and handler; every other type goes through the paged
		// category request.
		if (type == HOT_TYPE) {
			requestHotData();
		} else if (type == NEW_TYPE) {
			requestData();
		} else {
			requestData();
		}
	}

	/**
	 * Asks for page pageIndex of categoryId in the saved city, with pagesize items per page;
	 * handler then reads the result from projectListParser.
	 */
	private void requestData() {
		startProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", ShareperfenceUtil.getCityId(this));
		map.put("mc", categoryId);
		map.put("p", pageIndex + "");
		map.put("ps", pagesize + "");
		if (type == NEW_TYPE) {
			map.put("ot", "1");
		}
		DamaiHttpUtil.getCategoryList(this, map, projectListParser, handler, true);
	}

	/**
	 * Requests the hot list for the saved city without page parameters; handlerForHot reads the
	 * result from hotProjectListParser.
	 */
	private void requestHotData() {
		startProgressDialog();
		String cityId = ShareperfenceUtil.getCityId(mContext);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", cityId);
		DamaiHttpUtil.getHotRectListByCityId(4, mContext, map, hotProjectListParser,
				handlerForHot, false);
	}

	@SuppressWarnings("unchecked")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100 with a parsed list appends the page. 100 without one shows the empty page when
			// nothing is loaded yet. Any other code only toasts. Every path dismisses the progress
			// dialog.
			if (msg.what == 100
					&& projectListParser.t != null && projectListParser.t.l != null) {
				list_data.addAll(projectListParser.t.l);
				// t.t is treated as the total across all pages and decides whether more pages
				// remain.
				mCount = projectListParser.t.t;
				if (list_data.size() > 0) {
					tv_null_page.setVisibility(View.GONE);
					ls_content.setVisibility(View.VISIBLE);
					if (mAdapter != null) {
						// Runs before pageIndex is advanced, so it draws only the items of the
						// page just received.
						addDataToUI(pageIndex, pagesize, list_data.size());
					}
					if (pageIndex == 1) {//第一页
						// Measures the first item and passes its height to the scroll view. This
						// needs that item to be in column 0 already, which addDataToUI ensures by
						// adding items below index 10 at once.
						ll_array[0].getChildAt(0).measure(0, 0);
						ls_content.setMyOffset(ll_array[0].getChildAt(0)
								.getMeasuredHeight());
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								((ViewGroup) ll_array[0].getChildAt(0))
										.findViewById(R.id.ll_focus)
										.requestFocus();
							}
						}, 300);
					}
					// Advances only while more items remain. Example: mCount 45 with pages of 20.
					// After page 1 there are 20 items, so pageIndex becomes 2. After page 2 there
					// are 40, so it becomes 3. After page 3 there are 45, so it stays 3 and
					// onBottom stops asking.
					if (list_data.size() < mCount) {
						pageIndex++;
					}
				} else {
					tv_null_page.setVisibility(View.VISIBLE);
					ls_content.setVisibility(View.GONE);
				}
			} else if(msg.what == 100){
				// A later page without a list keeps what is already shown.
				if (list_data.size() == 0) {
					tv_null_page.setVisibility(View.VISIBLE);
					ls_content.setVisibility(View.GONE);
				}
			}else {
				toast();
			}
			// addItem clears isRequesting when it adds the last item; a reply that adds none (a
			// failure or a page with nothing new) clears it here, so onBottom can ask again.
			if (list_view.size() == list_data.size()) {
				isRequesting = false;
			}
			stopProgressDialog();
		}
	};

	public Handler handlerForHot = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100
					&& hotProjectListParser.t != null && hotProjectListParser.t.list != null) {
				list_data_hot.addAll(hotProjectListParser.t.list);
				// Setting mCount to the list size means the hot list counts as complete after one
				// reply.
				mCount = hotProjectListParser.t.list.size();
				if (list_data_hot.size() > 0) {
					tv_null_page.setVisibility(View.GONE);
					ls_content.setVisibility(View.VISIBLE);
				}
				if (mAdapterForHot != null) {
					// Passing the list size as the page size draws items 0 to size - 1 on page 1;
					// for 7 items the columns are 0, 1, 2, 3, 0, 1, 2.
					addDataToUI(pageIndex, list_data_hot.size(),
							list_data_hot.size());
				}
				// only focus the first item when one was added
				if (pageIndex == 1 && ll_array[0].getChildCount() > 0) {
					ll_array[0].getChildAt(0).measure(0, 0);
					ls_content.setMyOffset(ll_array[0].getChildAt(0)
							.getMeasuredHeight());
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							((ViewGroup) ll_array[0].getChildAt(0))
									.findViewById(R.id.ll_focus)
									.requestFocus();
						}
					}, 300);
				}

			} else if(msg.what == 100){
				tv_null_page.setVisibility(View.VISIBLE);
				ls_content.setVisibility(View.GONE);
			}else {
				toast();
			}
			stopProgressDialog();
		}
	};

	/**
	 * Adds items from index (current_page - 1) * ps up to, but not including, min(ps *
	 * current_page, count), with j cycling over the four columns from 0. Example: page 2, ps 20,
	 * count 35 adds items 20 to 34, placing item 20 in column 0 and item 34 in column 2.
	 */
	private void addDataToUI(int current_page, int ps, int count) {
		for (int i = (current_page - 1) * ps, j = 0; i < ps * current_page
				&& i < count; i++) {
			UtilsLog.i("msg", "index:  " + i);
			final int i_temp = i;
			final int j_temp = j;
			// The first ten items are added at once. The rest are posted to handler with the same
			// 50 ms delay, so they run in the order posted and list_view still receives each index
			// in sequence.
			if (i < 10) {
				addItem(j, i);
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						addItem(j_temp, i_temp);
					}
				}, 50);
			}
			j++;
			if (j >= ll_array.length) {
				j = 0;
			}
		}
	}

	/**
	 * Inflates item i through the adapter for the current type and appends it to column j. The
	 * adapter call also records the view in list_view.
	 */
	private void addItem(int j, int i) {
		if (type == 0 || type == NEW_TYPE) {
			if (mAdapter != null) {
				ll_array[j].addView(mAdapter.getView(i, null, null));
				if (i == list_data.size() - 1) {
					isRequesting = false;
				}
			}
		} else {
			if (mAdapterForHot != null) {
				ll_array[j].addView(mAdapterForHot.getView(i, null, null));
			}
		}
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {
	}

	/**
	 * Position of the focused item in list_view, or -1 before any item has had focus or when the
	 * tag isn't numeric.
	 */
	public int mPosition = -1;

	/**
	 * On gaining focus the item is highlighted, scaled to 110.5% around its center, and its
	 * position is stored. On losing focus the colors are reset and it scales back. fillAfter keeps
	 * the final size after the very short animation ends.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			ViewGroup vg = (ViewGroup) v;
			View parent = (View) vg.getParent();
			// The parent's tag is the position string that getView sets on the item's first child.
			// A non-numeric tag becomes -1, so parseInt doesn't throw.
			String p = parent.getTag().toString();
			if (!StringUtils.isAllNumber(p)) {
				p = "-1";
			}
			mPosition = Integer.parseInt(p);
			UtilsLog.i("msg", "mPosition:" + mPosition);
			if (vg.getChildCount() > 1) {
				vg.getChildAt(0)
						.setBackgroundResource(R.drawable.dmtv_light_white_bg);
				TextView tv = (TextView) vg.getChildAt(1);
				tv.setTextColor(getResources().getColor(R.color.white));
			}

			Animation anim = new ScaleAnimation(1f, 1.105f, 1f, 1.105f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			anim.setDuration(1);
			anim.setFillAfter(true);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setAnimationListener(new Animation.AnimationListener() {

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
			v.startAnimation(anim);
		} else {
			ViewGroup vg = (ViewGroup) v;
			if (vg.getChildCount() > 1) {
				vg.getChildAt(0).setPadding(1, 1, 1, 1);
				vg.getChildAt(0).setBackgroundColor(
						getResources().getColor(R.color.light_white));
				TextView tv = (TextView) vg.getChildAt(1);
				tv.setTextColor(getResources().getColor(R.color.light_white));
			}

			ScaleAnimation anim = new ScaleAnimation(1.105f, 1f, 1.105f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			anim.setFillAfter(true);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setDuration(0);
			v.startAnimation(anim);
		}
	}

	@Override
	public String setTitleText() {
		return title;
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}

	/**
	 * Inflates project_list_item, fills the Holder and delegates binding to initView. In this
	 * class it is only used through getView from addItem, always with a null convertView, so each
	 * call inflates a new view.
	 */
	abstract class ProductListAdapter<T> extends BaseAdapter {

		List<T> mList;

		public ProductListAdapter(List<T> list) {

			this.mList = list;

		}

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

		class Holder {
			ImageView iv_img;
			TextView tv_project;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.project_list_item, null);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.tv_project = (TextView) convertView
						.findViewById(R.id.tv_project);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			((ViewGroup) convertView).getChildAt(0).setTag(position + "");
			initView(convertView, holder, mList.get(position));
			UtilsLog.i("msg", "position:" + position);
			// Inserting at index position needs every lower index to be present already;
			// addDataToUI adds items in ascending order to keep this true.
			list_view.add(position, convertView);
			return convertView;
		}

		public abstract void initView(View v, Holder h, T t);

	}
}
