// Stand-in for the AMap map SDK (map renderer): shows the device's location (from the "lbs" provider) as a dot.
// A TV has no compass, so enableCompass() answers false.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.mapapi.core.GeoPoint;

public class MyLocationOverlay extends Overlay implements AMapLocationListener {
	private final MapView mMapView;
	private final LocationManagerProxy mProxy;
	private GeoPoint mMyLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mProxy = LocationManagerProxy.getInstance(context);
	}

	public boolean enableMyLocation() {
		mProxy.requestLocationUpdates("lbs", 2000, 10, this);
		// This stub answers true even when the device has neither the network nor the GPS
		// provider, because requestLocationUpdates then registers nothing and reports no failure.
		return true;
	}

	public void disableMyLocation() {
		mProxy.removeUpdates(this);
		mMyLocation = null;
		mMapView.postInvalidate();
	}

	public boolean enableCompass() {
		return false;
	}

	/**
	 * The body is empty in this stub. No compass is ever started, since enableCompass always
	 * answers false, so there is nothing here to stop.
	 */
	public void disableCompass() {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		mMyLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
		mMapView.postInvalidate();
	}

	/**
	 * The body is empty in this stub, so a fix delivered as a plain Location is dropped. Only the
	 * AMapLocation overload moves the dot, and the proxy's forwarders always call that overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mMyLocation == null) {
			return;
		}
		Point pt = mapView.getProjection().toPixels(mMyLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(pt.x, pt.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
	}
}
