/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusLineItem (高德搜索 SDK, not
 * served by any registry): a bus line (one direction) with its stations in order.
 */
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.AMapData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusLineItem implements Parcelable {
	private String busLineId;
	private String busLineName;
	private String originatingStation;
	private String terminalStation;
	private Date firstBusTime;
	private Date lastBusTime;
	private float basicPrice;
	private float totalPrice;
	private List<BusStationItem> busStations = new ArrayList<BusStationItem>();

	public BusLineItem() {
	}

	/** 由数据文件中的线路生成 */
	protected BusLineItem(AMapData.Line line) {
		busLineId = line.id;
		busLineName = line.name;
		firstBusTime = time(line.first);
		lastBusTime = time(line.last);
		basicPrice = line.basicPrice;
		totalPrice = line.totalPrice;
		for (AMapData.Station s : line.stations) {
			busStations.add(new BusStationItem(s, false));
		}
		if (!line.stations.isEmpty()) {
			originatingStation = line.stations.get(0).name;
			terminalStation = line.stations.get(line.stations.size() - 1).name;
		}
	}

	/** "HHmm" 如 "0530" */
	private static Date time(String hhmm) {
		if (hhmm == null || hhmm.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat("HHmm").parse(hhmm);
		} catch (ParseException e) {
			return null;
		}
	}

	public String getBusLineId() {
		return busLineId;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public String getOriginatingStation() {
		return originatingStation;
	}

	public String getTerminalStation() {
		return terminalStation;
	}

	public Date getFirstBusTime() {
		return firstBusTime;
	}

	public Date getLastBusTime() {
		return lastBusTime;
	}

	public float getBasicPrice() {
		return basicPrice;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public List<BusStationItem> getBusStations() {
		return busStations;
	}

	@Override
	public String toString() {
		return busLineName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(busLineId);
		dest.writeString(busLineName);
		dest.writeString(originatingStation);
		dest.writeString(terminalStation);
		dest.writeLong(firstBusTime == null ? -1 : firstBusTime.getTime());
		dest.writeLong(lastBusTime == null ? -1 : lastBusTime.getTime());
		dest.writeFloat(basicPrice);
		dest.writeFloat(totalPrice);
		dest.writeTypedList(busStations);
	}

	protected BusLineItem(Parcel in) {
		busLineId = in.readString();
		busLineName = in.readString();
		originatingStation = in.readString();
		terminalStation = in.readString();
		long first = in.readLong();
		firstBusTime = first == -1 ? null : new Date(first);
		long last = in.readLong();
		lastBusTime = last == -1 ? null : new Date(last);
		basicPrice = in.readFloat();
		totalPrice = in.readFloat();
		in.readTypedList(busStations, BusStationItem.CREATOR);
	}

	public static final Creator<BusLineItem> CREATOR = new Creator<BusLineItem>() {
		@Override
		public BusLineItem createFromParcel(Parcel source) {
			return new BusLineItem(source);
		}

		@Override
		public BusLineItem[] newArray(int size) {
			return new BusLineItem[size];
		}
	};
}
