/*
 * Stand-in for AMap 2D map SDK's com.amap.api.maps2d.model.LatLng (高德 2D 地图 SDK, not served by
 * any registry): a position on the map.
 */
package com.amap.api.maps2d.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
