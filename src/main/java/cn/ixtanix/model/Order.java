/*
 * Order summary as listed by OrderList, with its projects held in p and its payment state in
 * IsPay.
 */
package cn.ixtanix.model;

import java.util.List;

/**
 * 订单列表对象
 * 
 * 
 */
public class Order {
	/**
	 * 服务器内部订单编号
	 */
	public long ServerOrderID;
	/**
	 * 创建时间，时间字符串，格式为01/02创建
	 */
	public String CreateTime;
	/**
	 * 创建时间的另外一种格式
	 */
	public String CreateTimeTempJson;
	/**
	 * 需要支付的价格
	 */
	public double Amount;
	/**
	 * 订单包含的票张数
	 */
	public int Quantity;
	/**
	 * 订单状态
	 */
	public String OrderStatus;
	/**
	 * 订单包含的项目对象
	 */
	public List<OrderProject> p;
	/**
	 * 对象是否已支付,用于订单详情里是否显示支付相关项
	 */
	public boolean IsPay;

	@Override
	public String toString() {
		// CreateTimeTempJson is left out; p prints through OrderProject.toString for each element.
		return "Order [ServerOrderID=" + ServerOrderID + ", CreateTime="
				+ CreateTime + ", Amount=" + Amount + ", Quantity=" + Quantity
				+ ", OrderStatus=" + OrderStatus + ", p=" + p
				+ ", IsPay=" + IsPay + "]";
	}
}
