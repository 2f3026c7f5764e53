/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusStationQuery (高德搜索 SDK, not
 * served by any registry): a bus station search by name in a city.
 */
package com.amap.api.services.busline;

public class BusStationQuery {
	private String query;
	private String city;
	private int pageSize = 10;
	private int pageNumber = 0;

	public BusStationQuery(String query, String city) {
		this.query = query;
		this.city = city;
	}

	public String getQueryString() {
		return query;
	}

	public String getCity() {
		return city;
	}

	/** 每页条数, 0 为默认的 10 */
	public void setPageSize(int size) {
		pageSize = size;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** 页码, 从 0 开始 */
	public void setPageNumber(int number) {
		pageNumber = number;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
