/*
 * Holds one GpsStatus listener on the system LocationManager and rebroadcasts each
 * satellite-status event to registered GpsStatusListener objects as a refreshed satellite list.
 * getInstance lazily creates the shared instance, and its constructor attaches the listener. Each
 * callback re-reads the current GpsStatus and passes it to updateGpsStatus, which rebuilds the
 * list and notifies listeners in registration order.
 */
package com.zentafen.util.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GPSStatusManager {
	private static LocationManager locationManager;
	private List<GpsStatusListener> satelliteListeners;
	private List<GpsSatellite> satellites;
	private static GPSStatusManager gpsStatusManager = null;
	private GpsStatus.Listener listener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Passing null makes getGpsStatus allocate a fresh GpsStatus on every callback.
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			updateGpsStatus(event, gpsStatus);
		}
	};

	public GPSStatusManager(Context context) {
		satelliteListeners = new ArrayList<GpsStatusListener>();
		satellites = new ArrayList<GpsSatellite>();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.addGpsStatusListener(listener);
	}

	public static GPSStatusManager getInstance(Context context) {
		if (gpsStatusManager == null)
			gpsStatusManager = new GPSStatusManager(context);
		return gpsStatusManager;
	}


	public void registerGpsSatelliteChange(GpsStatusListener listener) {
		satelliteListeners.add(listener);
	}

	public void unRegisterGpsSatelliteChange(GpsStatusListener listener) {
		// List.remove drops only the first matching entry, so a listener registered twice stays
		// registered once.
		if (satelliteListeners.contains(listener)) {
			satelliteListeners.remove(listener);
		}
	}

	private void updateGpsStatus(int event, GpsStatus status) {
		int i;
		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
		case GpsStatus.GPS_EVENT_STOPPED:

		default:
			break;
		}
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite>iters = status.getSatellites().iterator();
			// The same list instance is cleared and handed to every listener, so its contents
			// change on the next status event.
			satellites.clear();
		    i = 0;
		    while(iters.hasNext() && i <= maxSatellites){
		    	GpsSatellite gpsSastellite = iters.next();
		    	satellites.add(gpsSastellite);
		    	i++;
		    }
			if (satelliteListeners.size() > 0) {
				for (GpsStatusListener satelliteListener : satelliteListeners) {
					satelliteListener.onSatelliteChange(satellites);
				}
			}
		}
	}

}
