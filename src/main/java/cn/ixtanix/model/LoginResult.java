package cn.ixtanix.model;

/**
 * 登录结果
 */
public class LoginResult extends AfterLoginObject {
	/**
	 * 登录凭证
	 */
	public String loginkey;
	/**
	 * 支付宝授权令牌
	 */
	public String access_token;
	/**
	 * 手机号
	 */
	public String mobile;
}
