/*
 * Stand-in for AMap location SDK's com.amap.api.location.LocationManagerProxy (高德定位 SDK, not
 * served by any registry). A device stand-in: the fixes come from Android's LocationManager
 * (network provider, and GPS unless setGpsEnable(false)); each fix is handed to the listener as
 * an AMapLocation naming the nearest city of the AMap stand-in's data file (within 100 km of its
 * centre, else no city), its city code, the nearest district and a description
 * "省 市 区 地点" (extras "desc" and "citycode"). Without a fix the listener is never called.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.core.AMapData;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final Context mContext;
	private final LocationManager mLocationManager;
	private boolean mGpsEnable = true;
	private final Map<AMapLocationListener, DeviceListener> mListeners = new HashMap<AMapLocationListener, DeviceListener>();

	private LocationManagerProxy(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		return new LocationManagerProxy(app != null ? app : context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		DeviceListener device = mListeners.get(listener);
		if (device == null) {
			device = new DeviceListener(listener);
			mListeners.put(listener, device);
		}
		Location last = null;
		String[] providers = mGpsEnable ? new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER } : new String[] { LocationManager.NETWORK_PROVIDER };
		for (String p : providers) {
			try {
				mLocationManager.requestLocationUpdates(p, minTime, minDistance, device,
						Looper.getMainLooper());
				Location l = mLocationManager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (IllegalArgumentException e) {
				// 设备没有这个定位源
			} catch (SecurityException e) {
				// 没有定位权限: 没有定位结果
			}
		}
		// 设备已有的最近一次定位先送出
		if (last != null) {
			final DeviceListener d = device;
			final Location l = last;
			AMapData.post(new Runnable() {
				@Override
				public void run() {
					if (d.active) {
						d.onLocationChanged(l);
					}
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		DeviceListener device = mListeners.remove(listener);
		if (device != null) {
			device.active = false;
			mLocationManager.removeUpdates(device);
		}
	}

	public void destory() {
		for (DeviceListener device : mListeners.values()) {
			device.active = false;
			mLocationManager.removeUpdates(device);
		}
		mListeners.clear();
	}

	/** 把设备定位结果转成 AMapLocation */
	AMapLocation toAMapLocation(Location fix) {
		AMapLocation location = new AMapLocation(fix);
		String city = "", cityCode = "", district = "", desc = "";
		AMapData data = AMapData.get(mContext);
		AMapData.City c = data == null ? null : data.nearestCity(fix.getLatitude(), fix.getLongitude());
		if (c != null) {
			city = c.name;
			cityCode = c.citycode;
			district = data.nearestDistrict(c, fix.getLatitude(), fix.getLongitude());
			StringBuilder sb = new StringBuilder(c.province).append(' ').append(city);
			if (district.length() > 0) {
				sb.append(' ').append(district);
			}
			String near = data.nearestName(fix.getLatitude(), fix.getLongitude());
			if (near != null) {
				sb.append(' ').append(near);
			}
			desc = sb.toString();
		}
		location.setAddress(city, cityCode, district);
		Bundle extras = new Bundle();
		extras.putString("desc", desc);
		extras.putString("citycode", cityCode);
		location.setExtras(extras);
		return location;
	}

	private class DeviceListener implements LocationListener {
		final AMapLocationListener listener;
		boolean active = true;

		DeviceListener(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			// 已移除的监听不再收到排队中的定位结果
			if (active) {
				listener.onLocationChanged(toAMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
