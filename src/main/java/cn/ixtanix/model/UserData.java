package cn.ixtanix.model;

/**
 * 用户详细记录的对象
 * 
 * 
 */
public class UserData extends AfterLoginObject {
	/**
	 * 用户姓名
	 */
	public String name;
	/**
	 * 邮箱
	 */
	public String email;
	/**
	 * 用户积分
	 */
	public int integral;
	/**
	 * 钱袋子，余额
	 */
	public String walletbalance;
	/**
	 * 用户手机号
	 */
	public String mobile;
	/**
	 * 可选，用户头像地址
	 */
	public String pic;
	/**
	 * Starts at 0 until filled; walletbalance above is text and must be parsed for sums.
	 */
	public int laseOrderNum;
	/**
	 * 钱袋子是否激活
	 */
	public boolean isactive;

}
