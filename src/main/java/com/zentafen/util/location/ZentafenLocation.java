/*
 * A Location copied from another through its copy constructor, plus the source that produced it
 * and the coordinate system of its latitude and longitude. Both are fixed at construction and have
 * no setters.
 */
package com.zentafen.util.location;

import android.location.Location;

/**
 * 定位结果：一个位置及其来源（LocationConfig.DATA_SOURCE_*）和坐标系（LocationConfig.COORDINATE_*）。
 * distanceTo 等沿用 android.location.Location。
 */
public class ZentafenLocation extends Location {

	private int dataSource;
	private String coordinate;

	public ZentafenLocation(Location l, int dataSource, String coordinate) {
		super(l);
		this.dataSource = dataSource;
		this.coordinate = coordinate;
	}

	/** 数据来源 LocationConfig.DATA_SOURCE_GPS / DATA_SOURCE_BAIDU / DATA_SOURCE_NETWORK */
	public int getDataSource() {
		return dataSource;
	}

	/** 坐标系 LocationConfig.COORDINATE_WORLD / COORDINATE_MARS / COORDINATE_BAIDU */
	public String getCoordinate() {
		return coordinate;
	}
}
