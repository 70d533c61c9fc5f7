package cn.ixtanix.model;

import java.util.List;

/**
 * 订单确认
 * 
 * 
 */
public class OrderConfirmResult extends AfterLoginObject {
	/**
	 * 场次ID
	 */
	public long performId;
	/**
	 * 价格ID
	 */
	public long priceId;
	/**
	 * 数量
	 */
	public int sum;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 场馆名称
	 */
	public String venueName;
	/**
	 * 开始时间，日期字符串，例如11/07
	 */
	public String startTime;
	/**
	 * 价格，字符串，例如380
	 */
	public String sellPrice;
	/**
	 * 是否送票播
	 */
	public boolean isPack;
	/**
	 * 消息
	 */
	public String message;
	/**
	 * 用户地址列表
	 */
	public List<OrderConfirmAddress> adds;
	/**
	 * 配送方式
	 */
	public List<DeliveryMethod> deliveryMethod;
	/**
	 * 支付方式
	 */
	public List<PayMethod> payMethods;
	/**
	 * 发票信息
	 */
	public List<BillInfo> pInvoice;
	/**
	 * 送达策略
	 */
	public String deliveryPolicy;
	/**
	 * 订单项目ID
	 */
	public long projectId;
	/**
	 * 项目名称
	 */
	public String projectName;
	/**
	 * This extends AfterLoginObject, so every response also carries us and error. When us is not
	 * 1, error holds the message and these order fields should not be relied on.
	 */
	public String projectType;
	public int type;
	/**
	 * 场馆Id
	 */
	public long venueId;
	/**
	 * 是否需要消息
	 */
	public boolean isMessage;
	/**
	 * 付款消息
	 */
	public String payMessage;
	/**
	 * 是否需要验证
	 */
	public boolean isValidateCode;
}
