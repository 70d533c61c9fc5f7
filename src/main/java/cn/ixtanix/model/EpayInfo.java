package cn.ixtanix.model;

/**
 * 电子钱包支付的订单信息
 */
public class EpayInfo {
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
	public String Amount;
	/**
	 * 票款
	 */
	public String ProductAmount;
	/**
	 * 运费
	 */
	public String Freight;
	/**
	 * 钱包余额
	 */
	public String AccountBalance;
}
