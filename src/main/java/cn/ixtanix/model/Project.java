package cn.ixtanix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目对象
 * 
 * 
 */
public class Project implements Serializable {
	/**
	 * 是否开启提问
	 */
	public boolean IsAnswer;
	/**
	 * 项目对象
	 */
	public ProjectItem p;
	/**
	 * 项目所包含的场次列表
	 */
	public List<Session> f;
}
