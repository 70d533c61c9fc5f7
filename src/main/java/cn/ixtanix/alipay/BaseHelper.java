/*
 * Two static helpers for the payment flow: log writes at info level through android.util.Log, and
 * showDialog builds, shows and returns an alert with a single confirm button.
 */
package cn.ixtanix.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Log and dialog helpers of the pay flow.
 */
public class BaseHelper {

	public static void log(String tag, String info) {
		Log.i(tag, info);
	}

	public static AlertDialog showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(strTitle);
		builder.setMessage(strText);
		// A null listener means the button only closes the dialog.
		builder.setPositiveButton("确定", null);
		return builder.show();
	}
}
