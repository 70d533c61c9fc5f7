/*
 * Turns a JSON array into a list of City objects kept in cityList; 1 means it parsed, 0 means an
 * exception was caught.
 */
package cn.ixtanix.parser;

import android.util.Log;

import cn.ixtanix.model.City;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CityListParser implements BaseJsonParser{
	
	/**
	 * 使用此成员变量获取List
	 */
	public List<City> cityList;
	
	@Override
	public int parser(String json) {
		Log.i("aa", "json--"+ json);
		try{
			// The TypeToken subclass keeps the List<City> element type for Gson.
			cityList = gson.fromJson(json, new TypeToken<List<City>>() {}.getType());
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

}
