/*
 * Stand-in for AMap 2D map SDK's com.amap.api.maps2d.overlay.BusRouteOverlay (高德 2D 地图 SDK,
 * not served by any registry): puts a bus route on the stand-in map, a marker for the start, one
 * per station ridden (departure, passed and arrival station of each ride) and one for the end.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

import java.util.ArrayList;
import java.util.List;

public class BusRouteOverlay {
	private final AMap mMap;
	private final BusPath mPath;
	private final LatLonPoint mStart;
	private final LatLonPoint mEnd;
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint end) {
		mMap = map;
		mPath = path;
		mStart = start;
		mEnd = end;
	}

	public void addToMap() {
		add(mStart, "起点", null);
		String lastId = null;
		for (BusStep step : mPath.getSteps()) {
			RouteBusLineItem line = step.getBusLine();
			if (line == null) {
				continue;
			}
			List<BusStationItem> stations = new ArrayList<BusStationItem>();
			stations.add(line.getDepartureBusStation());
			stations.addAll(line.getPassStations());
			stations.add(line.getArrivalBusStation());
			for (BusStationItem s : stations) {
				// 换乘站只放一个标记
				if (!s.getBusStationId().equals(lastId)) {
					add(s.getLatLonPoint(), s.getBusStationName(), line.getBusLineName());
				}
				lastId = s.getBusStationId();
			}
		}
		add(mEnd, "终点", null);
	}

	private void add(LatLonPoint p, String title, String snippet) {
		mMarkers.add(mMap.addMarker(new MarkerOptions()
				.position(new LatLng(p.getLatitude(), p.getLongitude())).title(title).snippet(snippet)));
	}

	public void removeFromMap() {
		for (Marker m : mMarkers) {
			m.remove();
		}
		mMarkers.clear();
	}

	/** 替身地图总是显示全部标记的范围, 这里无需再调整 */
	public void zoomToSpan() {
	}
}
