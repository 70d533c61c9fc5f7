/*
 * Holds two fixed string constants: a phone number and a source id.
 */
package cn.ixtanix.utils;

public class Source {

	/*电话号码*/
	public final static String PHONE_NUMBER = "4001234567";

	/*来源id*/
	public final static String SOURCE_ID = "10101";
}
