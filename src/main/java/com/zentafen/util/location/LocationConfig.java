/*
 * Shared constants: source type codes accepted by LocationAPI, coordinate system names,
 * data-source codes, and thresholds for distance accumulation and speed filtering.
 */
package com.zentafen.util.location;

public class LocationConfig {

	/** gps定位 */
	public static final int LOCATION_TYPE_GPS = 20001;
	/** 百度定位 */
	public static final int LOCATION_TYPE_BAIDU = 20002;
	/** 网络定位 */
	public static final int LOCATION_TYPE_NETWORK = 20003;
	/** GPS */
	public static final String COORDINATE_WORLD = "world";
	/** 国测局 */
	public static final String COORDINATE_MARS = "mars";
	/** 百度 */
	public static final String COORDINATE_BAIDU = "baidu";

	/**
	 * Data-source codes sit in the 10000 range, apart from the 20000-range type codes, so the two
	 * sets never share a value.
	 */
	public static final int DATA_SOURCE_GPS = 10001;
	public static final int DATA_SOURCE_BAIDU = 10002;
	public static final int DATA_SOURCE_NETWORK = 10003;

	/** 两次定位对象之间最小的有效距离 */
	public static final float MIN_AVAILABLE_DISTANCE = 10f;

	/** 有效的范围内的匀速在一秒钟所走过的距离 */
	public static final float MIN_SPEED = 5.0f;
	/** 最大的过滤速度 */
	public static final float MAX_SPEED = 60.0f;

	/** 无效的累计的距离值 */
	public static final float INVALID_FILTERED_DISTANCE = 0.0f;
}
