/*
 * Null-tolerant string checks and price text. isAllNumber is false for null, "", "-1" or "1.5",
 * since only the digits 0-9 pass. formatPrice always writes two decimals, so 3 gives 3.00元.
 */
package cn.ixtanix.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 为null或""时返回true（不去空格）
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 是否全部为数字（至少一位）
	 */
	public static boolean isAllNumber(String s) {
		return s != null && s.matches("[0-9]+");
	}

	/**
	 * 价格保留两位小数，如 12.5 -> 12.50元
	 */
	public static String formatPrice(double price) {
		return String.format("%.2f元", price);
	}
}
