/*
 * Stand-in for AMap 2D map SDK's com.amap.api.maps2d.AMap (高德 2D 地图 SDK, not served by any
 * registry; a map renderer): holds the markers that MapView draws and the listeners it calls.
 */
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/**
	 * Never called by this stub's MapView, which always draws a plain title-and-snippet box; the
	 * SDK calls getInfoWindow and, when that returns null, getInfoContents to build a marker's
	 * window.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final Runnable mRedraw;
	OnMapClickListener mMapClickListener;
	OnMarkerClickListener mMarkerClickListener;
	OnInfoWindowClickListener mInfoWindowClickListener;
	InfoWindowAdapter mInfoWindowAdapter;

	AMap(Runnable redraw) {
		mRedraw = redraw;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers, mRedraw);
		mMarkers.add(marker);
		mRedraw.run();
		return marker;
	}

	/** 地图上的全部标记, 按加入的顺序 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public void clear() {
		mMarkers.clear();
		mRedraw.run();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/** 替身地图总是画默认的信息窗(标题和说明), 只记下 adapter */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}
}
