/*
 * Stand-in for AMap search SDK's com.amap.api.services.route.BusStep (高德搜索 SDK, not served by
 * any registry): one step of a bus route, a walk and/or a ride (the last step is the walk to the
 * destination).
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class BusStep implements Parcelable {
	private RouteBusWalkItem walk;
	private RouteBusLineItem busLine;

	BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		this.busLine = busLine;
	}

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(walk, flags);
		dest.writeParcelable(busLine, flags);
	}

	public static final Creator<BusStep> CREATOR = new Creator<BusStep>() {
		@Override
		public BusStep createFromParcel(Parcel source) {
			RouteBusWalkItem walk = source.readParcelable(RouteBusWalkItem.class.getClassLoader());
			RouteBusLineItem busLine = source.readParcelable(RouteBusLineItem.class.getClassLoader());
			return new BusStep(walk, busLine);
		}

		@Override
		public BusStep[] newArray(int size) {
			return new BusStep[size];
		}
	};
}
