/*
 * Project entry that keeps every field as a String, including ProjectID, IsXuanZuo and SiteStatus,
 * which HotArtistProject types as numbers.
 */
package cn.ixtanix.model;

/**
 * 承载JSON的Model
 * 
 * 
 */
public class CollectionProject {
	/**
	 * Str，标识符
	 */
	public String ProjectID;
	/**
	 * 标题
	 */
	public String Name;
	/**
	 * 场馆名称
	 */
	public String VenName;
	/**
	 * 时间
	 */
	public String ShowTime;
	/**
	 * 价格
	 */
	public String PriceStr;
	/**
	 * 摘要
	 */
	public String Summary;
	/**
	 * 可用选座购买，1是，0否
	 */
	public String IsXuanZuo;
	public String VenId;
	public String SiteStatus;
	public String cityname;
	
	public String temp;
}
