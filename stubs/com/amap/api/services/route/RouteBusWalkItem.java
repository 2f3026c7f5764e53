/*
 * Stand-in for AMap search SDK's com.amap.api.services.route.RouteBusWalkItem (高德搜索 SDK, not
 * served by any registry): the walk of a bus route step.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteBusWalkItem implements Parcelable {
	private float distance;

	RouteBusWalkItem(float distance) {
		this.distance = distance;
	}

	/** 步行距离(米) */
	public float getDistance() {
		return distance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(distance);
	}

	public static final Creator<RouteBusWalkItem> CREATOR = new Creator<RouteBusWalkItem>() {
		@Override
		public RouteBusWalkItem createFromParcel(Parcel source) {
			return new RouteBusWalkItem(source.readFloat());
		}

		@Override
		public RouteBusWalkItem[] newArray(int size) {
			return new RouteBusWalkItem[size];
		}
	};
}
