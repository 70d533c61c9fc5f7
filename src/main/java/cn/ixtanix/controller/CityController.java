/*
 * Loads the city list on the calling thread. Common.Geturl fetches the text for
 * Common.url_cityList and CityListParser parses it. The static cityList is replaced only when the
 * text is non-null, parser returns 1 and its list is non-null; otherwise the previous list, null
 * before any success, stays.
 */
package cn.ixtanix.controller;

import android.content.Context;

import cn.ixtanix.model.City;
import cn.ixtanix.parser.CityListParser;
import cn.ixtanix.util.Common;

import java.util.List;

public class CityController {
	public static List<City> cityList; //城市列表

	//获取城市列表
	public static void getCityList(Context c) {
		String strResult = Common.Geturl(c, Common.url_cityList);
		CityListParser parser = new CityListParser();
		if (strResult != null && parser.parser(strResult) == 1 && parser.cityList != null) {
			cityList = parser.cityList;
		}
	}
}
