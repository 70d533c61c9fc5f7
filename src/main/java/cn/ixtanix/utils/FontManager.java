/*
 * Loads the STXIHEI_0.TTF asset once and shares that Typeface. Call it only after the
 * application's onCreate has set getSelf.
 */
package cn.ixtanix.utils;

import android.graphics.Typeface;

import cn.ixtanix.tv.test.MyApplication;

public class FontManager {
	private static Typeface tf ; 
	public static Typeface getFonts(){
		if(tf==null){
			tf = Typeface.createFromAsset (MyApplication.getSelf().getAssets(), "STXIHEI_0.TTF");
		}
		return tf;
	}
	
	
	
}
