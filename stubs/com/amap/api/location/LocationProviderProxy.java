/*
 * Stand-in for AMap location SDK's com.amap.api.location.LocationProviderProxy (高德定位 SDK, not
 * served by any registry): the provider names.
 */
package com.amap.api.location;

public class LocationProviderProxy {
	/** 高德网络定位: 本替身监听设备的网络定位和 GPS */
	public static final String AMapNetwork = "lbs";
}
