/*
 * Subclasses the library MapView only to guard two framework callbacks; the constructors pass
 * their arguments straight to the matching super constructors.
 */
package cn.ixtanix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.amap.mapapi.map.MapView;

public class MyMapView extends MapView {

	public MyMapView(Context arg0, AttributeSet arg1, int arg2) {
		super(arg0, arg1, arg2);

	}

	public MyMapView(Context arg0, AttributeSet arg1) {
		super(arg0, arg1);

	}

	public MyMapView(Context arg0, String arg1) {
		super(arg0, arg1);

	}

	public MyMapView(Context arg0) {
		super(arg0);

	}
	
	// Errors thrown by the map view are swallowed
	@Override
	public void computeScroll() {
		try{
		super.computeScroll();
		}catch(Exception e){
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas arg0) {
		try{
		// Only Exception subclasses are caught, so an Error still propagates; a throw ends that
		// frame's child drawing early.
		super.dispatchDraw(arg0);
		}catch(Exception e){
		}
	}

}
