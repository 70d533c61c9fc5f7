/*
 * Runs a TV browsing screen with a category menu and a gallery of projects for the selected
 * category, both loaded for the city saved in the "city" preferences. init fetches categories on a
 * background thread and posts message 100. The handler then fills the menu and, the first time,
 * starts a polling thread that waits for the selected category to hold still for 500 ms before
 * calling dealGallery, whose fetch posts message 200 to fill the gallery and caption. Key handlers
 * move the menu selection, which changes currentCategoryId through changeMenuBg, step through the
 * gallery, open DialogActivity on OK and CityActivity on MENU. Background threads and the main
 * thread share plain fields such as currentCategoryId, isLoadGallery, isLoadingData and the temp
 * lists, and results reach the views through the handler.
 */
package cn.ixtanix.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtanix.controller.CategoryController;
import cn.ixtanix.controller.CityController;
import cn.ixtanix.gallery.GalleryFlow;
import cn.ixtanix.gallery.ImageAdapter;
import cn.ixtanix.model.Category;
import cn.ixtanix.model.Project;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.util.Common;
import cn.ixtanix.view.dialog.CustomDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DamaiTVActivity extends Activity {

	private SharedPreferences mySharedPreferences;
	/**
	 * Set from the gallery selection just before DialogActivity is started; being public and
	 * static, it is reachable without an instance of this activity.
	 */
	public static Project project;
	float mydensity; // 密度
	int mydensityDpi;
	int myheight;
	int mywidth;

	/**
	 * Size of the single page dealGallery requests; the total shown in totalPageTv is capped to
	 * it.
	 */
	private final int pageSize = 50;
	private final String priceStyle = " 价格 : ";// 下面的每个价格的后面要接一个空格
	private final String detailStyle = "\n   【OK键查看详情】  ";

	/**
	 * Overwritten by init with the value saved in the "city" preferences, whose defaults are this
	 * same id and name.
	 */
	private int currentCityId = 852;
	private String currentCityName = "北京";

	/**
	 * Backing list of the gallery adapter; message 200 clears and refills it in place so the
	 * adapter keeps the same list instance.
	 */
	private ArrayList<Project> projectList;

	/**
	 * Backing list of the menu adapter; its indexes are the values currentCategoryItemPosition
	 * moves through.
	 */
	private ArrayList<Category> categoryList;

	/**
	 * Category whose projects should be shown; written on the main thread by message 100 and
	 * changeMenuBg, read by the polling thread.
	 */
	private int currentCategoryId = 0;
	/**
	 * Polling thread's snapshot of currentCategoryId, taken before each 500 ms sleep; a load
	 * starts only if the two still match after the sleep.
	 */
	private int currentLoadDataId = 0;
	/**
	 * True once projects for categoryIdTemp have been requested; the poller clears it when the
	 * selected category differs, which allows the next load.
	 */
	private boolean isLoadGallery = false;

	private ImageView ivLeft, ivRight, ivBottom, ivTop;

	private TextView tvProjectName;

	private TextView currentPageTv;
	private TextView totalPageTv;

	/**
	 * Capped total from dealGallery, shown in totalPageTv and used as the right bound for
	 * DPAD_RIGHT.
	 */
	private int projectsSumOfCategory;

	private Button btnCity;

	private int currentCategoryItemPosition = 0; // 当前选中的位置，用于控制向上向下的时候选中框要在位置的变化

	private int myKeyCode;
	private GalleryFlow galleryFlow;
	private ListView listviewMenu;

	private MyListAdapter ma;
	private ImageAdapter adapter;

	/**
	 * Gallery item view last highlighted; its background is reverted when another item is
	 * selected.
	 */
	View currentView;

	private ProgressDialog pd;

	private int categoryIdTemp = -1;// 用于判断是否改变了类别，判断是否需要重新获取gallery里的数据

	/**
	 * True until the first message 200; while true, init shows no progress dialog because the
	 * welcome view with its own progress bar is up.
	 */
	private boolean showWelcomeAnimation = true;

	/**
	 * Created on the main thread with the activity, so messages posted by the fetch threads run
	 * here: 100 delivers categories, 200 delivers projects, 300 re-checks the network.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 100:
				cancelProgressDialog();
				try {
					// An empty category result is shown as a network failure; returning here also
					// skips starting the polling thread, so nothing is loaded until a later
					// message 100 has categories.
					if (tempCategoryList.size() < 1) {

						alertDialog();

						return;
					}

					// Picks the first category, matching currentCategoryItemPosition, which is 0
					// on first load and after a city change.
					currentCategoryId = tempCategoryList.get(0).id;

					// A non-null projectList means a gallery load has finished before, which is
					// taken as the sign that categoryList already exists.
					if (projectList != null) {
						// 如果是切换城市的时候，menu已经更新，需要先把它清空
						categoryList.clear();
					} else {
						categoryList = new ArrayList<Category>();
					}
					if (tempCategoryList != null && tempCategoryList.size() > 0) {
						categoryList.addAll(tempCategoryList);
					}
					// The adapter is created once; later results only notify it because it holds
					// categoryList itself.
					if (ma == null) {

						ma = new MyListAdapter(DamaiTVActivity.this,
								R.layout.menu_item, categoryList);

						listviewMenu.setAdapter(ma);

					} else {
						ma.notifyDataSetChanged();
					}

				} catch (Exception e) {
				}
				// The polling thread is started only once, on the first category result. Later
				// city switches reuse it through the shared fields. Its loop ends when the activity
				// finishes.
				if (isFirstLoadView) {
					isFirstLoadView = false;
					// 轮询当前类别，类别稳定后再加载gallery数据
					new Thread() {
						@Override
						public void run() {
							try {

								// Example: pressing down twice 200 ms apart changes
								// currentCategoryId during the sleep, so the first category is
								// skipped and only the second is loaded once it stays put for a
								// whole pass.
								while (!isFinishing()) {

									currentLoadDataId = currentCategoryId;
									
									// After a load isLoadGallery stays true until the category
									// changes, so the same category is not fetched again on every
									// pass.
									if (isLoadGallery && categoryIdTemp != currentCategoryId)
									{								
										isLoadGallery = false;										
									}

									try {
										Thread.sleep(500);
									} catch (Exception e) {
									}
									
									
									// Marks the load before starting it; message 300 re-checks the
									// network on the main thread while dealGallery fetches on its
									// own thread.
									if (!isLoadGallery && currentLoadDataId == currentCategoryId) {
										isLoadGallery = true;
										categoryIdTemp = currentLoadDataId;

										handler.sendEmptyMessage(300);
										dealGallery(currentLoadDataId);

									}
								}
							} catch (Exception e) {
							}
						}

					}.start();

				}

				break;
			case 200:
				try {
					// Runs once, on the first project result: waits one second on this thread,
					// hides the progress bar and plays the welcome slide-out, which setFillAfter
					// keeps at its end state.
					if (showWelcomeAnimation) {
						showWelcomeAnimation = false;

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}

						findViewById(R.id.pb).setVisibility(View.GONE);

						Animation anim = AnimationUtils.loadAnimation(
								DamaiTVActivity.this, R.anim.translate_welcome);
						anim.setFillAfter(true);
						findViewById(R.id.welcome).startAnimation(anim);
					}

					// No projects is shown as a network failure, with the page counter set to 0
					// and the caption cleared.
					if (tempProjectList.size() < 1) {

						currentPageTv.setText(String.valueOf(0));
						tvProjectName.setText("");

						alertDialog();

						return;
					}

					// Refilled in place so the ImageAdapter created below keeps working on the
					// same list.
					if (projectList != null) {
						projectList.clear();
					} else {
						projectList = new ArrayList<Project>();
					}

					projectList.addAll(tempProjectList);

					// Adapter and selection listener are set up only on the first result; later
					// results notify the adapter.
					if (adapter == null) {

						adapter = new ImageAdapter(DamaiTVActivity.this,
								R.layout.gallery_item, projectList);

						galleryFlow.setAdapter(adapter);

						// 设置监听
						galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// Updates the page counter (1-based, so item 0 shows 1), the caption
							// and the highlight for the newly selected item.
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								try {
									if (projectList.size() < 1)
										return;

									Project p = (Project) arg0
											.getAdapter().getItem(arg2);
									currentPageTv.setText(String
											.valueOf(arg2 + 1));

									// A missing price, or the text "null", is replaced with 待定 in
									// the project object itself, so later selections show it
									// directly.
									if (TextUtils.isEmpty(p.simplePrice)
											|| p.simplePrice.trim().equals(
													"null")) {
										p.simplePrice = "待定";
									}
									String projectSimpleInfo = p.name
											+ priceStyle + p.simplePrice
											+ detailStyle;
									SpannableStringBuilder style = new SpannableStringBuilder(
											projectSimpleInfo);

									// Spans come from lengths: with a 4-character name and price
									// 待定, the price span runs from 4 to 4+6+2=12 (priceStyle is 6
									// characters), and the detail hint from 12 to the end gets the
									// mention color and a 35 dip size.
									style.setSpan(new ForegroundColorSpan(
											getResources().getColor(
													R.color.price_color)),
											p.name.length(),
											projectSimpleInfo.length()
													- detailStyle.length(),
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									style.setSpan(
											new ForegroundColorSpan(
													getResources().getColor(
															R.color.mention_color)),
											projectSimpleInfo.length()
													- detailStyle.length(),
											projectSimpleInfo.length(),
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									style.setSpan(new AbsoluteSizeSpan(35,
											true),
											projectSimpleInfo.length()
													- detailStyle.length(),
											projectSimpleInfo.length(),
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									tvProjectName.setText(style);

									Animation anim = AnimationUtils
											.loadAnimation(DamaiTVActivity.this,
													R.anim.b);
									anim.setFillAfter(true);
									tvProjectName.startAnimation(anim);

									// Restores the previous item's background before the new one
									// is highlighted, so the old item loses its highlight.
									if (currentView != null) {
										try {
											currentView
													.setBackgroundResource(R.drawable.black_round_bg);// 取消选中的view，就是将选中的view的背景还原
										} catch (Exception e) {
										}
									}
									arg1.setBackgroundResource(
											R.drawable.blue_round_bg);// 变换gallery当前选中的背景

									currentView = arg1;

								} catch (Exception e) {
								}

							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}

						});

					} else {
						adapter.notifyDataSetChanged();
					}

					// Starts near the middle of short lists: 1-2 items select 0, 3-4 select 1, 5
					// or more select 2.
					if (projectList.size() == 3 || projectList.size() == 4) {
						galleryFlow.setSelection(1);
					} else if (projectList.size() >= 5) {
						galleryFlow.setSelection(2);
					} else if (projectList.size() == 1
							|| projectList.size() == 2) {
						galleryFlow.setSelection(0);
					}

					//	第一次进入gallery给i的赋值
					if (projectList.size() >= 1) {
						int i = galleryFlow.getSelectedItemPosition();
						if (i < 0) {
							i = 0;
						}
						Project pp = (Project) galleryFlow.getAdapter()
								.getItem(i);
						if (TextUtils.isEmpty(pp.simplePrice)
								|| pp.simplePrice.trim().equals("null")) {
							pp.simplePrice = "待定";
						}

						String projectSimpleInfo = pp.name + priceStyle
								+ pp.simplePrice + detailStyle;
						SpannableStringBuilder style = new SpannableStringBuilder(
								projectSimpleInfo);

						style.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.price_color)),
								pp.name.length(),
								projectSimpleInfo.length()
										- detailStyle.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.mention_color)),
								projectSimpleInfo.length() - detailStyle.length(),
								projectSimpleInfo.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(
								new AbsoluteSizeSpan(35, true),
								projectSimpleInfo.length() - detailStyle.length(),
								projectSimpleInfo.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tvProjectName.setText(style);

						Animation anim = AnimationUtils.loadAnimation(
								DamaiTVActivity.this, R.anim.b);
						anim.setFillAfter(true);
						tvProjectName.startAnimation(anim);
					}
					
					totalPageTv.setText(String.valueOf(projectsSumOfCategory));

					// Re-applies the menu highlight for the current row; this also sets
					// currentCategoryId from that row.
					changeMenuBg(currentCategoryItemPosition);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Re-enables key handling, which dealGallery turned off when the fetch began.
				isLoadingData = false;
				break;
			// Falls through to default, which only breaks.
			case 300:
				isNetconnect();
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the city picker opened with MENU; on OK all category and gallery state
		// is reset so init reloads for the city stored in preferences, and the polling thread
		// already running picks up the new currentCategoryId.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			currentLoadDataId = 0;
			currentCategoryId = 0;
			categoryIdTemp = -1;
			isLoadGallery = false;
			currentCategoryItemPosition = 0;

			init();

		}
	}

	private void showSystemBar() {
		try {
			InputStream in = getAssets().open("icon.png");

			byte[] b = new byte[1024 * 100];
			int length = in.read(b);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.APPBUTTON_CHENGED");
			intent.putExtra("icon", b);
			intent.putExtra("length", length);
			intent.putExtra("mode", "1");
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideSystemBar() {
		Intent in = new Intent();
		in.setAction("android.intent.action.APPBUTTON_CHENGED");
		in.putExtra("mode", "0");
		sendBroadcast(in);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_main);

		// Sets up the shared image loader with default settings, plus options that cache in memory
		// and on disc and decode as RGB_565.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// With no network a dialog whose button closes the activity is shown, but the setup and
		// loading below still run.
		isNetconnect();

		btnCity = (Button) findViewById(R.id.spinnerSwitchCity);
		galleryFlow = (GalleryFlow) findViewById(R.id.ProjectGallery);
		listviewMenu = (ListView) findViewById(R.id.listview);

		tvProjectName = (TextView) findViewById(R.id.projectName);

		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivRight = (ImageView) findViewById(R.id.ivRight);

		ivBottom = (ImageView) findViewById(R.id.ivBottom);
		ivTop = (ImageView) findViewById(R.id.ivTop);

		currentPageTv = (TextView) findViewById(R.id.currentPage);
		totalPageTv = (TextView) findViewById(R.id.totalPage);

		mySharedPreferences = getSharedPreferences("city", Activity.MODE_PRIVATE);

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mywidth = metric.widthPixels; // 屏幕的像素宽度
		myheight = metric.heightPixels; // 屏幕的像素高度
		mydensity = metric.density; // 屏幕密度
		mydensityDpi = metric.densityDpi; // 屏幕密度DPI

		// Fetches the city list in the background; MENU opens the city picker only after
		// CityController.cityList is non-null.
		new Thread() {
			@Override
			public void run() {
				CityController.getCityList(DamaiTVActivity.this);

			}
		}.start();

		// First load, with no progress dialog since the welcome view is showing.
		init();

		listviewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		btnCity.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

	}

	/**
	 * Shows the same exit-only dialog as alertDialog, but only when Common.isNetAvailable reports
	 * no connection; it is called from onCreate and from message 300.
	 */
	private void isNetconnect() {
		if (!Common.isNetAvailable(DamaiTVActivity.this)) {// 手机无网络连接

			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					DamaiTVActivity.this);
			customBuilder
					.setTitle("晨光提示")
					.setMessage("网络链接失败，请检查网络设置...")
					.setNegativeButton("按ok键退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									DamaiTVActivity.this.finish();// 关闭当前程序

								}
							});
			dialog = customBuilder.create();
			dialog.show();

		}
	}

	/**
	 * The last custom dialog shown; each new dialog replaces the reference.
	 */
	Dialog dialog = null;

	/**
	 * Unconditional form of the network notice, used when categories or projects come back empty;
	 * its only button closes the activity.
	 */
	public void alertDialog() {

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle("晨光提示")
				.setMessage("网络链接失败，请检查网络设置...")
				.setNegativeButton("按ok键退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								DamaiTVActivity.this.finish();// 关闭当前程序

							}
						});
		dialog = customBuilder.create();
		dialog.show();

	}

	/**
	 * Assigned by the fetch thread in dealGallery and read by message 200; each fetch assigns a
	 * new list rather than changing the old one.
	 */
	ArrayList<Project> tempProjectList = new ArrayList<Project>();

	/**
	 * Turns key handling off, then fetches page 1 of the category's projects for the current city
	 * on a new thread and posts message 200 whether or not the fetch succeeded; the parameter
	 * hides the field of the same name, so the id fetched is the one the poller saw stable.
	 */
	private void dealGallery(final int currentCategoryId) {
		isLoadingData = true;

		new Thread() {
			@Override
			public void run() {

				try {
					CategoryController.ProjectListAndSum pListAndSum = CategoryController
							.getProjectListByCategory(
									getApplicationContext(), currentCityId,
									currentCategoryId, 1, pageSize);

					// On a failed fetch or an empty result, tempProjectList is emptied, so message 200
					// shows the network notice, not the previous category's projects.
					if (pListAndSum != null && pListAndSum.projectList != null
							&& pListAndSum.projectList.size() > 0) {						
						
						tempProjectList = pListAndSum.projectList;
						// Caps the total to one page: a sum of 120 shows as 50, a sum of 30 stays
						// 30.
						if (pListAndSum.sum <= pageSize) {
							projectsSumOfCategory = pListAndSum.sum;
						} else {
							projectsSumOfCategory = pageSize;
						}
					} else {
						tempProjectList = new ArrayList<Project>();
					}

				} catch (Exception e) {
				} finally {
					// Closes the progress dialog from init, if one is showing, before the handler
					// updates the gallery.
					cancelProgressDialog();
				}

				handler.sendEmptyMessage(200);

			}
		}.start();

	}

	/**
	 * Guards the single start of the polling thread in message 100.
	 */
	private boolean isFirstLoadView = true;
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Reads the stored city, starts the category fetch and posts message 100 when it returns; a
	 * failing fetch leaves tempCategoryList as it was.
	 */
	private void init() {

		currentCityId = mySharedPreferences.getInt("currentCityId", 852);
		currentCityName = mySharedPreferences.getString("currentCityName", "北京");

		btnCity.setText(currentCityName);

		// On first launch the welcome view is up, so the progress dialog is only used for later
		// reloads such as a city change.
		if (!showWelcomeAnimation)
			pd = Common.getpd(this, "提示", getString(R.string.pdBody));

		new Thread() {
			@Override
			public void run() {
				try {
					tempCategoryList = CategoryController.getCategory(
							DamaiTVActivity.this, currentCityId);
				} catch (Exception e) {
				}

				handler.sendEmptyMessage(100);
			}

		}.start();

	}

	/**
	 * Filled by the init thread and copied into categoryList by message 100.
	 */
	ArrayList<Category> tempCategoryList = new ArrayList<Category>();

	/**
	 * Menu adapter that shows each category's name in a menu_item row, reusing convertView when
	 * one is passed in.
	 */
	class MyListAdapter extends ArrayAdapter<Category> {

		private LayoutInflater li = null;
		private int resourceId = 0;

		public MyListAdapter(Context context, int resourceId,
				List<Category> objects) {
			super(context, resourceId, objects);

			li = DamaiTVActivity.this.getLayoutInflater();
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Category c = getItem(position);
			if (convertView == null) {
				convertView = li.inflate(resourceId, null);
			}
			TextView tvName = (TextView) convertView
					.findViewById(R.id.menu_item_name);
			tvName.setText(c.name);

			return convertView;

		}
	}

	/**
	 * Does nothing when pd is null, and clears pd after dismissing so a second call does nothing.
	 */
	private void cancelProgressDialog() {

		if (pd != null) {
			try {
				pd.dismiss();
				pd = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True from the start of dealGallery until message 200 finishes; while set, this activity's
	 * own handling of Enter, the arrow keys, MENU and BACK is skipped.
	 */
	boolean isLoadingData = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An Enter release opens the detail screen for the selected gallery item, storing it in
		// project first.
		if (!isLoadingData)
			try {
				// The release is consumed even when no project is selected.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (galleryFlow != null) {
						if (galleryFlow != null
								&& galleryFlow.getSelectedItem() != null) {

							project = (Project) galleryFlow.getSelectedItem();

							if (project == null)
								return true;

							Intent itss = new Intent(DamaiTVActivity.this,
									DialogActivity.class);
							startActivity(itss);
						}
					}

					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * up
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releases restore the arrow icons that onKeyDown set to their pressed form, move the menu
		// selection one row within bounds, and MENU opens the city picker; every release is
		// reported as handled.
		super.onKeyUp(keyCode, event);
		if (!isLoadingData) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_UP:
				try {
					ivTop.setBackgroundResource(R.drawable.up);
					// Moving the row changes currentCategoryId in changeMenuBg; the polling thread
					// loads the new category once it has stayed selected for 500 ms.
					if (currentCategoryItemPosition >= 1) {
						currentCategoryItemPosition = currentCategoryItemPosition - 1;
						changeMenuBg(currentCategoryItemPosition);
					}

				} catch (Exception e) {
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				try {
					ivBottom.setBackgroundResource(R.drawable.down);
					// Stops at the last category.
					if (currentCategoryItemPosition < categoryList.size() - 1) {
						currentCategoryItemPosition = currentCategoryItemPosition + 1;
						changeMenuBg(currentCategoryItemPosition);
					}
				} catch (Exception e) {
				}
				break;

			case KeyEvent.KEYCODE_MENU:
				try {
					// CityActivity gets the current city id, and its result comes back to
					// onActivityResult with request code 0.
					if (CityController.cityList != null) {
						Intent it2 = new Intent(DamaiTVActivity.this,
								CityActivity.class);
						it2.putExtra("currentCityId", currentCityId);
						startActivityForResult(it2, 0);

						overridePendingTransition(R.anim.translate,
								R.anim.translate2);

					}
				} catch (Exception e) {

				}
				break;

			}

		}

		return true;

	}

	/**
	 * Highlights the row at categoryPosition among the rows on screen and makes that row's
	 * category the current one; a position outside categoryList throws inside the try and leaves
	 * currentCategoryId unchanged.
	 */
	private void changeMenuBg(int categoryPosition) {

		try {
			// getChildAt returns only rows currently attached to the ListView, counted from the
			// first visible row. Rows without a view are skipped.
			for (int i = 0; i < categoryList.size(); i++) {
				View v = listviewMenu.getChildAt(i - listviewMenu.getFirstVisiblePosition());

				if (v == null)
					continue;

				TextView tv = (TextView) v
						.findViewById(R.id.menu_item_name);
				ImageView menu_item_image = (ImageView) v
						.findViewById(R.id.menu_item_image);

				if (tv == null)
					continue;

				// Selected row gets white text and the bg_item and bg_item2 backgrounds; the other
				// rows get the normal item look.
				if (i == categoryPosition) {
					tv.setTextColor(Color.WHITE);
					menu_item_image
							.setBackgroundResource(R.drawable.bg_item2);
					v.setBackgroundResource(R.drawable.bg_item);
				} else {
					v.setBackgroundResource(getResources().getColor(
							R.color.tran));
					menu_item_image.setBackgroundResource(R.drawable.menuitem);
					tv.setTextColor(getResources().getColor(
							R.color.itemnormal));
				}

			}
			
			// This write is what the polling thread watches to start a gallery load.
			if (categoryList.size() > 0)
				this.currentCategoryId = categoryList.get(categoryPosition).id;

		} catch (Exception e) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		if (!isLoadingData)
			switch (keyCode) {

			// Asks before leaving; Cancel only closes the prompt.
			case KeyEvent.KEYCODE_BACK:

				try {

					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							DamaiTVActivity.this);
					customBuilder
							.setTitle("晨光提示")
							.setMessage("是否退出？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})

							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											DamaiTVActivity.this.finish();// 关闭当前程序
											// After finishing, the process is also killed, which
											// stops the polling thread with it.
											android.os.Process
													.killProcess(android.os.Process
															.myPid());
										}

									});
					dialog = customBuilder.create();
					dialog.show();
					return true;

				} catch (Exception e) {
				}

				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				try {
				if (galleryFlow != null) {
					
					// Stops at the first item.
					if (galleryFlow.getSelectedItemPosition() > 0)
						{
						galleryFlow.setSelection(galleryFlow.getSelectedItemPosition() - 1, true);
						
						ImageView ivBig = (ImageView) findViewById(R.id.ivBig);

						Animation anim = AnimationUtils.loadAnimation(
								DamaiTVActivity.this, R.anim.b);
						anim.setFillAfter(true);
						ivBig.startAnimation(anim);

						}
					}
			

				} catch (Exception e) {
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				try {
				if (galleryFlow != null) {
					
					// The right bound comes from the capped total, so no item past the 50th is
					// reachable.
					if (galleryFlow.getSelectedItemPosition() < projectsSumOfCategory - 1)
						{
						galleryFlow.setSelection(galleryFlow.getSelectedItemPosition() + 1, true);
						
						ImageView ivBig = (ImageView) findViewById(R.id.ivBig);

						Animation anim = AnimationUtils.loadAnimation(
								DamaiTVActivity.this, R.anim.b);
						anim.setFillAfter(true);
						ivBig.startAnimation(anim);
					}
					}
			
				} catch (Exception e) {
				}
				break;

			// Only the pressed icon is shown here; the menu move itself happens on release in
			// onKeyUp.
			case KeyEvent.KEYCODE_DPAD_UP:

				try {
					ivTop.setBackgroundResource(R.drawable.up2);

				} catch (Exception e) {
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				try {
					ivBottom.setBackgroundResource(R.drawable.down2);

				} catch (Exception e) {
				}
				break;

			default:
				break;
			}

		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelProgressDialog();

	}
}
