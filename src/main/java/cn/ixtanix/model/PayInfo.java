package cn.ixtanix.model;

/**
 * 支付信息
 * 
 * 
 */
public class PayInfo {
	/**
	 * 具体支付方式的标识，整数
	 */
	public int payid;
	/**
	 * 支付方式描述，字符串
	 */
	public String PayName;
	/**
	 * 支付参数，字符串
	 */
	public String PayParm;
}
