// Stand-in for Baidu's com.baidu.location.LocationClient (Baidu's location SDK is not served by
// any registry). A device stand-in: its fixes are the device's, taken from Android's
// LocationManager (every enabled provider but "passive"), in the device's WGS84 coordinates. On
// start it reports the newest last known fix, then each new one; with a scan span under 1000 ms it
// reports one fix and stops, as Baidu's single-shot location does.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private LocationManager locationManager;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private LocationListener deviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		Location lastKnown = null;
		long minTime = Math.max(option.getScanSpan(), 1000);
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (lastKnown == null || l.getTime() > lastKnown.getTime())) {
				lastKnown = l;
			}
			locationManager.requestLocationUpdates(provider, minTime, 0, deviceListener, Looper.getMainLooper());
		}
		if (lastKnown != null) {
			final Location fix = lastKnown;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(deviceListener);
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		if (option.getScanSpan() < 1000) {
			stop();
		}
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(),
				location.getAccuracy(), BDLocation.COOR_TYPE_WGS84);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(bdLocation);
		}
	}
}
