package cn.ixtanix.model;

/**
 * 根据经纬度获取的城市
 */
public class CityEntity {
	/**
	 * 城市ID
	 */
	public int i;
	/**
	 * 城市名称
	 */
	public String n;
	/**
	 * 纬度
	 */
	public double lat;
	/**
	 * 经度
	 */
	public double lng;
}
