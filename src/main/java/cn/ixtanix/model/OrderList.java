/*
 * Order list reply: c holds the count and l the orders, plus the inherited login status.
 */
package cn.ixtanix.model;

import java.util.List;

/**
 * 订单列表包装类
 * 
 * 
 */
public class OrderList extends AfterLoginObject {
	/**
	 * 订单列表的订单数量
	 */
	public int c;
	/**
	 * 订单对象列表
	 */
	public List<Order> l;

	@Override
	public String toString() {
		// Includes the inherited us, usercode, os and error fields.
		return "OrderList [c=" + c + ", l=" + l + ", us=" + us
				+ ", usercode=" + usercode + ", os=" + os + ", error=" + error
				+ "]";
	}

}
