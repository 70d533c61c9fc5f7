/*
 * Plain holder for one category as filled by CategoryController.getCategory.
 */
package cn.ixtanix.model;

public class Category {
	public String name;	//类别名称
	public int sum;		//类别所包含的项目数量
	public int id;		//类别ID
}
