/*
 * Mutable record of one bus position reported by the server, filled field by field through
 * setters. Callers can read back only the station name, latitude and longitude. The coordinates
 * default to 0.0 until they are set, so a position that was never filled reads as 0,0.
 */
package com.galtatix.yidaobus.model;

/**
 * 服务器报告的一辆公交的位置：线路、所在站点、经纬度和上报时间
 */
public class ArrivingBus {

	private String busId;
	private String busName;
	private String stationName;
	private String stationId;
	private double latitude;
	private double longitude;
	private long time;

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public void setBusName(String busName) {
		this.busName = busName;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
