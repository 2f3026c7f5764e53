/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusStationResult (高德搜索 SDK, not
 * served by any registry): one page of a bus station search.
 */
package com.amap.api.services.busline;

import java.util.List;

public class BusStationResult {
	private BusStationQuery query;
	private int pageCount;
	private List<BusStationItem> busStations;

	BusStationResult(BusStationQuery query, int pageCount, List<BusStationItem> busStations) {
		this.query = query;
		this.pageCount = pageCount;
		this.busStations = busStations;
	}

	public BusStationQuery getQuery() {
		return query;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<BusStationItem> getBusStations() {
		return busStations;
	}
}
