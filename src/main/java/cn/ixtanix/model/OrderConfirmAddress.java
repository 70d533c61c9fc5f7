package cn.ixtanix.model;

/**
 * 订单确认页的用户地址
 */
public class OrderConfirmAddress {
	/**
	 * 地址ID
	 */
	public long PKID;
	/**
	 * 收货人
	 */
	public String UserName;
	/**
	 * 电话
	 */
	public String Phone;
	/**
	 * 省
	 */
	public String Province;
	/**
	 * 市
	 */
	public String City;
	/**
	 * 区
	 */
	public String Regoin;
	/**
	 * 详细地址
	 */
	public String Address;
}
