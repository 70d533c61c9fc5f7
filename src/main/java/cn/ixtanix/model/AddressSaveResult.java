package cn.ixtanix.model;

/**
 * 添加/修改地址结果
 */
public class AddressSaveResult extends AfterLoginObject {
	/**
	 * 状态，1为成功
	 */
	public int s;
}
