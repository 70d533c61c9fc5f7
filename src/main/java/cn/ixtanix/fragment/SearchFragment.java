/*
 * Runs a keyword search screen. The search button resets paging and clears the results, then
 * requestData sends the key, page and page size to DamaiHttpUtil2 with parser and mHandler.
 * mHandler appends the parsed items to list_data and places one card per new item in a FrameLayout
 * by left margin; SearchAdapter only builds those card views. onKeyDown routes D-pad keys between
 * the keyword field, the host's search tab and the first card, while onFocusChange highlights and
 * scales the focused card. 800 ms after setup the keyword field takes focus, and onPause cancels
 * that pending post.
 */
package cn.ixtanix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.ProjectDetailActivity;
import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.HotProject;
import cn.ixtanix.model.HotProjectList;
import cn.ixtanix.model.ProjectList;
import cn.ixtanix.model.ProjectListItem;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ResourceUtils;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.StringUtils;
import cn.ixtanix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchFragment extends BaseFragment implements View.OnFocusChangeListener {
	
	private MainActivity activity;
	/**
	 * First card added by mHandler and the target of D-pad DOWN from the search button;
	 * requestData resets it to null.
	 */
	private View fristView = null;
	
	private AutoCompleteTextView auto_keyword;
	private Button btn_search;
	private LinearLayout ll_content;
	private FrameLayout fl_content;
	private TextView tv_tip;
	private View none_view;
	private TextView tv_null_page;
	
	private CommonParser<ProjectList> parser;
	private CommonParser<HotProjectList> mHotProjectListParser;
	
	private List<ProjectListItem> list_data;
	private List<HotProject> projectListHot;
	private BaseAdapter adapter;
	
	/**
	 * Page number sent as p; set back to 1 for each new search.
	 */
	private int index = 1;
	/**
	 * Page size sent as ps, so one request asks for up to 100 results.
	 */
	private int pagesize = 100;
	private int count = 0;
	/**
	 * Set true in requestData and false in both handlers.
	 */
	private boolean isRequesting = false;
	
	private String current = "";
	
	private float density = 1.0f;
	//每一项的宽度，一定要定
	private int item_width = 0;
	/**
	 * GAP and item_width are replaced in initData by dimension resources, so 35 and 0 only hold
	 * before that.
	 */
	private int GAP = 35;
	private int WIDTH = 153;
	/**
	 * Position in list_data of the card that last gained focus, or -1 before any has.
	 */
	private int focusedIndex = -1;
	CheckImage checkImage;
	
	/**
	 * On success with a parsed list, the items are appended and cards are built only from the
	 * current child count onward, so views already present are kept. Because requestData removes
	 * all views first, a fresh search starts at 0 and every item gets a card. A success with no
	 * list clears the tip and, on page 1, shows the empty view; any other what shows the
	 * activity's default toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isRequesting = false;
			activity.stopProgressDialog();
			if (msg.what == 100 && parser.t != null && parser.t.l != null) {					
				list_data.addAll(parser.t.l);		
				
				//获取原view存在子项的数量 
	            int childCount = fl_content.getChildCount();  
				// The count shown is the size of all accumulated items, not just this page.
				tv_tip.setText("共找到"+list_data.size()+"条搜索结果:");
				ll_content.setVisibility(View.VISIBLE);
				tv_tip.setVisibility(View.VISIBLE);
				none_view.setVisibility(View.GONE);
				for (int i = childCount; i < list_data.size(); i++) {
					View view = adapter.getView(i, null, null);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item_width, FrameLayout.LayoutParams.WRAP_CONTENT);					
					// Cards sit side by side in one FrameLayout. With item_width 200 and GAP 35,
					// card 2 starts at (35 + 200) * 2 = 470 px.
					params.leftMargin = (GAP + item_width) * (i );
					if (i == 0) {
						fristView = view;
					}
					fl_content.addView(view, params);
				}
				
				if (list_data.size() < childCount) {
					index++;
				}
			} else if (msg.what == 100) {
				tv_tip.setText("");
				if (index == 1) {
					ll_content.setVisibility(View.GONE);
					none_view.setVisibility(View.VISIBLE);
				}			
			} else {
				activity.toast();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Stores the hot-project list when the parser holds one and shows the empty view when the list
	 * is null or empty; on failure the empty view appears only on page 1. This handler also posts
	 * and cancels focusRunnable.
	 */
	private Handler mHandlerForHot = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isRequesting = false;
			activity.stopProgressDialog();
			if (msg.what == 100) {
				if(mHotProjectListParser.t != null) {
					projectListHot = mHotProjectListParser.t.list;
				}
				if (projectListHot == null || projectListHot.size() <=0) {
					none_view.setVisibility(View.VISIBLE);
				} else {
					none_view.setVisibility(View.GONE);
				}
			} else {
				if(index == 1)
					none_view.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};
	
	//设置焦点
	Runnable focusRunnable = new Runnable() {
	    @Override
	    public void run() {
	    	// Posted 800 ms after setup, so focus is requested once the layout is on screen.
	    	auto_keyword.requestFocus();
	    }
	};
	
	private View mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the inherited mInflater rather than the inflater argument.
		mContentView = mInflater.inflate(R.layout.search_fragment, null);
		UtilsLog.i("msg","oncreate!");
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initView comes first because registerListener and display both use the views it binds.
		initView();
		
		registerListener();
		
		display();
	}
	
	private void display() {
		ll_content.setVisibility(View.GONE);
		// onPause removes this callback, so a pending focus request never fires after the fragment
		// leaves the foreground.
		mHandlerForHot.postDelayed(focusRunnable, 800);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mHandlerForHot.removeCallbacks(focusRunnable);
	}
	
	private void initData() {
        density = mContext.getResources().getDisplayMetrics().density;
     // 计算每一项的长度
        item_width = ResourceUtils.getDimen(R.dimen.search_fragment_item_width);
        GAP = ResourceUtils.getDimen(R.dimen.search_fragment_item_gap);
        checkImage = MyApplication.getSelf().checkImage;
		// Requires a MainActivity host; another activity type throws ClassCastException.
		activity = (MainActivity) getActivity();
		list_data = new ArrayList<ProjectListItem>();
		// mHandler calls adapter.getView directly to build each card.
		adapter = new SearchAdapter();
		parser = new CommonParser<ProjectList>(ProjectList.class);
		mHotProjectListParser = new CommonParser<HotProjectList>(HotProjectList.class);		
	}

	private void initView() {
		auto_keyword = (AutoCompleteTextView) mContentView.findViewById(R.id.auto_keyword);
		btn_search = (Button) mContentView.findViewById(R.id.btn_search);
		ll_content = (LinearLayout) mContentView.findViewById(R.id.ll_content);
		tv_tip = (TextView) mContentView.findViewById(R.id.tv_tip);
		fl_content = (FrameLayout) mContentView.findViewById(R.id.fl_content);
		// none_view is bound to the R.id.tv_null_page view.
		none_view = (TextView) mContentView.findViewById(R.id.tv_null_page);
	}

	private void registerListener() {
		auto_keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the keyboard with SHOW_IMPLICIT, while a click forces it
				// with SHOW_FORCED.
				if (hasFocus) {
					//弹出软键盘
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(auto_keyword, InputMethodManager.SHOW_IMPLICIT); 
				}
			}
		});

		auto_keyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出软键盘
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(auto_keyword, InputMethodManager.SHOW_FORCED); 
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String keyword = auto_keyword.getText().toString();
				// A non-empty keyword resets the page, count and list before the request, so the
				// result total and the layout start fresh; an empty one only shows a toast.
				if (!StringUtils.isNullOrEmpty(keyword)) {
					index = 1;
					count = 0;
					list_data.clear();
					requestData();
					
				} else {
					activity.toast("请输入需要搜索关键字");
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	private void requestRecommendData() {
		activity.startProgressDialog();
		String cityId = ShareperfenceUtil.getCityId(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityId",cityId);

        
        
		
	}
	private void requestData() {
		// Clearing the views here is what makes the child count 0 in mHandler, so every item gets
		// a card.
		fl_content.removeAllViews();
		fristView = null;
		activity.startProgressDialog();
		isRequesting = true;
		String keyword = auto_keyword.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", keyword);
        // The page and page size go out as strings built by concatenation.
        params.put("p", index + "");
        params.put("ps", pagesize + "");
        DamaiHttpUtil2.getSearchResult(params, parser, mHandler);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// The focused view is ll_focus, whose tag is the ProjectListItem set in getView.
			// indexOf compares with equals, which is identity unless ProjectListItem overrides it.
			UtilsLog.i("msg","index:" + list_data.indexOf((ProjectListItem)view.getTag()));
			focusedIndex = list_data.indexOf((ProjectListItem)view.getTag());
			ViewGroup vg = (ViewGroup) view;
			// The highlight is applied only when ll_focus has at least two children: the first
			// gets the light background and the second is cast to TextView.
			if (vg.getChildCount() > 1) {
				vg.getChildAt(0).setBackgroundResource(R.drawable.dmtv_light_white_bg);
				TextView tv = (TextView) vg.getChildAt(1);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			// Scales to 110.5% around the centre. The 1 ms duration with fillAfter makes the zoom
			// almost instant and keeps it after the animation ends.
			Animation myAnimation = new ScaleAnimation(1f, 1.105f, 1f,
					1.105f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			myAnimation.setDuration(1);
			myAnimation.setFillAfter(true);
			myAnimation.setInterpolator(new AccelerateInterpolator());
			myAnimation.setAnimationListener(new Animation.AnimationListener() {
				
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
			view.startAnimation(myAnimation);
		} else {
			// Reverses the focus look: it restores padding and colours, and scales from 1.105 back
			// to 1 with zero duration.
			ViewGroup vg = (ViewGroup) view;
			if (vg.getChildCount() > 1) {
				vg.getChildAt(0).setPadding(1, 1, 1, 1);
				vg.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.light_white));
				TextView tv = (TextView) vg.getChildAt(1);
				tv.setTextColor(getResources().getColor(R.color.light_white));
			}
			ScaleAnimation myAnimation = new ScaleAnimation(1.105f, 1f, 1.105f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			myAnimation.setFillAfter(true);
			myAnimation.setInterpolator(new AccelerateInterpolator());
			myAnimation.setDuration(0);
			view.startAnimation(myAnimation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		UtilsLog.d("msg", "fragment start!");
		boolean isUsed = false;
		// CENTER on the field forces the keyboard, UP from the field or button moves to the host's
		// search tab, and DOWN from the button moves to the first card's ll_focus. All three are
		// consumed, even a DOWN that finds no card.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && auto_keyword.hasFocus()) {
			//弹出软键盘
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(auto_keyword, InputMethodManager.SHOW_FORCED); 
			isUsed = true;
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && (auto_keyword.hasFocus() || btn_search.hasFocus())) {
			((MainActivity) getActivity()).search_btn.requestFocus();
			isUsed = true;
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (btn_search.hasFocus())) {
			if (fl_content.getChildCount() > 0 && fristView != null) {
				fristView.findViewById(R.id.ll_focus).requestFocus();
			}
			isUsed = true;
		}

		return isUsed;
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events are never consumed.
		return false;
	}
	

	/**
	 * getCount follows list_data, but getItem returns null and getItemId returns 0, so callers
	 * must read items from list_data itself.
	 */
	class SearchAdapter extends BaseAdapter {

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
			UtilsLog.i("msg","getView:" + position);
			Holder holder;
			// mHandler passes a null convertView, so there a new view and Holder are always
			// inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = activity.getLayoutInflater().inflate(R.layout.project_list_item, null);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ProjectListItem item = list_data.get(position);
			holder.tv_project.setText(item.n);
			// The image URL is built from the project id i at 276x372 and set as the ImageView tag
			// before the view is given to checkImage.doTask.
			String strUrl = ImageAddress.getCustomWidthAndHeightImageAddress(ImageAddress.getProjectIdImage(item.i), 276, 372);
			holder.iv_img.setTag(strUrl);
			checkImage.doTask(holder.iv_img);
			
			// The listeners go on the inner ll_focus rather than the card root; its tag carries
			// the item for the focus and click handlers, and onKeyDown's DOWN targets it.
			View focus = convertView.findViewById(R.id.ll_focus);
			focus.setOnFocusChangeListener(SearchFragment.this);
			focus.setTag(item);
			focus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProjectListItem clicked = (ProjectListItem) v.getTag();
					Intent intent = new Intent();
		        	// Opens ProjectDetailActivity with the item's i as the projectId extra.
		        	intent.putExtra("projectId", clicked.i);
		        	intent.setClass(mContext, ProjectDetailActivity.class);
		        	startActivity(intent);
				}
			});
			return convertView;
		}
		
		class Holder {
			ImageView iv_img; //图片
			TextView tv_project; //项目名称			
		}
	}
}
