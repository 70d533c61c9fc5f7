/*
 * Shows short toasts, either a given message or a fixed text asking the user to retry after a
 * network connection error.
 */
package cn.ixtanix.util;

import android.content.Context;
import android.widget.Toast;

public class Toastutil {
	public static void showToast(Context context, String mString) {
		Toast toast = Toast.makeText(context, mString, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToastNetError(Context context) {
		Toast toast = Toast.makeText(context, "网络链接错误，请稍后重试",
				Toast.LENGTH_SHORT);
		toast.show();
	}

}
