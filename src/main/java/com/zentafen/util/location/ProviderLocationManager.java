/*
 * Connects one named Android location provider to a YcLocationListener. requestLocationUpdates
 * registers an inner LocationListener on the main looper. Each fix becomes a ZentafenLocation
 * tagged with the given data source and the world coordinate system, is stored through
 * LocationAPI.setLastKnownLocation, and is then passed on. Status and enable or disable events are
 * forwarded unchanged. destroy removes the updates and drops the listener.
 */
package com.zentafen.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 单个 Android 定位源（gps 或 network），每个定位结果交给一个 YcLocationListener。
 */
class ProviderLocationManager implements ILocationManager {

	private final String provider;
	private final int dataSource;

	private LocationManager locationManager;
	private YcLocationListener ycLocationListener;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			ZentafenLocation l = new ZentafenLocation(location,
					dataSource, LocationConfig.COORDINATE_WORLD);
			// The last known location is stored even when no listener is attached.
			LocationAPI.setLastKnownLocation(l);
			if (ycLocationListener != null) {
				ycLocationListener.onLocationChanged(l);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (ycLocationListener != null) {
				ycLocationListener.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (ycLocationListener != null) {
				ycLocationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (ycLocationListener != null) {
				ycLocationListener.onProviderDisabled(provider);
			}
		}
	};

	ProviderLocationManager(Context context, YcLocationListener l, String provider, int dataSource) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		ycLocationListener = l;
		this.provider = provider;
		this.dataSource = dataSource;
	}

	@Override
	public void requestLocationUpdates(long minTime, float minDistance) {
		// Passing the main looper makes callbacks arrive on the main thread, whichever thread
		// calls this.
		locationManager.requestLocationUpdates(provider,
				minTime, minDistance, locationListener, Looper.getMainLooper());
	}

	public void destroy() {
		locationManager.removeUpdates(locationListener);
		ycLocationListener = null;
	}
}
