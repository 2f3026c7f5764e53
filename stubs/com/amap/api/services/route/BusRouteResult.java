/*
 * Stand-in for AMap search SDK's com.amap.api.services.route.BusRouteResult (高德搜索 SDK, not
 * served by any registry): the bus route plans, in the order the query's mode asks.
 */
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult {
	private List<BusPath> paths;

	BusRouteResult(List<BusPath> paths) {
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}
}
