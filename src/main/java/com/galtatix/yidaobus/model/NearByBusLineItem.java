/*
 * Parcelable record of one bus line near a station: the AMap BusLineItem, its id, the bus name,
 * the station name and an integer distance. Instances sort by distance, then by station name. The
 * writeToParcel/CREATOR pair carries all five fields across Android process or component
 * boundaries.
 */
package com.galtatix.yidaobus.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusLineItem;

@SuppressLint("ParcelCreator")
public class NearByBusLineItem implements Parcelable,
		Comparable<NearByBusLineItem> {

	private BusLineItem item;
	private String busLineId;
	private String busName;
	private String stationName;
	/**
	 * Integer distance used as the primary sort key in compareTo.
	 */
	private int distance;

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public BusLineItem getItem() {
		return item;
	}

	public void setItem(BusLineItem item) {
		this.item = item;
	}

	public String getBusName() {
		return busName;
	}

	public void setBusName(String busName) {
		this.busName = busName;
	}

	public String getBusLineId() {
		return busLineId;
	}

	public void setBusLineId(String busLineId) {
		this.busLineId = busLineId;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: distance, stationName, busName,
	 * item, busLineId. Changing one side without the other will mix up the values.
	 */
	public static final Parcelable.Creator<NearByBusLineItem> CREATOR = new Creator<NearByBusLineItem>() {

		@Override
		public NearByBusLineItem createFromParcel(Parcel source) {
			NearByBusLineItem item = new NearByBusLineItem();
			item.distance = source.readInt();
			item.stationName = source.readString();
			item.busName = source.readString();
			// Passes BusLineItem's class loader so the nested Parcelable can be rebuilt.
			item.item = source.readParcelable(BusLineItem.class
					.getClassLoader());
			item.busLineId = source.readString();
			return item;
		}

		@Override
		public NearByBusLineItem[] newArray(int size) {
			return new NearByBusLineItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(distance);
		dest.writeString(stationName);
		dest.writeString(busName);
		// The line item is written as a nested Parcelable, which includes its class name, so
		// readParcelable can rebuild it.
		dest.writeParcelable(item, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(busLineId);
	}

	/**
	 * Nearer items first; at equal distance, by station name. stationName must be non-null.
	 */
	@Override
	public int compareTo(NearByBusLineItem another) {
		// Example: distance 120 against 300 gives -1, and 300 against 120 gives 1. At 120 against
		// 120, station "A" against "B" returns a negative value from String.compareTo.
		if (this.distance <= another.distance) {
			if (this.distance == another.distance) {
				return this.stationName.compareTo(another.stationName);
			}
			return -1;
		} else {
			return 1;
		}
	}
}
