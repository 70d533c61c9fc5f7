/*
 * Shows the project held in DamaiTVActivity.project: name, time, venue, price, a description with
 * HTML entity fragments stripped, and a QR code for a link built from the project id and
 * Common.GUID. A worker thread then fetches the category detail and sends message 100. The handler
 * then replaces the description text on the UI thread. Clicking the ll2 layout, or pressing back,
 * center or enter, closes the activity. onDestroy recycles the QR bitmap.
 */
package cn.ixtanix.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtanix.controller.CategoryController;
import cn.ixtanix.model.Project;
import cn.ixtanix.tv.test.R;
import cn.ixtanix.util.Common;
import cn.ixtanix.imagedeal.ToolsForImage;

public class DialogActivity extends Activity {
	private ImageView iv;
	private Bitmap bitMap;
	Project project;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.dialog);
			project = DamaiTVActivity.project;
			((TextView) findViewById(R.id.tvName)).setText(project.name);
			((TextView) findViewById(R.id.tvTime)).setText(project.time);
			((TextView) findViewById(R.id.tvVenue)).setText(project.venueName);
			String price = project.price;
			// Any price containing the substring "null" shows the placeholder text meaning "to be
			// determined".
			if (price == null || price.equals("null") || price.contains("null"))
				((TextView) findViewById(R.id.tvPrice)).setText("待定");
			else
				((TextView) findViewById(R.id.tvPrice)).setText(project.price);
			// Longer entity fragments go first; removing "&" first would leave "nbsp" behind. E.g.
			// "a&nbsp;b" becomes "ab".
			String des = project.d;
			des = des.replaceAll("&nbsp;", "");
			des = des.replaceAll("&nbsp", "");
			des = des.replaceAll("&nbs", "");
			des = des.replaceAll("&nb", "");
			des = des.replaceAll("&n", "");
			des = des.replaceAll("&", "");
			des = des.replaceAll(";", "");
			// indexOf is -1 when absent, which also passes. A match starting before index 15
			// removes only that first occurrence; later ones stay.
			if (des.indexOf("...") < 15) {
				des = des.replaceFirst("\\.\\.\\.", "");
			}
			// The same rule for a single dot is applied after the "..." step, e.g. "x.y" becomes
			// "xy".
			if (des.indexOf(".") < 15) {
				des = des.replaceFirst("\\.", "");
			}
			((TextView) findViewById(R.id.tvDescription)).setText(des);
			((RelativeLayout) findViewById(R.id.ll2))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogActivity.this.finish();
				}
			});
			bitMap = ToolsForImage.createQRCode("http://m.ticketing.example/#"
					+ project.id + "_source-" + Common.GUID, 286);
			iv = (ImageView) findViewById(R.id.qrCode);
			iv.setImageBitmap(bitMap);

		} catch (Exception e) {
			System.out.println("exception ----" + e.toString());
		}
		// Called outside the try, so the fetch starts even when setup threw.
		getDesc();
	}

	/**
	 * Written by the worker thread and read by the handler only after message 100; this is
	 * separate from the local des built in onCreate.
	 */
	String des = "";

	public void getDesc() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					des = CategoryController.getCategoryDetail(
							DialogActivity.this, project.id);
					// The message is sent only after a successful fetch; on an exception the
					// cleaned local description stays.
					handle.sendEmptyMessage(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the main looper and may touch
	 * views.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				((TextView) DialogActivity.this.findViewById(R.id.tvDescription))
						.setText(des);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			iv = null;
			// When no QR bitmap was created, the resulting exception is swallowed.
			bitMap.recycle();
			bitMap = null;
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				finish();
			} catch (Exception e) {
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			try {
				finish();
			} catch (Exception e) {
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			try {
				finish();
			} catch (Exception e) {
			}
			break;
		}
		// Returns false even for the keys it handles.
		return false;
	}

}
