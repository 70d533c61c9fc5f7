// Stand-in for the AMap location SDK: hands requests on to Android's LocationManager ("lbs" = network
// provider, plus GPS when enabled; a provider the device lacks is left out) and passes each fix on to the listener as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager mManager;
	private final Map<AMapLocationListener, List<LocationListener>> mRequests = new HashMap<AMapLocationListener, List<LocationListener>>();
	private boolean mGpsEnable = true;

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		List<String> providers = new ArrayList<String>();
		if ("lbs".equals(provider)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
			if (mGpsEnable) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			providers.add(provider);
		}
		providers.retainAll(mManager.getAllProviders());
		List<LocationListener> forwarders = new ArrayList<LocationListener>();
		for (String p : providers) {
			LocationListener f = new Forwarder(listener);
			mManager.requestLocationUpdates(p, minTime, minDistance, f);
			forwarders.add(f);
		}
		mRequests.put(listener, forwarders);
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> forwarders = mRequests.remove(listener);
		if (forwarders != null) {
			for (LocationListener f : forwarders) {
				mManager.removeUpdates(f);
			}
		}
	}

	public void destory() {
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(mRequests.keySet())) {
			removeUpdates(l);
		}
	}

	private static class Forwarder implements LocationListener {
		private final AMapLocationListener mListener;

		Forwarder(AMapLocationListener listener) {
			mListener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			mListener.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			mListener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			mListener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			mListener.onProviderDisabled(provider);
		}
	}
}
