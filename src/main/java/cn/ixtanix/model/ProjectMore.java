/*
 * Project description text with its summary, category ID and IsSub flag.
 */
package cn.ixtanix.model;

/**
 * 项目简介
 * 
 * 
 */
public class ProjectMore {
	/**
	 * 项目简介
	 */
	public String ProjDesc;
	/**
	 * 项目简介摘要
	 */
	public String ProjSummary;
	public boolean IsSub;
	/**
	 * 项目分类ID
	 */
	public int CategoryID;
}
