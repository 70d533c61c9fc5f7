package cn.ixtanix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目对象
 * 
 * 
 */
public class Project implements Serializable {
	/**
	 * 是否开启提问
	 */
	public boolean IsAnswer;
	/**
	 * 项目对象
	 */
	public ProjectItem p;
	/**
	 * 项目所包含的场次列表
	 */
	public List<Session> f;

	/**
	 * 以下为分类项目列表（旧版）使用：项目ID
	 */
	public int id;
	/**
	 * 项目名称
	 */
	public String name;
	/**
	 * 时间
	 */
	public String time;
	/**
	 * 简介
	 */
	public String d;
	/**
	 * 场馆名称
	 */
	public String venueName;
	/**
	 * 全部价格
	 */
	public String price;
	/**
	 * 价格区间
	 */
	public String simplePrice;
}
