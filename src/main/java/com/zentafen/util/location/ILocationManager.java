/*
 * Starts location updates limited by a minimum interval and distance.
 */
package com.zentafen.util.location;

public interface ILocationManager {
	public void requestLocationUpdates(long minTime, float minDistance);
}
