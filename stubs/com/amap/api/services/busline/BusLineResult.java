/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusLineResult (高德搜索 SDK, not
 * served by any registry): one page of a bus line search.
 */
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
	private BusLineQuery query;
	private int pageCount;
	private List<BusLineItem> busLines;

	BusLineResult(BusLineQuery query, int pageCount, List<BusLineItem> busLines) {
		this.query = query;
		this.pageCount = pageCount;
		this.busLines = busLines;
	}

	public BusLineQuery getQuery() {
		return query;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<BusLineItem> getBusLines() {
		return busLines;
	}
}
