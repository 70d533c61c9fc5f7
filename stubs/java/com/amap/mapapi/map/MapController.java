// Stand-in for the AMap map SDK (map renderer): moves and zooms a MapView.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	/** Moves at once; the stand-in has no animation. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoomLevel(zoomLevel);
	}

	/** Moves the view over the map by x, y pixels. */
	public void scrollBy(int x, int y) {
		setCenter(mMapView.getProjection().fromPixels(mMapView.getWidth() / 2 + x, mMapView.getHeight() / 2 + y));
	}
}
