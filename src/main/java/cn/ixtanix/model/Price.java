package cn.ixtanix.model;

/**
 * 票价对象
 * 
 * 
 */
public class Price {
	/**
	 * 票价ID
	 */
	public long i;
	/**
	 * 票价名称
	 */
	public String n;
	/**
	 * 票价
	 */
	public double p;
	/**
	 * 是否还有票
	 */
	public int s;
	public boolean t;
}
