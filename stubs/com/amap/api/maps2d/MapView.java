/*
 * Stand-in for AMap 2D map SDK's com.amap.api.maps2d.MapView (高德 2D 地图 SDK, not served by any
 * registry; a map renderer): a plain view that draws the markers of its AMap fitted to the view,
 * joined in the order they were added, with the info windows that are shown, and passes taps to
 * the AMap's marker, info window and map click listeners.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.List;

public class MapView extends View {
	private static final float PADDING = 60;
	private static final float MARKER_RADIUS = 12;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AMap mMap;
	/** 当前投影: 最小经纬度, 每度的像素, 左上偏移 */
	private double mMinLat, mMinLon, mScaleX, mScaleY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty in this stub, as are onResume, onPause, onDestroy and onSaveInstanceState; the SDK's
	 * MapView needs these calls from the activity to create, run and release its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
		}
		return mMap;
	}

	/** 按全部标记的范围算投影(经度按纬度缩短, 两轴同一比例) */
	private void project(List<Marker> markers) {
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (Marker m : markers) {
			LatLng p = m.getPosition();
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLon = Math.min(minLon, p.longitude);
			maxLon = Math.max(maxLon, p.longitude);
		}
		double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
		double spanY = Math.max(maxLat - minLat, 0.001);
		double spanX = Math.max((maxLon - minLon) * cos, 0.001);
		double scale = Math.min((getWidth() - 2 * PADDING) / spanX, (getHeight() - 2 * PADDING) / spanY);
		mMinLat = minLat - ((getHeight() - 2 * PADDING) / scale - (maxLat - minLat)) / 2;
		mMinLon = minLon - ((getWidth() - 2 * PADDING) / scale / cos - (maxLon - minLon)) / 2;
		mScaleY = scale;
		mScaleX = scale * cos;
	}

	private float x(LatLng p) {
		return (float) (PADDING + (p.longitude - mMinLon) * mScaleX);
	}

	private float y(LatLng p) {
		return (float) (getHeight() - PADDING - (p.latitude - mMinLat) * mScaleY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		List<Marker> markers = getMap().getMapScreenMarkers();
		if (markers.isEmpty()) {
			return;
		}
		project(markers);
		mPaint.setStrokeWidth(6);
		mPaint.setColor(Color.rgb(0x3A, 0x7B, 0xD5));
		for (int i = 1; i < markers.size(); i++) {
			LatLng a = markers.get(i - 1).getPosition(), b = markers.get(i).getPosition();
			canvas.drawLine(x(a), y(a), x(b), y(b), mPaint);
		}
		mPaint.setTextSize(22);
		for (int i = 0; i < markers.size(); i++) {
			Marker m = markers.get(i);
			float mx = x(m.getPosition()), my = y(m.getPosition());
			mPaint.setColor(i == 0 ? Color.rgb(0x2E, 0x9E, 0x44)
					: i == markers.size() - 1 ? Color.rgb(0xD3, 0x2F, 0x2F) : Color.rgb(0x1E, 0x4E, 0x9A));
			canvas.drawCircle(mx, my, MARKER_RADIUS, mPaint);
			if (m.getTitle() != null) {
				mPaint.setColor(Color.BLACK);
				canvas.drawText(m.getTitle(), mx + MARKER_RADIUS + 4, my + 8, mPaint);
			}
		}
		for (Marker m : markers) {
			if (m.isInfoWindowShown()) {
				float mx = x(m.getPosition()), my = y(m.getPosition());
				String text = m.getSnippet() == null ? m.getTitle() : m.getTitle() + " " + m.getSnippet();
				float w = mPaint.measureText(text == null ? "" : text) + 24;
				mPaint.setColor(Color.WHITE);
				canvas.drawRect(mx - w / 2, my - 70, mx + w / 2, my - 24, mPaint);
				mPaint.setColor(Color.BLACK);
				canvas.drawText(text == null ? "" : text, mx - w / 2 + 12, my - 38, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		AMap map = getMap();
		List<Marker> markers = map.getMapScreenMarkers();
		float ex = event.getX(), ey = event.getY();
		if (!markers.isEmpty()) {
			project(markers);
			for (Marker m : markers) {
				float mx = x(m.getPosition()), my = y(m.getPosition());
				if (m.isInfoWindowShown() && Math.abs(ex - mx) < 100 && ey > my - 70 && ey < my - 24) {
					if (map.mInfoWindowClickListener != null) {
						map.mInfoWindowClickListener.onInfoWindowClick(m);
					}
					return true;
				}
			}
			for (Marker m : markers) {
				float mx = x(m.getPosition()), my = y(m.getPosition());
				if (Math.abs(ex - mx) <= 3 * MARKER_RADIUS && Math.abs(ey - my) <= 3 * MARKER_RADIUS) {
					if (map.mMarkerClickListener != null) {
						// The listener's return value is ignored here, so no info window opens; in
						// the SDK a listener returning false still lets the map show the marker's
						// info window.
						map.mMarkerClickListener.onMarkerClick(m);
					} else if (m.isInfoWindowShown()) {
						m.hideInfoWindow();
					} else {
						m.showInfoWindow();
					}
					return true;
				}
			}
		}
		if (map.mMapClickListener != null) {
			// With no markers there is no projection, so this stub passes null; the SDK's map
			// always passes the tapped position.
			LatLng p = markers.isEmpty() ? null : new LatLng(mMinLat + (getHeight() - PADDING - ey) / mScaleY,
					mMinLon + (ex - PADDING) / mScaleX);
			map.mMapClickListener.onMapClick(p);
		}
		return true;
	}
}
