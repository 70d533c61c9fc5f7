/*
 * Project entry for the hot list. Unlike HotArtistProject, it types VenId as int instead of String
 * and adds typeName. SiteStatus follows the code table in its field comment.
 */
package cn.ixtanix.model;

/**
 * 热门项目列表的Model
 * 
 * 
 */
public class HotProject {
	/**
	 * 项目ID
	 */
	public long ProjectID;
	/**
	 * 项目名称
	 */
	public String Name;
	/**
	 * 价格
	 */
	public String PriceStr;
	/**
	 * 演出时间
	 */
	public String ShowTime;
	/**
	 * 演出，价格，注意做非空判断
	 */
	public String Summary;
	/**
	 * 项目所属场馆名称
	 */
	public String VenName;
	/**
	 * 是否显示选座购买
	 */
	public int IsXuanZuo;
	/**
	 * 场馆ID
	 */
	public int VenId;
	/**
	 * 销售状态，1-可购买，2-缺货，3-等位，4-缺货，5-缺货，9-缺货，-1-快要开售，-2-未开售
	 */
	public int SiteStatus;

	public String temp;

	public String cityname;
	/**
	 * 此机构的项目种类(生涯项目)
	 */
	public String typeName;

}
