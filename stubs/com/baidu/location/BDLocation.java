// Stand-in for Baidu's com.baidu.location.BDLocation (Baidu's location SDK is not served by any
// registry): one fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	/** Datum of the stand-in's fixes: the device's own (WGS84) coordinates. */
	public static final String COOR_TYPE_WGS84 = "wgs84";

	private double latitude;
	private double longitude;
	private float radius;
	private String coorType;

	public BDLocation(double latitude, double longitude, float radius, String coorType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.coorType = coorType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 精度（米） */
	public float getRadius() {
		return radius;
	}

	public String getCoorType() {
		return coorType;
	}
}
