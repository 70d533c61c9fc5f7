package cn.ixtanix.model;

/**
 * 注册结果
 */
public class RegisterResult {
	/**
	 * 状态，200为成功
	 */
	public int s;
	/**
	 * 提示信息
	 */
	public String message;
}
