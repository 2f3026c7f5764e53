/*
 * Stand-in for AMap search SDK's com.amap.api.services.core.PoiItem (高德搜索 SDK, not served by
 * any registry): a place or bus station found by a search.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only id, point, title, snippet, city code and distance, far fewer fields than the SDK's
 * PoiItem, which also carries telephone, address and area details.
 */
public class PoiItem implements Parcelable {
	private String poiId;
	private LatLonPoint point;
	private String title;
	private String snippet;
	String cityCode = "";
	/** 到搜索中心的距离(米), 不是范围搜索时为 -1 */
	int distance = -1;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.poiId = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityCode() {
		return cityCode;
	}

	public int getDistance() {
		return distance;
	}

	@Override
	public String toString() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiId);
		dest.writeParcelable(point, flags);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(cityCode);
		dest.writeInt(distance);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel source) {
			String id = source.readString();
			LatLonPoint point = source.readParcelable(LatLonPoint.class.getClassLoader());
			PoiItem item = new PoiItem(id, point, source.readString(), source.readString());
			item.cityCode = source.readString();
			item.distance = source.readInt();
			return item;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
