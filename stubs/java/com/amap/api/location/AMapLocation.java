// Stand-in for the AMap location SDK: a fix of the device's own location providers.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
