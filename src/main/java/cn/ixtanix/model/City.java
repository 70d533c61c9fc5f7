/*
 * City record with coordinates; toString returns the name n, so lists and adapters display it
 * directly.
 */
package cn.ixtanix.model;

/**
 * 城市
 * 
 * 
 */
public class City {
	/**
	 * 城市ID
	 */
	public int i;
	/**
	 * 城市名称
	 */
	public String n;
	/**
	 * 专属域名
	 */
	public String hostName;
	/**
	 * 1为正常,0为热门城市
	 */
	public int s;
	/**
	 * 城市拼音
	 */
	public String PinYin;
	
	public float lat;
	public float lng;
	
	public String toString(){
		return n;
	}
}
