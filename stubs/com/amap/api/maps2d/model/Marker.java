/*
 * Stand-in for AMap 2D map SDK's com.amap.api.maps2d.model.Marker (高德 2D 地图 SDK, not served by
 * any registry): a marker on the stand-in map, with an info window that can be shown or hidden.
 */
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
	private final List<Marker> mMarkers;
	private final Runnable mRedraw;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;

	/** markers: 地图上的标记表, 本标记已加入其中; redraw: 标记变化后重画地图 */
	public Marker(MarkerOptions options, List<Marker> markers, Runnable redraw) {
		mMarkers = markers;
		mRedraw = redraw;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		mRedraw.run();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		mRedraw.run();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		mMarkers.remove(this);
		mRedraw.run();
	}
}
