/*
 * Serializable holder for one station and the buses near it. It stores the station's name, its
 * BusStationItem and its distance as text. The buses are held twice: once as a single string and
 * once as a list of names. Nothing here keeps the two bus fields in step, so callers must set
 * both.
 */
package com.galtatix.yidaobus.model;

import com.amap.api.services.busline.BusStationItem;

import java.io.Serializable;
import java.util.List;

public class NearByBusGroup implements Serializable {
	/**
	 * A fixed id keeps instances serialized before a field change readable after it, as long as
	 * the change stays compatible.
	 */
	private static final long serialVersionUID = -3085825660744613672L;
	private String stationName;
	private BusStationItem busStationItem;
	/**
	 * Stored as text, not as a number, so it cannot be compared numerically without parsing.
	 */
	private String distance;
	private String buses;
	private List<String> busesNames;

	public List<String> getBusesNames() {
		return busesNames;
	}

	public void setBusesNames(List<String> busesNames) {
		this.busesNames = busesNames;
	}

	public BusStationItem getBusStationItem() {
		return busStationItem;
	}

	public void setBusStationItem(BusStationItem busStationItem) {
		this.busStationItem = busStationItem;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBuses() {
		return buses;
	}

	public void setBuses(String buses) {
		this.buses = buses;
	}

}
