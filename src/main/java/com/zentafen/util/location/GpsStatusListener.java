package com.zentafen.util.location;

import android.location.GpsSatellite;

import java.util.List;

/**
 * gps状态监听
 * */
public interface GpsStatusListener {

	/**
	 * gps卫星数目的变化
	 * */
	public void onSatelliteChange(List<GpsSatellite> satellites);
}
