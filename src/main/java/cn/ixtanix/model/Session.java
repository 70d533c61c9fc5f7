package cn.ixtanix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 场次对象
 */
public class Session implements Serializable {
	/**
	 * 场次名称
	 */
	public String n;
	/**
	 * 每单限购数量
	 */
	public int lsum;
	/**
	 * 票价列表
	 */
	public List<Price> l;
}
