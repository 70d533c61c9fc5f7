/*
 * Has the same project fields as CollectionProject, but types ProjectID as long and IsXuanZuo and
 * SiteStatus as int. ArtistDetailObjNew holds a list of these.
 */
package cn.ixtanix.model;

/**
 * 承载JSON的Model
 * 
 * 
 */
public class HotArtistProject {
	/**
	 * Str，标识符
	 */
	public long ProjectID;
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
	public int IsXuanZuo;
	public String VenId;
	public int SiteStatus;
	public String cityname;
	
	public String temp;
}
