/*
 * Holds the login status fields inherited by the OrderList, OrderDetail, OrderConfirmResult and
 * UserData replies.
 */
package cn.ixtanix.model;

/**
 * 服务器返回的需要登录的对象JSON包装类
 * 
 * 
 */
public class AfterLoginObject {
	/**
	 * 登录状态，1正常，-1错误
	 */
	public int us;
	/**
	 * 用户自增ID
	 */
	public long usercode;
	/**
	 * 当us!=1的时候，表示错误信息
	 */
	public String error;

	/**
	 * 你懂得，自己用
	 */
	public boolean os;

	public AfterLoginObject() {
	}
}
