/*
 * getScreenInfo copies the default display's density into a new ScreenInfo, for example 2.0 where
 * one dp is two pixels; only density is filled in.
 */
package cn.ixtanix.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class ScreenInfo {
	/**
	 * 屏幕密度
	 */
	public float density;

	public static ScreenInfo getScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ScreenInfo info = new ScreenInfo();
		info.density = metrics.density;
		return info;
	}
}
