/*
 * Holds shared constants: two margins of 10, two string keys, and two boolean flags, both false.
 */
package cn.ixtanix.activity;

public interface MyContants {
	int MARGIN_LEFT = 10;
	int MARGIN_RIGHT = 10;
	String REDIRECT_ACTIVITY_NAME = "redirect_activity_name";
	String FROM = "from";
	
	/**是否是地图的版**/
	boolean isMapModel = false;
	
	/**是否是小米版**/
	boolean isXiaoMi = false;
}
