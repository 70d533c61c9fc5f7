/*
 * Full order detail reply. It inherits us, usercode, error and os from AfterLoginObject, and adds
 * payment, delivery, tracking and project data. PayTime counts the remaining seconds to pay.
 */
package cn.ixtanix.model;

import java.util.List;

/**
 * 订单详情数据类
 * 
 * 
 */
public class OrderDetail extends AfterLoginObject {
	public String OrderType;// 订单状态 8已取消，4已出票等待配送，2已出票配送中；1交易成功
	public String PayStatus;// 支付状态 0 未支付，1 已支付
	public double Amount;// 订单总金额
	public int PayTime;// 剩余支付时间 秒
	public String Mobilephone;// 手机号
	public String UserEmail;// 邮箱
	public String Note;// 备注
	public String SerialNumber;// 订单的序列号
	public boolean isShowEticket;
	public int DeliveryMethodId;// 配送方式
	public String DeliveryMethod;// 配送方式名称
	/**
	 * IdCard，身份证，选填
	 */
	public String IdCard;
	/**
	 * 取票方式，txet非空，描述区域，格式如：【场馆代理】，取票号：5896855Str，单引号内容为您的选票号
	 */
	public String ExpressID;
	/**
	 * 快递公司名称，txet非空，描述区域
	 */
	public String ExpressCompanyName;
	/**
	 * Fullcode为取票快递地址编码，前六位有效，OK返回地址（Cityaddr+addr）
	 */
	public String FullAdd;
	/**
	 * 物流对象
	 */
	public List<TrackInfo> TrackInfo;

	/**
	 * ServerOrderID and CreateTime share their names with Order's fields, but here
	 * CreateTimeString sits beside CreateTime in place of CreateTimeTempJson.
	 */
	public long ServerOrderID;
	public String CreateTime;
	public String CreateTimeString;
	public boolean IsPayTime;
	public String PayTimeMessage;
	public boolean P;
	public String Payment;
	public String PayAmount;// 支付总金额
	public double DeliveryPrice;// 配送费用
	public String InvoiceTitle;
	public String Telephoone;
	public String UserName;
	public String FromCity;
	public List<String> CompanyAddr;// 公司地址
	public boolean C;// 是否公司地址
	public boolean isShowSerialNumber;
	/**
	 * Payment entries, each a PayInfo holding an id, a name and a parameter string.
	 */
	public List<PayInfo> list;
	/**
	 * Projects of this order, the same OrderProject type that Order keeps in p.
	 */
	public List<OrderProject> l;
}
