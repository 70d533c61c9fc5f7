/*
 * Project row for list screens. It carries the sale status s, the city and venue used for
 * filtering, seat-selection flags and the display strings.
 */
package cn.ixtanix.model;

/**
 * 项目列表对象
 * 
 * 
 */
public class ProjectListItem {
	/**
	 * 项目id
	 */
	public long i;
	/**
	 * 演出的城市id（用于筛选）
	 */
	public int CityId;
	/**
	 * 演出的城市name
	 */
	public String CityName;
	
	public int VenId;
	/**
	 * 演出的场馆name
	 */
	public String VenName;
	public long b;
	/**
	 * 销售状态，1-可购买，2-缺货，3-等位，4-缺货，5-缺货，9-缺货，-1-快要开售，-2-未开售[必选]
	 */
	public int s;
	/**
	 * 分类ID
	 */
	public int CategoryID;
	/**
	 * 项目名称
	 */
	public String n;
	/**
	 * 项目详细信息介绍[必填]
	 */
	public String Summary;
	public String time;
	/**
	 * 16/02周六 19:31
	 */
	public String d;
	public String p;
	public String t;
	/**
	 * 是否选座购买
	 */
	public int IsXuanZuo;
	public boolean IsOnlyXuanZuo;
	public boolean IsToBeAboutTo;
	public String Seating;
	public int BuySum;

	public String v;

	/**
	 * Returns the name n, so adapters that call toString show the project name.
	 */
	public String toString() {
		return n;
	}
}
