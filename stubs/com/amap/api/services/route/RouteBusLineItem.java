/*
 * Stand-in for AMap search SDK's com.amap.api.services.route.RouteBusLineItem (高德搜索 SDK, not
 * served by any registry): the ride of a bus route step, a line from a departure station to an
 * arrival station.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one bus ride from a data-file leg: the line's stations at the board and alight indexes
 * are the departure and arrival, the stations strictly between them are the pass stations, and the
 * Parcel is written and read in the same order.
 */
public class RouteBusLineItem extends BusLineItem {
	private BusStationItem departureBusStation;
	private BusStationItem arrivalBusStation;
	private List<BusStationItem> passStations = new ArrayList<BusStationItem>();
	private float duration;

	RouteBusLineItem(AMapData.Leg leg) {
		super(leg.line);
		List<BusStationItem> stations = getBusStations();
		departureBusStation = stations.get(leg.board);
		arrivalBusStation = stations.get(leg.alight);
		passStations.addAll(stations.subList(leg.board + 1, leg.alight));
		duration = leg.rideSeconds;
	}

	public BusStationItem getDepartureBusStation() {
		return departureBusStation;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	/** 上车站与下车站之间经过的车站 */
	public List<BusStationItem> getPassStations() {
		return passStations;
	}

	/** 乘坐的站数(上车站到下车站) */
	public int getPassStationNum() {
		return passStations.size() + 1;
	}

	/** 乘车时间(秒) */
	public float getDuration() {
		return duration;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(departureBusStation, flags);
		dest.writeParcelable(arrivalBusStation, flags);
		dest.writeTypedList(passStations);
		dest.writeFloat(duration);
	}

	private RouteBusLineItem(Parcel in) {
		super(in);
		departureBusStation = in.readParcelable(BusStationItem.class.getClassLoader());
		arrivalBusStation = in.readParcelable(BusStationItem.class.getClassLoader());
		in.readTypedList(passStations, BusStationItem.CREATOR);
		duration = in.readFloat();
	}

	public static final Creator<RouteBusLineItem> CREATOR = new Creator<RouteBusLineItem>() {
		@Override
		public RouteBusLineItem createFromParcel(Parcel source) {
			return new RouteBusLineItem(source);
		}

		@Override
		public RouteBusLineItem[] newArray(int size) {
			return new RouteBusLineItem[size];
		}
	};
}
