/*
 * Application subclass that records the screen size at startup, exposes itself through a static
 * instance, and scales design-pixel sizes to the current screen. Other classes must call getSelf
 * only after onCreate has run, because instance is null before that.
 */
package cn.ixtanix.tv.test;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import cn.ixtanix.imagedeal.CheckImage;

public class   MyApplication extends Application {

	public  Context context;
	public  static   int designWidth = 720;
	public  static  int  designhight = 1080;
	public  static  int  cityID = 0;
	public static String cityId = "";
	public static boolean isFirst = true;
	public static DisplayMetrics  metrics;
	public static String cityName ="全国" ;//地址列表的名字	
	public CheckImage checkImage;
	public static boolean isChanged = true;//地址是否改变  刷新页面
	public int currentWidth;//当前宽度
	public int currentHight;//当前高度


	public static MyApplication instance = null;//应用实例

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;
		instance = (MyApplication) getApplicationContext();
		
		if(checkImage ==null){
			checkImage = new CheckImage(MyApplication.this);
		}
		
		metrics = new DisplayMetrics();
		metrics = getResources().getDisplayMetrics();
		currentWidth = metrics.widthPixels;
		currentHight = metrics.heightPixels;
	}

	/**
	 * 得到缓存对象
	 * @return
	 */
	public   CheckImage getCheckImage(){
		if(checkImage ==null){
			checkImage = new  CheckImage(MyApplication.this)	;				
		}
		return checkImage; 
	}
	
	/**
	 * 得到应用实例
	 * @return
	 */
	public static MyApplication getSelf(){
		return instance;
	}
	/**
	 * 得到当前设备 拉伸后的宽
	 * @param plses 多长
	 * @return
	 */
	public  int getUseWidth( int plses){		
		// Multiplies before dividing, so integer division truncates only once. With a 1080 px wide
		// screen, 100 gives 100*1080/720 = 150, and 101 gives 151. The product must fit in an int.
		return  plses*currentWidth/designWidth;
	}
	/**
	 * 得到当前设备 拉伸后的长
	 * @param plses 多长
	 * @return
	 */
	public  int getUseHight( int plses){
		// Same scaling, measured against the 1080 design height.
		return  plses*currentHight/designhight;
	}

}
