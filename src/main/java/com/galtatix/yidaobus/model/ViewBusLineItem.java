/*
 * Caches one bus line from the AMap search service as an ORMLite row in the table buslineitem.
 * setBusLineItem copies the id, the name, both terminal stations and the caller's city from a
 * BusLineItem into this class's own annotated fields. It also turns the first and last bus times
 * into strings through TimeUtil, and the getters then read those fields. Because busLineId is a
 * unique column, the table holds at most one row per line id.
 */
package com.galtatix.yidaobus.model;

import android.text.TextUtils;

import com.amap.api.services.busline.BusLineItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galtatix.yidaobus.utils.TimeUtil;

import java.util.Date;

/**
 * 缓存查询公交线路
 */
@DatabaseTable(tableName = ViewBusLineItem.TABLE_NAME)
public class ViewBusLineItem extends BusLineItem {
	/** 缓存的公交线路表名 */
	public static final String TABLE_NAME = "buslineitem";

	public static final String COLUMN_START_TIME = "startTime";
	public static final String COLUMN_END_TIME = "endTime";
	public static final String COLUMN_BUS_BUSLINENAME = "busLineName";
	public static final String COLUMN_BUS_ORIGINATINGSTATION = "originatingStation";
	public static final String COLUMN_BUS_TERMINALSTATION = "terminalStation";
	public static final String COLUMN_BUS_BUSLINEID = "busLineId";
	public static final String COLUMN_BUS_CITY = "city";

	/**
	 * ORMLite uses this package-private no-argument constructor to create the row objects it fills
	 * from the table.
	 */
	ViewBusLineItem() {
	}

	public ViewBusLineItem(BusLineItem busLineItem, String city) {
		setBusLineItem(busLineItem, city);
	}

	/**
	 * A null busLineItem changes nothing. The start and end times are overwritten only when the
	 * source time is present and formats to a non-empty string; otherwise the earlier value stays,
	 * which is null on a new object.
	 */
	public void setBusLineItem(BusLineItem busLineItem, String city) {
		if(null != busLineItem) {
			busLineId = busLineItem.getBusLineId();
			busLineName = busLineItem.getBusLineName();
			originatingStation = busLineItem.getOriginatingStation();
			terminalStation = busLineItem.getTerminalStation();
			this.city = city;
			Date startData = busLineItem.getFirstBusTime();
			Date endData = busLineItem.getLastBusTime();

			if(startData != null) {
				String startTimeStr = TimeUtil.parseTime(startData);
				if(!TextUtils.isEmpty(startTimeStr)) {
					startTime = startTimeStr;
				}
			}

			if(endData != null) {
				String endTimeStr = TimeUtil.parseTime(endData);
				if(!TextUtils.isEmpty(endTimeStr)) {
					endTime = endTimeStr;
				}
			}
		}
	}

	/** 公交线路编号 */
	@DatabaseField(columnName = COLUMN_BUS_BUSLINEID, index = true, unique=true)
	String busLineId;

	/** 公交线路名称 */
	@DatabaseField(columnName = COLUMN_BUS_BUSLINENAME)
	String busLineName;

	/** 首发站名称 */
	@DatabaseField(columnName = COLUMN_BUS_ORIGINATINGSTATION)
	String originatingStation;

	/** 末班站名称 */
	@DatabaseField(columnName = COLUMN_BUS_TERMINALSTATION)
	String terminalStation;

	/** 城市 */
	@DatabaseField(columnName = COLUMN_BUS_CITY)
	String city;

	/** 首发车时间 */
	@DatabaseField(columnName = COLUMN_START_TIME)
	String startTime;

	/** 末班车时间 */
	@DatabaseField(columnName = COLUMN_END_TIME)
	String endTime;

	/**
	 * ORMLite fills this with the generated key on insert; it has no getter and is left out of
	 * toString.
	 */
	@DatabaseField(columnName = "_id",generatedId = true)
	int id;
	/**
	 * These getters have the same signatures as the BusLineItem getters called above, so they
	 * override them and return the cached fields even when called through a BusLineItem reference.
	 */
	public String getBusLineId() {
		return busLineId;
	}

	public void setBusLineId(String busLineId) {
		this.busLineId = busLineId;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public void setBusLineName(String busLineName) {
		this.busLineName = busLineName;
	}

	public String getOriginatingStation() {
		return originatingStation;
	}

	public void setOriginatingStation(String originatingStation) {
		this.originatingStation = originatingStation;
	}

	public String getTerminalStation() {
		return terminalStation;
	}

	public void setTerminalStation(String terminalStation) {
		this.terminalStation = terminalStation;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "ViewBusLineItem [busLineId=" + busLineId + ", busLineName=" + busLineName + ", originatingStation=" + originatingStation + ", terminalStation=" + terminalStation + ", city=" + city + ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}
}
