/*
 * One project line inside an order, with its seat, quantity and unit price. Order and OrderDetail
 * both hold lists of it.
 */
package cn.ixtanix.model;

/**
 * 订单项目
 * 
 * 
 */
public class OrderProject {
	/**
	 * 演出时间，格式为11/07日 星期一 19:30
	 */
	public String PlayTime;
	/**
	 * 项目ID，整数
	 */
	public long ProjectID;
	/**
	 * 项目描述，字符串
	 */
	public String ProjectName;
	/**
	 * 项目内票数量
	 */
	public int Quantity;
	/**
	 * 项目内单价
	 */
	public double SinglePrice;
	/**
	 * 场馆名称
	 */
	public String VenueName;
	/**
	 * 场馆唯一标识
	 */
	public String VenueID;
	/**
	 * 是否包含送票播，true为包含，反之false；包含送票播则在详情中显示送票播结构
	 */
	public boolean IsPack;
	/**
	 * 座位号
	 */
	public String SeatNum;
	/**
	 * 项目种类名称
	 */
	public String TypeName;

	@Override
	public String toString() {
		// Prints every field. Order.toString reaches this through p, so logging an OrderList
		// prints each order and its projects.
		return "OrderProject [PlayTime=" + PlayTime + ", ProjectID="
				+ ProjectID + ", ProjectName=" + ProjectName + ", Quantity="
				+ Quantity + ", SinglePrice=" + SinglePrice + ", VenueName="
				+ VenueName + ", VenueID=" + VenueID + ", IsPack=" + IsPack
				+ ", SeatNum=" + SeatNum + ", TypeName=" + TypeName + "]";
	}
}
