package cn.ixtanix.model;

/**
 * 支付宝支付的订单信息
 */
public class PayParamsResult {
	/**
	 * 订单号
	 */
	public String tradeNO;
	/**
	 * 项目名称
	 */
	public String proname;
	/**
	 * 总金额
	 */
	public double Amount;
	/**
	 * 票款
	 */
	public double ProductAmount;
	/**
	 * 运费
	 */
	public double Freight;
}
