/*
 * Delivery option with an id, a name and a note; isVcard defaults to false.
 */
package cn.ixtanix.model;

/**
 * 配送方式
 * 
 * 
 */
public class DeliveryMethod {
	/**
	 * 配送方式ID
	 */
	public int delivMethodId;
	/**
	 * 配送方式名称
	 */
	public String name;
	/**
	 * 说明
	 */
	public String message;
	
	public boolean isVcard = false;
}
