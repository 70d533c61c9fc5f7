/*
 * Builds image URL strings: one from a project id, and two that wrap another image address in a
 * resize request with a width, a height and an optional mode.
 */
package cn.ixtanix.imagedeal;

import android.net.Uri;

import cn.ixtanix.utils.UtilsLog;

public class ImageAddress {
	
	/**
	 * The directory segment is projectid/100 in long division, so 12345 gives segment 123 and file
	 * name 12345_n.jpg.
	 */
	public static String getProjectIdImage(long projectid){
		return "http://img.example/perform/project/" + projectid/100 + "/" + projectid +"_n.jpg";
	}
	public static String getCustomWidthAndHeightImageAddress(String imageAddress,int width,int height){
		// Uri.encode leaves colons and slashes as they are but escapes characters such as ?, & and
		// = in the wrapped address, so it fits inside one query parameter.
		String customUrl = "http://api.example/" + "pic.aspx?" +
				"url=" + Uri.encode(imageAddress, ":/") + 
				"&w=" + width + 
				"&h=" + height;
		UtilsLog.i("aa","customUrl--->"+customUrl);
		return customUrl;
	}
	public static String getCustomWidthAndHeightImageAddress(String imageAddress,int width,int height,int model){
		String customUrl = "http://api.example/" + "pic.aspx?" +
				"url=" + Uri.encode(imageAddress, ":/") + 
				"&w=" + width + 
				"&h=" + height +
				"&m=" + model;
		UtilsLog.i("aa","customUrl2--->"+customUrl);
		return customUrl;
	}

}
