package com.zentafen.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * GPS定位：Android 的 gps provider，每个定位结果交给一个 YcLocationListener。
 */
public class GpsLocationManager implements ILocationManager {

	private LocationManager locationManager;
	private YcLocationListener ycLocationListener;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			ZentafenLocation l = new ZentafenLocation(location,
					LocationConfig.DATA_SOURCE_GPS, LocationConfig.COORDINATE_WORLD);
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

	public GpsLocationManager(Context context, YcLocationListener l) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		ycLocationListener = l;
	}

	@Override
	public void requestLocationUpdates(long minTime, float minDistance) {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTime, minDistance, locationListener, Looper.getMainLooper());
	}

	/** 停止定位（一个管理器只服务一个监听） */
	public void stopListener(YcLocationListener l) {
		locationManager.removeUpdates(locationListener);
		ycLocationListener = null;
	}

	public void destroy() {
		locationManager.removeUpdates(locationListener);
		ycLocationListener = null;
	}
}
