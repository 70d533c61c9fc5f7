// Stand-in for the Umeng analytics SDK: nothing is sent anywhere; sessions and calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * onPause logs the time since the last onResume, using one static timestamp for every context.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static long sResumedAt;

	public static void onResume(Context context) {
		sResumedAt = SystemClock.elapsedRealtime();
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName() + " after " + (SystemClock.elapsedRealtime() - sResumedAt) + " ms");
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig: no online config here");
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError: crash reports are not collected");
	}
}
