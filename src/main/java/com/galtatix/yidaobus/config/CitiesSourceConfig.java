/*
 * Holds one shared map of CityEntry values by string key; it is null until setCityList is called,
 * and getCityList returns that same map rather than a copy.
 */
package com.galtatix.yidaobus.config;

import com.galtatix.yidaobus.selectcity.CityEntry;

import java.util.Map;

public class CitiesSourceConfig {
	public static final String TAG = CitiesSourceConfig.class.getSimpleName();
	private static Map<String,CityEntry> cityList;

	public static void setCityList(Map<String,CityEntry> cityList) {
		CitiesSourceConfig.cityList = cityList;
	}
	
	public static Map<String,CityEntry> getCityList() {
		return cityList;
	}
}
