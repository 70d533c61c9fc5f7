package cn.ixtanix.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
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
	public String Region;
	/**
	 * 详细地址
	 */
	public String Address;
}
