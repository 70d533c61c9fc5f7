/*
 * Venue with coordinates and a count c; toString returns Name, so the object displays as its name.
 */
package cn.ixtanix.model;

public class NearNewVenue {
	public long VenueID;
	/**
	 * 场馆名称
	 */
	public String Name;
	/**
	 * 地点
	 */
	public String AddRess;
	/**
	 * 场馆图片
	 */
	public String Pic;
	/**
	 * 纬度，浮点
	 */
	public double Lat;
	/**
	 * 经度，浮点
	 */
	public double Lng;
	/**
	 * 维这个数值请加一个单位，个
	 */
	public int c;
	
	public String toString(){
		return Name;
	}
}
