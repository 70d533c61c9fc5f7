// Stand-in for the AMap map SDK (map renderer): Web Mercator between points and the MapView's pixels,
// from the view's centre and zoom (256 px world at zoom 0).
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

/**
 * Maps points to view pixels by Web Mercator around the map centre. Latitude is clamped to
 * ±85.05°, and longitude wraps only when pixels are read back.
 */
public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	private double worldSize() {
		return 256.0 * (1 << mMapView.getZoomLevel());
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.max(-85.05, Math.min(85.05, p.getLatitudeE6() / 1e6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mMapView.getMapCenter();
		out.x = (int) Math.round(worldX(in) - worldX(c) + mMapView.getWidth() / 2);
		out.y = (int) Math.round(worldY(in) - worldY(c) + mMapView.getHeight() / 2);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mMapView.getMapCenter();
		double s = worldSize();
		double wx = worldX(c) + x - mMapView.getWidth() / 2;
		double wy = worldY(c) + y - mMapView.getHeight() / 2;
		wx = ((wx % s) + s) % s;
		double lng = wx / s * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / s))));
		return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}
}
