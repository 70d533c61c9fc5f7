package cn.ixtanix.model;

import java.util.List;

/**
 * 地址列表
 */
public class AddressList extends AfterLoginObject {
	/**
	 * 地址列表
	 */
	public List<Address> ad;
}
