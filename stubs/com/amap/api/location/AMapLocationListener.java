/*
 * Stand-in for AMap location SDK's com.amap.api.location.AMapLocationListener (高德定位 SDK, not
 * served by any registry).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
