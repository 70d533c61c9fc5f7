package cn.ixtanix.model;

import java.util.List;

/**
 * 热门项目列表包装类
 */
public class HotProjectList {
	/**
	 * 热门项目列表
	 */
	public List<HotProject> list;
}
