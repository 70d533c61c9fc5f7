/*
 * Loads one project by its projectId extra and shows its details, poster, a QR code and a
 * collection toggle backed by the local DB, then loads and lays out its HTML description.
 * requestData sends the request with projectParser and handler. On success the handler stores the
 * result in the static project, fills the views and, 300 ms later, calls getMoreData, whose
 * projectInfo handler passes the description text to showIntroduction. ProductSelectActivity reads
 * that static project when the buy button opens it, so the button does nothing until a project has
 * loaded. The database opened in initData is closed in onDestroy.
 */
package cn.ixtanix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtanix.db.DB;
import cn.ixtanix.imagedeal.CheckImage;
import cn.ixtanix.imagedeal.ImageAddress;
import cn.ixtanix.imagedeal.ToolsForImage;
import cn.ixtanix.model.CollectionProject;
import cn.ixtanix.model.Project;
import cn.ixtanix.model.ProjectMore;
import cn.ixtanix.net.DamaiConnection;
import cn.ixtanix.net.DamaiHttpUtil;
import cn.ixtanix.parser.CommonParser;
import cn.ixtanix.parser.ProjectDetailWebDescParser;
import cn.ixtanix.tv.test.MyApplication;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.utils.ResourceUtils;
import cn.ixtanix.utils.UtilsLog;
import cn.ixtanix.view.MyTextView;

import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectDetailActivity extends BaseActivity {

	ImageView iv_img, iv_qrcode;
	TextView tv_project_name, tv_project_time, tv_project_changguan,
			tv_project_city, tv_project_price, tv_collect;
	Button btn_buy;
	CheckImage checkImage;
	DB db;
	public long projectId = 0L;
	/**
	 * Static so that ProductSelectActivity can read it; it outlives this screen and each
	 * successful load overwrites it.
	 */
	public static Project project;
	/**
	 * Screen density, used only to choose the description text size.
	 */
	float density;
	TextView tv_project_name2;
	LinearLayout ll_summary;
	boolean isFromPush = false;
	public ProjectMore projectMore;
	CommonParser<Project> projectParser;
	CommonParser<ProjectMore> projectMoreParser;
	ProjectDetailWebDescParser projectParserWeb;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The progress dialog started by requestData is closed for either outcome.
			stopProgressDialog();
			// 100 means the request succeeded. The description request starts 300 ms after the
			// main data is shown, so it is never sent when the first load fails, nor once the
			// screen is closing (its database is closed at destroy).
			if (msg.what == 100) {
				if (projectParser != null && !isFinishing()) {
					// The parser passed to requestData holds the parsed Project in its t field
					// once the request reports 100.
					project = projectParser.t;
					fillDataUI();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isFinishing()) {
								getMoreData();
							}
						}
					}, 300);
				}
			} else {
				// Any other result only shows a toast; the views stay empty and no description is
				// requested.
				toast();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_detail_activity);
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		density = this.getResources().getDisplayMetrics().density;
		try {
			// A failure to open the database is only logged and leaves db null, which onDestroy
			// checks for.
			db = new DB(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkImage = MyApplication.getSelf().checkImage;
		projectParser = new CommonParser<Project>(Project.class);
		projectMoreParser = new CommonParser<ProjectMore>(ProjectMore.class);
	}

	private void initView() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		tv_project_time = (TextView) findViewById(R.id.tv_project_time);
		tv_project_changguan = (TextView) findViewById(R.id.tv_project_changguan);
		tv_project_city = (TextView) findViewById(R.id.tv_project_city);
		tv_project_price = (TextView) findViewById(R.id.tv_project_price);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_project_name2 = (TextView) findViewById(R.id.tv_project_name2);
		ll_summary = (LinearLayout) findViewById(R.id.ll_summary);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

		View v = findViewById(R.id.ll_title_phone);
		v.setVisibility(View.VISIBLE);
	}

	private void registerListener() {
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guarded because the next screen reads the static field rather than an extra.
				if (project != null) {
					new Intent();
					startActivity(new Intent(mContext,
							ProductSelectActivity.class));
				}
			}
		});
		tv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collection rows are keyed by ProjectID stored as a string. A tap deletes an
				// existing row, otherwise it adds one once this screen's project has loaded (the
				// static field may still hold another screen's), and the icon and label follow
				// the new state.
				if (db.isExist(CollectionProject.class, "ProjectID='"
						+ projectId + "'")) {
					db.delete(CollectionProject.class, "ProjectID='"
							+ projectId + "'");
					Drawable drawable = getResources().getDrawable(
							R.drawable.tv_save_normal);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					tv_collect.setCompoundDrawables(drawable, null, null, null);
					tv_collect.setText("收藏");
				} else if (project != null && project.p.i == projectId) {
					CollectionProject cp = new CollectionProject();
					cp.ProjectID = "" + projectId;
					cp.Name = project.p.n;
					cp.cityname = project.p.CityName;
					db.add(cp);
					Drawable drawable = getResources().getDrawable(
							R.drawable.tv_save_press);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					tv_collect.setCompoundDrawables(drawable, null, null, null);
					tv_collect.setText("已收藏");
				}
			}
		});
	}

	private void display() {
		// 0 is both the default and the rejected value, so a missing extra closes the screen
		// without sending any request.
		projectId = this.getIntent().getLongExtra("projectId", 0L);
		if (projectId == 0L) {
			toast("参数错误!");
			this.finish();
		} else {
			requestData();
		}
	}

	protected void fillDataUI() {
		if (project != null) {
			// The image address is built from projectId with a requested size of 300 by 420;
			// CheckImage loads it from the URL stored as the view's tag.
			String url = ImageAddress.getCustomWidthAndHeightImageAddress(
					ImageAddress.getProjectIdImage(projectId), 300, 420);
			iv_img.setTag(url);
			checkImage.doTask(iv_img);
			tv_project_name.setText(project.p.n);
			tv_project_time.setText("时间：" + project.p.t);
			tv_project_changguan.setText("场馆：" + project.p.VenName);
			tv_project_city.setText("城市：" + project.p.CityName);
			tv_project_price.setText(project.p.p + "");
			tv_project_name2.setText(project.p.n);
			Bitmap bitmap = null;
			try {
				// The QR code encodes an address built from projectId and the connection's source
				// id, drawn at 62 * 3 = 186 px; an encoding failure is only logged and leaves the
				// view's image unchanged.
				bitmap = ToolsForImage.createQRCode("http://m.tickets.example/#"
						+ projectId + "_source-" + DamaiConnection.SOURCE_ID,
						(int) (62 * 3 * 1.0f));
			} catch (WriterException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				iv_qrcode.setImageBitmap(bitmap);
			}
			// The collection label and icon are read from the database on every load, so they
			// reflect rows added or removed on earlier visits.
			if (db.isExist(CollectionProject.class, "ProjectID='"
					+ projectId + "'")) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.tv_save_press);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				tv_collect.setCompoundDrawables(drawable, null, null, null);
				tv_collect.setText("已收藏");
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.tv_save_normal);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				tv_collect.setCompoundDrawables(drawable, null, null, null);
				tv_collect.setText("收藏");
			}
			// The buy button is shown only when the project's IsBuyRightNow flag is set.
			if (project.p.IsBuyRightNow) {
				btn_buy.setVisibility(View.VISIBLE);
			} else {
				btn_buy.setVisibility(View.GONE);
			}
			// Focus goes to the collect label, which is present whatever the buy button's state.
			tv_collect.requestFocus();
		}
	}

	private void requestData() {
		startProgressDialog();
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("id", projectId + "");
		DamaiHttpUtil.getProjectById(this, parmas, projectParser,
				handler, false);
	}

	protected void getMoreData() {
		// Shares the progress dialog with requestData; projectInfo closes it.
		startProgressDialog();
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("id", projectId + "");
		// A fresh parser on each call, which projectInfo reads back through the projectParserWeb
		// field.
		projectParserWeb = new ProjectDetailWebDescParser();
		DamaiHttpUtil.getProjectWebDescById(this, parmas,
				projectParserWeb, projectInfo, true);
	}

	private Handler projectInfo = new Handler() {
		public void handleMessage(Message msg) {
			// Errors while reading or laying out the description are swallowed, so a bad
			// description leaves only the main details on screen.
			try {
				stopProgressDialog();
				if (msg.what == 100) {
					String projectTextInfoString = projectParserWeb.results;
					showIntroduction(projectTextInfoString);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Turns the description HTML into alternating text and image views in ll_summary. The text is
	 * cut at each img tag that yields an http URL: each piece before a tag becomes a text view,
	 * followed by an ImageView loaded from that tag's URL, and the remainder after the last tag
	 * becomes the final text view.
	 */
	private void showIntroduction(String s) {
		// 匹配img标签的正则表达式
		Pattern p1 = Pattern
				.compile("(<\\s*(?:img|IMG)\\s*(?:[^>]*)(src\\s*=\\s*)\\s*([^<]+))");

		Pattern p2 = Pattern
				.compile("(http.+["
						+ ".png|.jpg|.PNG|.JPG|.JPEG|.jpeg|.bmp|.BMP|.gif|.GIF"
						+ "])");
		// Group 3 of p1 runs from after src= up to the next '<'; p2 then picks http addresses out
		// of it.
		Matcher m1 = p1.matcher(s);

		ArrayList<String> listImgTagString = new ArrayList<String>();
		ArrayList<String> listImgUrl = new ArrayList<String>();

		while (m1.find()) {
			listImgTagString.add(m1.group());

			// 匹配图片url的正则表达式
			Matcher m2 = p2.matcher(m1.group(3));
			while (m2.find()) {
				String url = m2.group();
				// Text from the first double quote onward is dropped, which leaves only the
				// address when the attribute is quoted.
				int end = url.indexOf('"');
				if (end > 0) {
					url = url.substring(0, end);
				}
				listImgUrl.add(url);
				UtilsLog.i("msg", "img url：" + m2.group());
			}
			// A tag without an http URL (a relative src) stays in the text, so tags and URLs pair up.
			if (listImgUrl.size() < listImgTagString.size()) {
				listImgTagString.remove(listImgTagString.size() - 1);
			}
		}
		// index[i] is where tag i starts in the text, with the tags found in order.
		int[] index = new int[listImgTagString.size()];
		String sp = new String(s);
		for (int i = 0; i < index.length; i++) {
			// Each tag is looked for after the one before it, so a repeated tag gets its own place.
			index[i] = sp.indexOf(listImgTagString.get(i), i == 0 ? 0
					: index[i - 1] + listImgTagString.get(i - 1).length());
		}

		// split the text around the img tags
		String[] array = new String[index.length + 1];
		int start = 0;
		for (int i = 0; i < array.length - 1; i++) {
			// Example: a 30-character tag found at 12 gives array[0] = characters 0 to 11, and the
			// next piece starts at 12 + 30 = 42.
			array[i] = sp.substring(start, index[i]);
			start += array[i].length() + listImgTagString.get(i).length();
		}
		array[index.length] = sp.substring(start);
		for (int i = 0; i < array.length; i++) {
			// Anchor elements are removed from each text piece before it is rendered.
			array[i] = array[i].replaceAll("\\<a.*href=.*\\>.*\\</a\\>", "");
		}

		int text_size = ResourceUtils
				.getDimen(R.dimen.project_detail_web_text_size);
		// On screens of density 2 or more, a fixed size of 24 replaces the dimension resource.
		if (density >= 2.0f) {
			text_size = 24;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < index.length; i++) {
			MyTextView tv = new MyTextView(mContext);
			tv.setTextSize(text_size);
			tv.setText(Html.fromHtml(array[i]));

			ImageView iv = new ImageView(mContext);
			// Escaped quotes (a backslash followed by a quote) are removed from the URL before it
			// becomes the tag CheckImage loads from.
			iv.setTag(listImgUrl.get(i).replaceAll("\\\\\"", ""));
			UtilsLog.i("msg", "img:" + listImgUrl.get(i));
			checkImage.doTask(iv);

			ll_summary.addView(tv, params);
			ll_summary.addView(iv, params);
		}

		MyTextView tv = new MyTextView(mContext);
		tv.setTextSize(text_size);
		// The text after the last img tag, or the whole description when it has none.
		tv.setText(Html.fromHtml(array[index.length]));
		ll_summary.addView(tv, params);
	}

	@Override
	public void onProgressDialogDismiss(DialogInterface dialog) {

	}

	@Override
	public String setTitleText() {
		return "项目详情";
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// db is null when opening it failed in initData.
		if (db != null) {
			db.close();
		}
	}
}
