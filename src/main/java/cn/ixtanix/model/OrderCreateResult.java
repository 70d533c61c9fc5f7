package cn.ixtanix.model;

/**
 * 创建订单结果
 */
public class OrderCreateResult extends AfterLoginObject {
	/**
	 * 订单号
	 */
	public long orderid;
	/**
	 * 支付参数
	 */
	public String PayParm;
}
