package cn.ixtanix.model;

/**
 * 支付方式
 * 
 * 
 */
public class PayMethod {
	/**
	 * 支付方式ID
	 */
	public int payId;
	/**
	 * 支付方式名称
	 */
	public String name;
}
