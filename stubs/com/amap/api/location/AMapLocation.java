/*
 * Stand-in for AMap location SDK's com.amap.api.location.AMapLocation (高德定位 SDK, not served by
 * any registry): a device fix with the city, city code, district and description that
 * LocationManagerProxy worked out from the AMap stand-in's data file.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city = "";
	private String cityCode = "";
	private String district = "";

	AMapLocation(Location location) {
		super(location);
	}

	void setAddress(String city, String cityCode, String district) {
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}
}
