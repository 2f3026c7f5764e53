/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusStationItem (高德搜索 SDK, not
 * served by any registry): a bus station and, when found by a station search, the lines through
 * it.
 */
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.AMapData;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusStationItem implements Parcelable {
	private String busStationId;
	private String busStationName;
	private LatLonPoint latLonPoint;
	private List<BusLineItem> busLineItems = new ArrayList<BusLineItem>();

	/** withLines: 带上经过本站的线路(站点搜索); 线路里的站点不带 */
	BusStationItem(AMapData.Station s, boolean withLines) {
		busStationId = s.id;
		busStationName = s.name;
		latLonPoint = new LatLonPoint(s.lat, s.lon);
		if (withLines) {
			for (AMapData.Line l : s.lines) {
				busLineItems.add(new BusLineItem(l));
			}
		}
	}

	public String getBusStationId() {
		return busStationId;
	}

	public String getBusStationName() {
		return busStationName;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public List<BusLineItem> getBusLineItems() {
		return busLineItems;
	}

	@Override
	public String toString() {
		return busStationName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(busStationId);
		dest.writeString(busStationName);
		dest.writeParcelable(latLonPoint, flags);
		dest.writeTypedList(busLineItems);
	}

	private BusStationItem(Parcel in) {
		busStationId = in.readString();
		busStationName = in.readString();
		latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
		in.readTypedList(busLineItems, BusLineItem.CREATOR);
	}

	public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
		@Override
		public BusStationItem createFromParcel(Parcel source) {
			return new BusStationItem(source);
		}

		@Override
		public BusStationItem[] newArray(int size) {
			return new BusStationItem[size];
		}
	};
}
