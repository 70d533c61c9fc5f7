/*
 * Main project record held in Project.p. It is Serializable, matching Project, and every field is
 * a primitive or a String, so it pulls in no other types when serialized.
 */
package cn.ixtanix.model;

import java.io.Serializable;

/**
 * 项目主体对象
 * 
 * 
 */
public class ProjectItem implements Serializable {
	/**
	 * 主键ID
	 */
	public long i;
	/**
	 * 项目名称
	 */
	public String n;
	/**
	 * 区域ID
	 */
	public int CityId;
	/**
	 * 销售状态，1-可购买，2-缺货，3-等位，4-缺货，5-缺货，9-缺货，-1-快要开售，-2-未开售[必选]
	 */
	public int s;
	/**
	 * 时间[必选]
	 */
	public String t;
	/**
	 * 价格[必选]
	 */
	public String p;
	/**
	 * 用来格式化显示城市信息
	 */
	public String CityName;
	/**
	 * 场馆ID
	 */
	public int VenId;
	/**
	 * 场馆名
	 */
	public String VenName;
	/**
	 * 是否只能使用选座购买
	 */
	public boolean IsXuanZuo;
	public String Seating;
	public boolean IsToBeAboutTo;
	public boolean IsBuyRightNow;
	/**
	 * 是否开启登记
	 */
	public boolean IsOpenNotice;
	/**
	 * 分类ID
	 */
	public int CategoryID;

}
