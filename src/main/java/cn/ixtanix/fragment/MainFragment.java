/*
 * Home screen fragment that fills four fixed tiles and a row of recommended items from network
 * data for the city id saved in preferences. initData prepares the parsers, sizes and image
 * loader. onCreateView inflates vContent, and onActivityCreated then binds the tiles and their
 * listeners. onResume calls display on the first resume or when MyApplication.isChanged is set,
 * and display starts five requests. Each request has its own parser and Handler, and each handler
 * reads the parsed result from that parser's field t when its message arrives. Clicks open list or
 * detail screens, and focus changes play animations.
 */
package cn.ixtanix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtanix.activity.HotArtistListActivity;
import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.NearVenueActivity;
import cn.ixtanix.activity.ProjectDetailActivity;
import cn.ixtanix.activity.ProjectListActivity;
import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.CheckImage.DownloadBitmap;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.model.HotArtist;
import cn.ixtanix.model.HotArtistList;
import cn.ixtanix.model.HotProject;
import cn.ixtanix.model.HotProjectList;
import cn.ixtanix.model.NearNewVenue;
import cn.ixtanix.model.NearVenueNewResult;
import cn.ixtanix.model.ProjectList;
import cn.ixtanix.model.ProjectListItem;
import cn.ixtanix.net.DamaiHttpUtil;
import cn.ixtanix.net.DamaiHttpUtil2;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ResourceUtils;
import cn.ixtanix.utils.ScreenInfo;
import cn.ixtanix.utils.ShareperfenceUtil;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener {

	RelativeLayout rl_hot, rl_new, rl_around, rl_xunyan;
	ImageView iv_hot, iv_new, iv_around, iv_xunyan;
	FrameLayout fl_content;
	View vContent;
	/**
	 * Child sizes are sent in image URLs to request resized pictures, while parent sizes set the
	 * layout size of each generated item. Both are read again in initData.
	 */
	int child_width = ResourceUtils.getDimen(R.dimen.main_fragment_item_child_width), child_height = ResourceUtils
			.getDimen(R.dimen.main_fragment_item_child_height);
	int parent_width = ResourceUtils.getDimen(R.dimen.main_fragment_item_parent_width), parent_height = ResourceUtils
			.getDimen(R.dimen.main_fragment_item_parent_height);
	// 刷新数据

	Handler handler = new Handler() {
		// Handles the hot-project reply and stops the progress dialog for every message, including
		// the one started in loadRemmendData. A toast appears only when msg.what is not 100 or no
		// result was parsed; an empty list leaves the tile unchanged.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mContext.stopProgressDialog();
			if (100 == msg.what && hotProjectListParser.t != null) {
				if (hotProjectListParser.t.list != null && hotProjectListParser.t.list.size() > 0) {
					HotProject hot = hotProjectListParser.t.list.get(0);
					String url = ImageAddress.getProjectIdImage(hot.ProjectID);
					url = ImageAddress.getCustomWidthAndHeightImageAddress(url, child_width, child_height);
					iv_hot.setTag(url);
					checkImage.doTask(iv_hot, new DownloadBitmap() {
						@Override
						public void onLoadComplete(Bitmap bt) {
							iv_hot.setImageBitmap(bt);
						}
					});
				}
			} else {
				mMainActivity.toast();
			}
		}
	};
	/**
	 * Same flow as the hot tile, but it reads ProjectList, whose items sit in l with their project
	 * id in i. This handler does not touch the progress dialog.
	 */
	Handler newHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (100 == msg.what && newProjectParser.t != null) {
				if (newProjectParser.t.l != null && newProjectParser.t.l.size() > 0) {
					ProjectListItem project = newProjectParser.t.l.get(0);
					String url = ImageAddress.getProjectIdImage(project.i);
					url = ImageAddress.getCustomWidthAndHeightImageAddress(url, child_width, child_height);
					iv_new.setTag(url);
					checkImage.doTask(iv_new, new DownloadBitmap() {
						@Override
						public void onLoadComplete(Bitmap bt) {
							iv_new.setImageBitmap(bt);
						}
					});
				}
			} else {
				mMainActivity.toast();
			}
		}
	};
	/**
	 * Needs no image of its own: it chains a second request for projects at the first venue
	 * returned. A reply with no venues shows the map_bg placeholder instead.
	 */
	Handler nearVenueHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (100 == msg.what && nearVenueListParser.t != null) {
				if (nearVenueListParser.t.venue != null && nearVenueListParser.t.venue.size() > 0) {
					NearNewVenue venue = nearVenueListParser.t.venue.get(0);
					loadAroundProject(venue);
				} else {
					iv_around.setImageResource(R.drawable.map_bg);
				}
			} else {
				mMainActivity.toast();
			}
		}
	};

	/**
	 * Unlike the other tile handlers, every path that fails here falls back to map_bg and never
	 * shows a toast.
	 */
	Handler nearProjectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (100 == msg.what && nearProjectParser.t != null) {
				if (nearProjectParser.t.l != null && nearProjectParser.t.l.size() > 0) {
					ProjectListItem project = nearProjectParser.t.l.get(0);
					String url = ImageAddress.getProjectIdImage(project.i);
					url = ImageAddress.getCustomWidthAndHeightImageAddress(url, child_width, child_height);
					iv_around.setTag(url);
					checkImage.doTask(iv_around, new DownloadBitmap() {
						@Override
						public void onLoadComplete(Bitmap bt) {
							iv_around.setImageBitmap(bt);
						}
					});

				} else {
					iv_around.setImageResource(R.drawable.map_bg);
				}
			} else {
				iv_around.setImageResource(R.drawable.map_bg);
			}
		}
	};

	/**
	 * The artist's pic field is already an image address, so it is only resized, not built from an
	 * id. Any failure is silent.
	 */
	Handler hotArtistHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (100 == msg.what && hotArtistListParser.t != null && hotArtistListParser.t.artist != null
					&& hotArtistListParser.t.artist.size() > 0) {
				HotArtist artist = hotArtistListParser.t.artist.get(0);
				String url = ImageAddress.getCustomWidthAndHeightImageAddress(artist.pic, child_width, child_height);
				iv_xunyan.setTag(url);
				checkImage.doTask(iv_xunyan, new DownloadBitmap() {
					@Override
					public void onLoadComplete(Bitmap bt) {
						iv_xunyan.setImageBitmap(bt);
					}
				});
			}
		}
	};

	/**
	 * Holds the item views this fragment added to fl_content, so that a later reply can remove
	 * exactly those views before adding new ones. Without it, each repeat of display would stack a
	 * second row.
	 */
	ArrayList<View> list_data_view = new ArrayList<View>();
	/**
	 * Rebuilds the recommended row only when the reply holds at least one item. Otherwise the old
	 * row stays on screen.
	 */
	Handler remmendProjectHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (100 == msg.what && remmendProjectListParser.t != null
					&& remmendProjectListParser.t.list != null && remmendProjectListParser.t.list.size() > 0) {
				LayoutInflater inflater = mContext.getLayoutInflater();
				for (int i = 0; i < list_data_view.size(); i++) {
					fl_content.removeView(list_data_view.get(i));
				}
				list_data_view.clear();

				int margin = ResourceUtils.getDimen(R.dimen.main_fragment_item_child_total_margin);
				int gap = ResourceUtils.getDimen(R.dimen.main_fragment_item_child_total_gap);

				// These none_map values replace the two values read just above, and they are the
				// ones used for placement.
				margin = ResourceUtils.getDimen(R.dimen.main_fragment_item_child_total_margin_none_map);
				gap = ResourceUtils.getDimen(R.dimen.main_fragment_item_child_total_gap_none_map);

				UtilsLog.i("msg", "density:" + density);
				for (int i = 0; i < remmendProjectListParser.t.list.size(); i++) {
					final HotProject hp = remmendProjectListParser.t.list.get(i);
					final View view = inflater.inflate(R.layout.main_fragment_item, null);
					RelativeLayout rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
					final ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
					TextView tv_project_name = (TextView) view.findViewById(R.id.tv_project_name);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parent_width, parent_height);
					// Each item is shifted by one more gap than the previous item, then scaled by
					// density and truncated. With margin 100, gap 200 and density 1.5, the first
					// item gets (100+200-21)*1.5 = 418 and the second gets (300+200-21)*1.5 = 718.
					params.leftMargin = (int) ((margin + gap - 21) * density);
					fl_content.addView(view, params);
					list_data_view.add(view);

					margin += gap;

					// The tag holds the HotProject so that onClick can read its ProjectID when the
					// item is clicked.
					rl_item.setTag(hp);
					rl_item.setOnFocusChangeListener(MainFragment.this);
					rl_item.setOnClickListener(MainFragment.this);

					tv_project_name.setText(hp.Name);
					// The padding is in raw pixels and is not scaled by density.
					tv_project_name.setPadding(10, 0, 10, 0);

					String url = ImageAddress.getProjectIdImage(hp.ProjectID);
					url = ImageAddress.getCustomWidthAndHeightImageAddress(url, child_width, child_height);
					iv_img.setTag(url);
					checkImage.doTask(iv_img, new DownloadBitmap() {
						@Override
						public void onLoadComplete(Bitmap bt) {
							iv_img.setImageBitmap(bt);
						}
					});
				}
				// After the rebuild, focus goes back to the activity's main button rather than to
				// a new item.
				mMainActivity.main_btn.requestFocus();
			}
		}
	};

	MainActivity mMainActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		registerListener();
	}
	
	/**
	 * Casting the activity means this fragment must be hosted by MainActivity, or a
	 * ClassCastException is thrown here.
	 */
	private void initData(){
		mMainActivity = (MainActivity) getActivity();
		density = ScreenInfo.getScreenInfo(mContext).density;
		child_width = ResourceUtils.getDimen(R.dimen.main_fragment_item_child_width);
		child_height = ResourceUtils.getDimen(R.dimen.main_fragment_item_child_height);
		parent_width = ResourceUtils.getDimen(R.dimen.main_fragment_item_parent_width);
		parent_height = ResourceUtils.getDimen(R.dimen.main_fragment_item_parent_height);
		checkImage = MyApplication.getSelf().checkImage;
		hotProjectListParser = new CommonParser<HotProjectList>(HotProjectList.class);
		newProjectParser = new CommonParser<ProjectList>(ProjectList.class);
		nearVenueListParser = new CommonParser<NearVenueNewResult>(NearVenueNewResult.class);
		nearProjectParser = new CommonParser<ProjectList>(ProjectList.class);
		remmendProjectListParser = new CommonParser<HotProjectList>(HotProjectList.class);
		hotArtistListParser = new CommonParser<HotArtistList>(HotArtistList.class);
	}
	
	private void initView(){
		fl_content = (FrameLayout) vContent.findViewById(R.id.fl_content);
		rl_hot = (RelativeLayout) vContent.findViewById(R.id.rl_hot);
		rl_new = (RelativeLayout) vContent.findViewById(R.id.rl_new);
		rl_around = (RelativeLayout) vContent.findViewById(R.id.rl_around);
		rl_xunyan = (RelativeLayout) vContent.findViewById(R.id.rl_xunyan);
		iv_hot = (ImageView) vContent.findViewById(R.id.iv_hot);
		iv_new = (ImageView) vContent.findViewById(R.id.iv_new);
		iv_around = (ImageView) vContent.findViewById(R.id.iv_around);
		iv_xunyan = (ImageView) vContent.findViewById(R.id.iv_xunyan);
	}
	
	/**
	 * The four tiles share this fragment as their listener, and onClick tells them apart by view
	 * id.
	 */
	private void registerListener(){
		rl_hot.setOnFocusChangeListener(this);
		rl_new.setOnFocusChangeListener(this);
		rl_around.setOnFocusChangeListener(this);
		rl_xunyan.setOnFocusChangeListener(this);

		rl_hot.setOnClickListener(this);
		rl_new.setOnClickListener(this);
		rl_around.setOnClickListener(this);
		rl_xunyan.setOnClickListener(this);
	}

	/**
	 * Stays 1.0 until initData reads the screen density.
	 */
	float density = 1.0f;

	/**
	 * Forces the first onResume to load data even when isChanged is false.
	 */
	boolean isFrist = true;

	/**
	 * Hides the around tile and places the artist tile's parent frame at the around margin. It
	 * then fires all requests, and their replies can arrive through the handlers in any order. The
	 * around request still runs even though its tile is hidden.
	 */
	private void display() {
		rl_around.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parent_width, parent_height);
		params.leftMargin = ResourceUtils.getDimen(R.dimen.main_fragment_item_around_margin_left);
		((FrameLayout) rl_xunyan.getParent()).setLayoutParams(params);

		loadHotData();
		loadNewData();
		loadXunyanData();
		loadAroundData();
		loadRemmendData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MyApplication.isChanged || isFrist) {
			MyApplication.isChanged = false;
			isFrist = false;
			display();
		}
	}

	/**
	 * Uses the same call and parameters as loadRemmendData; the two differ only in parser and
	 * handler.
	 */
	public void loadHotData() {

		mContext.startProgressDialog();
		String cityId = ShareperfenceUtil.getCityId(mContext);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", String.valueOf(cityId));
		DamaiHttpUtil.getHotRectListByCityId(1, mContext, map, hotProjectListParser, handler, false);
	}

	/**
	 * Asks for the category list with the fixed values ps=1 and ot=1. newHandler uses only the
	 * first item of the reply.
	 */
	public void loadNewData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", (ShareperfenceUtil.getCityId(mContext)));
		map.put("ps", "1");
		map.put("ot", "1");
		DamaiHttpUtil.getCategoryList(mContext, map, newProjectParser, newHandler, true);
	}

	public void loadAroundData() {
		String cityId = ShareperfenceUtil.getCityId(mContext);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", cityId);
		DamaiHttpUtil.getNearVenue(mContext, map, nearVenueListParser, nearVenueHandler, true);
	}

	/**
	 * Called from nearVenueHandler with the first venue returned, whose VenueID is sent as v
	 * together with the city id.
	 */
	public void loadAroundProject(NearNewVenue venue) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", (ShareperfenceUtil.getCityId(mContext)));
		map.put("v", String.valueOf(venue.VenueID));
		map.put("ps", "1");
		DamaiHttpUtil.getCategoryList(mContext, map, nearProjectParser, nearProjectHandler, true);
	}

	/**
	 * Goes through DamaiHttpUtil2, which takes no context, and replies to hotArtistHandler.
	 */
	public void loadXunyanData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", (ShareperfenceUtil.getCityId(mContext)));
		DamaiHttpUtil2.getHotArtist(map, hotArtistListParser, hotArtistHandler);
	}

	/**
	 * The dialog started here is stopped only by the hot-project handler.
	 */
	public void loadRemmendData() {
		mContext.startProgressDialog();
		String cityId = ShareperfenceUtil.getCityId(mContext);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", cityId);
		DamaiHttpUtil.getHotRectListByCityId(1, mContext, map, remmendProjectListParser, remmendProjectHanlder, false);
	}

	/**
	 * Every request has its own parser because each handler reads the result from that parser's
	 * field t after the reply. Sharing one parser between two outstanding requests would let one
	 * result overwrite the other.
	 */
	private CommonParser<HotProjectList> hotProjectListParser;
	private CommonParser<ProjectList> newProjectParser;
	private CommonParser<NearVenueNewResult> nearVenueListParser;
	private CommonParser<ProjectList> nearProjectParser;
	private CommonParser<HotProjectList> remmendProjectListParser;
	private CommonParser<HotArtistList> hotArtistListParser;

	CheckImage checkImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		vContent = inflater.inflate(R.layout.main_fragment, null);
		UtilsLog.i("msg", "lllllllllllllll");
		return vContent;
	}

	@Override
	public void onFocusChange(final View view, boolean hasFocus) {
		if (hasFocus) {
			ViewUtils.showOnFouseAnimation(view);
		} else {
			ViewUtils.showLooseFouseAnimation(view);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.rl_hot:
			intent.putExtra(ProjectListActivity.TYPE, ProjectListActivity.HOT_TYPE);
			intent.putExtra("title", "热门演出");
			intent.setClass(mContext, ProjectListActivity.class);
			break;
		case R.id.rl_new:
			intent.putExtra(ProjectListActivity.TYPE, ProjectListActivity.NEW_TYPE);
			intent.putExtra("title", "最新上架");
			intent.setClass(mContext, ProjectListActivity.class);
			break;
		case R.id.rl_around:
			intent.setClass(mContext, NearVenueActivity.class);
			break;
		case R.id.rl_xunyan:
			intent.setClass(mContext, HotArtistListActivity.class);
			break;
		case R.id.rl_item:
			intent.putExtra("projectId", ((HotProject) view.getTag()).ProjectID);
			intent.setClass(mContext, ProjectDetailActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			mMainActivity.main_btn.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
