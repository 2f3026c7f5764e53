/*
 * ORMLite entity, in table notifyStation, for a station on a bus line. Stored columns are the
 * generated _id, stationName, latlng, buslineId, stationId, createTime and past. distance and
 * mLatLonPoint carry no @DatabaseField, so they live only in memory and come back as 0 and null
 * after a database read. Instances sort by distance, while equals matches them by stationId.
 */
package com.galtatix.yidaobus.model;

import com.amap.api.services.core.LatLonPoint;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "notifyStation")
public class NotifyingStationItem implements
		Comparable<NotifyingStationItem>, Serializable {

	/**
	 * Serializable id, fixed at 1.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "notify_stations";
	public static final String COLUMN_STATION_NAME = "stationName";
	public static final String COLUMN_LATLNG = "latlng";
	public static final String COLUMN_CREATE_TIME = "createTime";
	public static final String COLUMN_IS_PAST = "past";
	public static final String COLUMN_BUSLINE_ID = "buslineId";
	public static final String COLUMN_STATION_ID = "stationId";

	/**
	 * Filled in by the database on insert through generatedId. Leave it 0 on new objects.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	int id;

	@DatabaseField(columnName = COLUMN_STATION_NAME)
	private String stationName;
	/**
	 * Not persisted. It must be set after each load before sorting, or every loaded item compares
	 * as equal at 0.
	 */
	private int distance;
	@DatabaseField(columnName = COLUMN_LATLNG)
	private String latlng;
	@DatabaseField(columnName = COLUMN_BUSLINE_ID)
	private String busLineId;

	@DatabaseField(columnName = COLUMN_STATION_ID)

	private String stationId;
	@DatabaseField(columnName = COLUMN_CREATE_TIME)
	private long createTime;
	@DatabaseField(columnName = COLUMN_IS_PAST)
	private boolean isPast = false;
	/**
	 * Not persisted. Only latlng is stored, and this class does not convert between the two.
	 */
	private LatLonPoint mLatLonPoint;

	

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public LatLonPoint getmLatLonPoint() {
		return mLatLonPoint;
	}

	public void setmLatLonPoint(LatLonPoint mLatLonPoint) {
		this.mLatLonPoint = mLatLonPoint;
	}

	public String getStationName() {
		return stationName;
	}

	

	public long getCreateTime() {
		return createTime;
	}

	public boolean isPast() {
		return isPast;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setPast(boolean isPast) {
		this.isPast = isPast;
	}

	public String getBusLineId() {
		return busLineId;
	}

	public void setBusLineId(String busLineId) {
		this.busLineId = busLineId;
	}

	

	@Override
	public int compareTo(NotifyingStationItem another) {
		// Only distance is compared. Two different stations both at 300 return 0 here, yet equals
		// calls them equal only if their stationIds match.
		if (this == another) {
			return 0;
		}
		if (this.distance < another.getDistance()) {
			return -1;
		} else if (this.distance == another.getDistance()) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Equal when stationIds match; an item without stationId equals only itself. hashCode is not
	 * overridden, so hash collections do not use this.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof NotifyingStationItem) {
			NotifyingStationItem it = (NotifyingStationItem) o;
			if (it.getStationId() != null && it.getStationId().equals(stationId)) {
				return true;
			}
		}
		return false;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

}
