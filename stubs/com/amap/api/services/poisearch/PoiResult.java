/*
 * Stand-in for AMap search SDK's com.amap.api.services.poisearch.PoiResult (高德搜索 SDK, not
 * served by any registry): one page of a place search.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
	private PoiSearch.Query query;
	private int pageCount;
	private ArrayList<PoiItem> pois;

	PoiResult(PoiSearch.Query query, int pageCount, ArrayList<PoiItem> pois) {
		this.query = query;
		this.pageCount = pageCount;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public int getPageCount() {
		return pageCount;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
