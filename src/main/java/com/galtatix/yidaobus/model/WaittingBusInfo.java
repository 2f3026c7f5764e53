/*
 * Describes one request to wait for a bus at a station: the line, the station, the target bus, its
 * queue count and position, the request time and a forecast time. ORMLite stores only the station
 * name, the request time and the generated id, in table waittingBusInfo. The full object moves
 * between Android components as a Parcelable, and equality depends only on the bus id and the
 * station id.
 */
package com.galtatix.yidaobus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.busline.BusLineItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName=WaittingBusInfo.TABLE_NAME)
public class WaittingBusInfo implements Parcelable {
	public static final String TABLE_NAME = "waittingBusInfo";
	public static final String COLUMN_WAIT_STATIONNAME = "stationName";
	public static final String COLUMN_WAIT_TIME = "time";
	/**
	 * This is not a database column and not part of equals, so it is lost when a row is read back
	 * from the table but kept through a parcel.
	 */
	private BusLineItem busLineItem;//公交所在的线路
	@DatabaseField(columnName=COLUMN_WAIT_STATIONNAME)
	private String stationName;//等车的站点名称
	private String stationId;//等车的站点id
	private String busName;//拦截车名称
	private String busId;//拦截车id
	private Integer queueNumber;//拦截车数目
	private Integer waitingBusId;//等车的公交车id
	private Double longitude;//拦截车的经度
	private Double latitude;//拦截车纬度
	@DatabaseField(columnName=COLUMN_WAIT_TIME)
	private long time;//发起拦截的请求时间
	private String city;//citycode
	@DatabaseField(columnName="_id",generatedId=true)
	int id;
	/**
	 * -1 means no forecast yet; writeToParcel and createFromParcel carry the value unchanged, so
	 * the default survives a round trip.
	 */
	private long forecastTime = -1;//预测时间，默认 -1
	
	public long getForecastTime() {
		return forecastTime;
	}

	public void setForecastTime(long forecastTime) {
		this.forecastTime = forecastTime;
	}

	public BusLineItem getBusLineItem() {
		return busLineItem;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setBusLineItem(BusLineItem busLineItem) {
		this.busLineItem = busLineItem;
	}

	public String getStationName() {
		return stationName;
	}
	
	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getBusName() {
		return busName;
	}

	public void setBusName(String busName) {
		this.busName = busName;
	}

	public Integer getQueueNumber() {
		return queueNumber;
	}

	public void setQueueNumber(Integer queueNumber) {
		this.queueNumber = queueNumber;
	}

	public Integer getWaitingBusId() {
		return waitingBusId;
	}

	public void setWaitingBusId(Integer waitingBusId) {
		this.waitingBusId = waitingBusId;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so a change on one side must
	 * be made on the other. The Integer and Double fields come back boxed from primitives, so a
	 * null written as 0 returns as 0; id is not parceled and comes back as 0.
	 */
	public static final Creator<WaittingBusInfo> CREATOR = new Creator<WaittingBusInfo>(){

		public WaittingBusInfo createFromParcel(Parcel source) {
			WaittingBusInfo wbi = new WaittingBusInfo();
			// BusLineItem's class loader is passed so that the nested parcelable's class can be
			// found when the parcel is read.
			wbi.busLineItem = source.readParcelable(BusLineItem.class.getClassLoader());
			wbi.stationName = source.readString();
			wbi.stationId = source.readString();
			wbi.busName = source.readString();
			wbi.busId = source.readString();
			wbi.queueNumber = source.readInt();
			wbi.waitingBusId = source.readInt();
			wbi.longitude = source.readDouble();
			wbi.latitude = source.readDouble();
			wbi.time = source.readLong();
			wbi.forecastTime = source.readLong();
			wbi.city = source.readString();
			return wbi;
		}

		public WaittingBusInfo[] newArray(int size) {
			return new WaittingBusInfo[size];
		}
		
	};
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The nested line item is always written with PARCELABLE_WRITE_RETURN_VALUE, whatever flags
	 * the caller passes.
	 */
	public void writeToParcel(android.os.Parcel dest, int flags) {
		// The line item is written first, so it must also be read first.
		dest.writeParcelable(busLineItem, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(stationName);
		dest.writeString(stationId);
		dest.writeString(busName);
		dest.writeString(busId);
		// Rows read back from the table hold only the station name and time, so the missing
		// counts and coordinates go out as 0.
		dest.writeInt(queueNumber == null ? 0 : queueNumber);
		dest.writeInt(waitingBusId == null ? 0 : waitingBusId);
		dest.writeDouble(longitude == null ? 0 : longitude);
		dest.writeDouble(latitude == null ? 0 : latitude);
		dest.writeLong(time);
		dest.writeLong(forecastTime);
		dest.writeString(city);
	};
	
	/**
	 * Uses the same two fields as equals, so equal objects hash alike. With both ids null the
	 * result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((busId == null) ? 0 : busId.hashCode());
		result = prime * result
				+ ((stationId == null) ? 0 : stationId.hashCode());
		return result;
	};

	/**
	 * Two requests for the same bus at the same station are equal even when their times, station
	 * names or lines differ, and two requests with both ids null are also equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WaittingBusInfo other = (WaittingBusInfo) obj;
		if (busId == null) {
			if (other.busId != null)
				return false;
		} else if (!busId.equals(other.busId))
			return false;
		if (stationId == null) {
			if (other.stationId != null)
				return false;
		} else if (!stationId.equals(other.stationId))
			return false;
		return true;
	}
}
