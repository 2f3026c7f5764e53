/*
 * Wraps a Baidu LocationClient. The constructor sets the scan span and registers an inner
 * listener, and start and stop control the client. Each fix received becomes a ZentafenLocation,
 * is stored through LocationAPI.setLastKnownLocation, and is then passed to the single
 * YcLocationListener. The coordinate type reported by Baidu decides which LocationConfig
 * coordinate system is recorded.
 */
package com.zentafen.util.location;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：百度 LocationClient 的定位结果交给一个 YcLocationListener。不给间隔时只定位一次。
 */
public class BaiduLocationManager {

	private LocationClient mLocationClient;
	private YcLocationListener ycLocationListener;

	private BDLocationListener bdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			Location l = new Location("baidu");
			l.setLatitude(location.getLatitude());
			l.setLongitude(location.getLongitude());
			l.setAccuracy(location.getRadius());
			// The time set is when this device received the fix; it is not read from the Baidu
			// result.
			l.setTime(System.currentTimeMillis());
			ZentafenLocation zl = new ZentafenLocation(l,
					LocationConfig.DATA_SOURCE_BAIDU, toCoordinate(location.getCoorType()));
			LocationAPI.setLastKnownLocation(zl);
			if (ycLocationListener != null) {
				ycLocationListener.onLocationChanged(zl);
			}
		}
	};

	public BaiduLocationManager(Context context, YcLocationListener l) {
		this(context, l, 0);
	}

	/**
	 * @param interval 定位间隔（毫秒）
	 */
	public BaiduLocationManager(Context context, YcLocationListener l, int interval) {
		ycLocationListener = l;
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(interval);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(bdLocationListener);
	}

	public void start() {
		mLocationClient.start();
	}

	public void stop() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/** 移除监听（一个管理器只服务一个监听） */
	public void unRegisterYCLocationListener(YcLocationListener l) {
		// Detaches the inner listener from the client and clears the stored listener, so later
		// fixes reach neither the listener nor LocationAPI.
		mLocationClient.unRegisterLocationListener(bdLocationListener);
		ycLocationListener = null;
	}

	/** 百度坐标类型 → LocationConfig 坐标系 */
	private static String toCoordinate(String coorType) {
		if ("bd09ll".equals(coorType)) {
			return LocationConfig.COORDINATE_BAIDU;
		} else if ("gcj02".equals(coorType)) {
			return LocationConfig.COORDINATE_MARS;
		}
		// Any other type, including null, is recorded as the world coordinate system.
		return LocationConfig.COORDINATE_WORLD;
	}
}
