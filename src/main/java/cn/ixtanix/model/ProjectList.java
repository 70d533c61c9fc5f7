package cn.ixtanix.model;

import java.util.List;

/**
 * 项目列表包装类
 */
public class ProjectList {
	/**
	 * 总数
	 */
	public int t;
	/**
	 * 项目列表
	 */
	public List<ProjectListItem> l;
}
