/*
 * Stand-in for AMap search SDK's com.amap.api.services.poisearch.PoiItemDetail (高德搜索 SDK, not
 * served by any registry): the type of the detail-search callback, which the app never starts.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
	public PoiItemDetail(String id, LatLonPoint point, String title, String snippet) {
		super(id, point, title, snippet);
	}
}
