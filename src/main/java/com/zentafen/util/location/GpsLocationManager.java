/*
 * ProviderLocationManager bound to the gps provider, with fixes tagged as GPS data. stopListener
 * removes the updates and the listener, whichever listener it is given.
 */
package com.zentafen.util.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * GPS定位：Android 的 gps provider，每个定位结果交给一个 YcLocationListener。
 */
public class GpsLocationManager extends ProviderLocationManager {

	public GpsLocationManager(Context context, YcLocationListener l) {
		super(context, l, LocationManager.GPS_PROVIDER, LocationConfig.DATA_SOURCE_GPS);
	}

	/** 停止定位（一个管理器只服务一个监听） */
	public void stopListener(YcLocationListener l) {
		destroy();
	}
}
