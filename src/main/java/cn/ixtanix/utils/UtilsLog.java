/*
 * Both methods check BuildConfig.DEBUG on every call; the caller still builds the message text
 * even when nothing is logged.
 */
package cn.ixtanix.utils;

import android.util.Log;

import cn.ixtanix.tv.test.BuildConfig;

/**
 * 日志工具，只在调试版输出
 */
public class UtilsLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
