package cn.ixtanix.model;

import java.util.List;

/**
 * 地区列表
 */
public class AreaList {
	/**
	 * 地区列表
	 */
	public List<Area> a;
}
