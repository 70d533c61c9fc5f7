/*
 * Wraps SharedPreferences access with pairs of static getters and setters, each reading or writing
 * one key in a named preferences file and returning a fixed default when the key is absent. A
 * reflection pair writes an object's fields into a whole file and rebuilds an object from one. The
 * city file holds four keys (id, name, latitude, longitude), and the user file holds three (the
 * login key and two alipay values). setShareForEntry and getEntryForShare belong together on one
 * file, because the field names one writes are the keys the other matches.
 */
package cn.ixtanix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Each accessor opens its file with Context.MODE_PRIVATE and writes with commit(), which
 * blocks the calling thread until the write finishes. Several getters share one file.
 */
public class ShareperfenceUtil implements ShareperfenceConstants{
	
	public static String getBaiduToken(Context context){
		SharedPreferences sp= context.getSharedPreferences("baidu_token_shareprefence", Context.MODE_PRIVATE);
		return sp.getString("baidu_token", "");
	}
	
	/**
	 * Passing null to putString removes the key, after which getBaiduToken returns its empty
	 * default again.
	 */
	public static void setBaiduToken(Context context,String token){
		SharedPreferences shareprefence = context.getSharedPreferences("baidu_token_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("baidu_token", token).commit();
	}
	
	
	public static boolean isShortCut(Context context){
		SharedPreferences sp= context.getSharedPreferences("short_cut_shareprefence", Context.MODE_PRIVATE);
		return sp.getBoolean("short_cut", false);
	}
	
	public static void setShortCut(Context context,boolean shortCut){
		SharedPreferences shareprefence = context.getSharedPreferences("short_cut_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putBoolean("short_cut", shortCut).commit();
	}
	
	public static boolean isFirst(Context context){
		SharedPreferences sp= context.getSharedPreferences("first_table", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reads true until setFirst(context, false) has
		// committed.
		return sp.getBoolean("first", true);
	}
	
	public static void setFirst(Context context,boolean isfirst){
		SharedPreferences shareprefence = context.getSharedPreferences("first_table", Context.MODE_PRIVATE);
		shareprefence.edit().putBoolean("first", isfirst).commit();
	}
	
	public static String getOldVersion(Context context){
		SharedPreferences sp= context.getSharedPreferences("version_table", Context.MODE_PRIVATE);
		// Returns the empty string when no version was ever stored.
		return sp.getString("version", "");
	}
	
	public static void setOldVersion(Context context,String version){
		SharedPreferences shareprefence = context.getSharedPreferences("version_table", Context.MODE_PRIVATE);
		shareprefence.edit().putString("version", version).commit();
	}
	
	public static String getLoginKey(Context context){
		SharedPreferences sp= context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
		return sp.getString("loginkey", "");
	}
	
	public static void setLoginKey(Context context,String loginkey) {
		SharedPreferences shareprefence = context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("loginkey", loginkey).commit();
	}
	
	public static String getWelcomeURL(Context context){
		SharedPreferences sp= context.getSharedPreferences("welcome_url", Context.MODE_PRIVATE);
		return sp.getString("welcome_url", "");
	}
	
	public static void setWelcomeURL(Context context,String url) {
		SharedPreferences shareprefence = context.getSharedPreferences("welcome_url", Context.MODE_PRIVATE);
		shareprefence.edit().putString("welcome_url", url).commit();
	}
	
	public static boolean getPush(Context context){
		SharedPreferences sp= context.getSharedPreferences("push_setting", Context.MODE_PRIVATE);
		return sp.getBoolean("push_setting", false);
	}
	
	public static void setPush(Context context,boolean push) {
		SharedPreferences shareprefence = context.getSharedPreferences("push_setting", Context.MODE_PRIVATE);
		shareprefence.edit().putBoolean("push_setting", push).commit();
	}
	
	public static String getCityId(Context context){
		SharedPreferences sp= context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		// Each city key falls back to its own default separately, so storing only an id leaves the
		// name at its default.
		return sp.getString("city_id", "0");
	}
	
	public static String getCityName(Context context){
		SharedPreferences sp= context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		return sp.getString("city_name", "全国");
	}
	public static void setCityId(Context context,String cityid){
		SharedPreferences shareprefence = context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("city_id", cityid).commit();
	}
	
	public static void setCityName(Context context,String cityname) {
		SharedPreferences shareprefence = context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("city_name", cityname).commit();
	}
	
	public static void setCityLat(Context context,String lat) {
		SharedPreferences shareprefence = context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("city_lat", lat).commit();
	}
	
	public static String getCityLat(Context context){
		SharedPreferences sp= context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		// Coordinates are stored as strings, and callers must parse them. Each default applies per
		// key: after setCityLat alone, getCityLng still returns its fixed default.
		return sp.getString("city_lat", "39.900001525878906");
	}
	public static void setCityLng(Context context,String lng) {
		SharedPreferences shareprefence = context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("city_lng", lng).commit();
	}
	public static String getCityLng(Context context){
		SharedPreferences sp= context.getSharedPreferences("city_shareprefence", Context.MODE_PRIVATE);
		return sp.getString("city_lng", "116.41000366210938");
	}
	
	
	public static boolean isFirstLocation(Context context){
		SharedPreferences sp= context.getSharedPreferences("first_location_table", Context.MODE_PRIVATE);
		return sp.getBoolean("first_location", true);
	}
	/**
	 * Always commits false, and nothing in this class writes true back. After one call,
	 * isFirstLocation stays false until the file is cleared.
	 */
	public static void setFirstLocation(Context context) {
		SharedPreferences shareprefence = context.getSharedPreferences("first_location_table", Context.MODE_PRIVATE);
		shareprefence.edit().putBoolean("first_location", false).commit();
	}
	
	/**
	 * Rebuilds an object from a preferences file. It creates clz with its no-argument constructor,
	 * then gives each stored key's value to the first declared field whose name matches, ignoring
	 * case; keys with no matching field are skipped. Returns null when the file is empty, clz
	 * declares no fields, or construction throws. For Object.class the field list is null, the
	 * size check throws, and the catch also yields null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getEntryForShare(Context context,String shareTable,Class<T> clz){
		
		SharedPreferences sharePrefence=context.getSharedPreferences(shareTable, Context.MODE_PRIVATE);
		
	    T entity= null;
		try {
			Map<String, ?> map=sharePrefence.getAll();
			List<Field> fields=getObjFieldWithExtends(clz);
			
			// The instance is created only when there is something to copy, so an empty file gives
			// null rather than a blank object.
			if(map.size()>0&&fields.size()>0){
				entity=clz.newInstance();
			}else{
				return entity;
			}
			
			Iterator<?> iterator = map.entrySet().iterator();
			while(iterator.hasNext()){
				// Values come back boxed, as they were stored: String, Boolean, Integer, Long or
				// Float.
				Entry<String,Object> et=(Entry<String,Object>) iterator.next();
				String key=et.getKey();
				Object value=et.getValue();
				
				Iterator<Field> fieldIterator=fields.iterator();
				while(fieldIterator.hasNext()){
					Field filed=fieldIterator.next();
					String fName=filed.getName();
					if(fName.equalsIgnoreCase(key)){
						filed.setAccessible(true);
						// The boxed value is assigned as it is: a stored Integer fills an int
						// field, but a stored Long into an int field throws
						// IllegalArgumentException. The catch then ends the loop, and the partly
						// filled object is returned.
						filed.set(entity, value);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entity;
	}
	
    /**
     * Replaces the whole file with the object's own declared fields, using each field name as the
     * key. Only String, Boolean, Float, Integer and Long values are written, so null values and
     * any other type (double, collections, nested objects) leave no key.
     */
    public static void setShareForEntry(Context context,String shareTable,Object object){
		try {
			SharedPreferences sharePrefence=context.getSharedPreferences(shareTable, Context.MODE_PRIVATE);
			
			Editor sharePreferenceEditor=sharePrefence.edit();
			// The clear is committed by itself before any field is read, so keys from an earlier
			// save vanish even when the matching field is now null. If anything later throws, for
			// example getClass on a null object, the file is left empty.
			sharePreferenceEditor.clear();
			sharePreferenceEditor.commit();
			
			List<Field> filds=getObjFieldWithExtends(object.getClass());
			Iterator<Field> fieldIterator=filds.iterator();
			while(fieldIterator.hasNext()){
				Field field=fieldIterator.next();
				String fName=field.getName();
				try {
					field.setAccessible(true);
					Object value=field.get(object);
						if (value instanceof java.lang.String) {
							sharePreferenceEditor.putString(fName,(String)value);
						}else if (value instanceof java.lang.Boolean) {
							sharePreferenceEditor.putBoolean(fName,(Boolean)value);
						}else if (value instanceof java.lang.Float) {
							sharePreferenceEditor.putFloat(fName,(Float)value);
						}else if (value instanceof java.lang.Integer) {
							sharePreferenceEditor.putInt(fName,(Integer)value);
						}else if (value instanceof java.lang.Long) {
							sharePreferenceEditor.putLong(fName,(Long)value);
						}
				} catch (Exception e) {
					// A field that can't be read is logged and skipped, and the remaining fields
					// are still written.
					e.printStackTrace();
				}
			}
			// One commit writes all collected values. A failure anywhere outside the per-field try
			// is swallowed by the outer catch without logging.
			sharePreferenceEditor.commit();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns only the fields declared by type itself, private and static ones included, in
	 * getDeclaredFields order; superclass fields are not collected. Object.class yields null
	 * instead of a list, and the catch blocks of both callers absorb it.
	 */
	public static List<Field> getObjFieldWithExtends(Class<?> type){
		List<Field> fieldList;
		if(type.equals(Object.class)){
			fieldList=null;
		}else{
			fieldList=new ArrayList<Field>();
			Field[] declaredFields=type.getDeclaredFields();

			for(int i=0;i<declaredFields.length;i++){
				fieldList.add(declaredFields[i]);
			}
		}
		return fieldList;
	}
	
	public static void setAlipayAccesstoken(Context context,String accesstoken) {
		// Shares the user file with the login key, so running setShareForEntry on that file would
		// drop all three values.
		SharedPreferences shareprefence = context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("alipay_accesstoken", accesstoken).commit();
	}
	
	public static String getAlipayAccesstoken(Context context){
		SharedPreferences sp= context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
		return sp.getString("alipay_accesstoken", "");
	}
	
	public static void setAlipayPhone(Context context,String phone) {
		SharedPreferences shareprefence = context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
		shareprefence.edit().putString("alipay_phone", phone).commit();
	}
	
	public static String getAlipayPhone(Context context){
		SharedPreferences sp= context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
		return sp.getString("alipay_phone", "");
	}
}
