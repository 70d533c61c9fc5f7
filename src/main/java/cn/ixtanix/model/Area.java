/*
 * A province, city or district entry. toString returns only name, so any list that displays
 * entries through toString shows the plain name.
 */
package cn.ixtanix.model;

/**
 * 地区（省/市/区）
 */
public class Area {
	/**
	 * 地区ID
	 */
	public int id;
	/**
	 * 地区名称
	 */
	public String name;

	/**
	 * 显示名称
	 */
	public String toString() {
		return name;
	}
}
