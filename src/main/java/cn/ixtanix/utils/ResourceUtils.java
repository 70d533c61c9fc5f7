/*
 * getDimen reads a dimension resource through the application's resources, so it needs no Context,
 * and returns it as whole pixels for the device's density.
 */
package cn.ixtanix.utils;

import cn.ixtanix.tv.test.MyApplication;

/**
 * 资源工具
 */
public class ResourceUtils {

	/**
	 * 取尺寸资源的像素值
	 */
	public static int getDimen(int id) {
		return MyApplication.getSelf().getResources().getDimensionPixelSize(id);
	}
}
