package cn.ixtanix.model;

/**
 * 支付结果
 */
public class PayResult extends AfterLoginObject {
	/**
	 * 是否取得支付参数
	 */
	public boolean ps;
	/**
	 * 支付参数
	 */
	public String s;
}
