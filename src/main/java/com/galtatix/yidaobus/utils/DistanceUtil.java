/*
 * Estimates distances and travel times from coordinates. getDistance uses Android's
 * Location.distanceTo, getRealDistance applies the spherical law of cosines on a 6371 km radius,
 * and returnTime maps a distance to a whole-number time estimate.
 */
package com.galtatix.yidaobus.utils;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;

public class DistanceUtil {
    private static final String TAG = DistanceUtil.class.getSimpleName();
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        Location locationA = new Location("gps");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lon1);
        Location locationB = new Location("gps");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lon2);
        // distanceTo returns metres as a float, which is widened to double.
        double distance = locationA.distanceTo(locationB);
        Logger.d(TAG, "distance : " + distance);
        return distance;
    }

    /**
     * Example: 5 gives 8 + 5 × 2.4 × 1.5 = 26; 40 gives 60 + 40 × 0.75 × 1.0 = 90; a fractional
     * result is truncated by the long cast.
     */
    public static long returnTime(double distance) {

        float fKm = distance <= 30 ? 2.4f : 0.75f;

        int nMinuteBaseValue = distance <= 30 ? 8 : 60;

        float fBaseValue = 1.0f;

        if (distance < 3) {
            fBaseValue = 2;
        } else if (distance < 6) {
            fBaseValue = 1.5f;
        } else if (distance < 10) {
            fBaseValue = 1.3f;
        } else if (distance < 15) {
            fBaseValue = 1.2f;
        } else if (distance < 30) {
            fBaseValue = 1.1f;
        }

        long time = (long) (nMinuteBaseValue + distance * fKm * fBaseValue);
        Logger.d(TAG, "time : " + time);

        return time;
    }

    /**
     * Converts degrees to radians and returns kilometres × 1000 as int metres; rounding can push
     * the acos argument past 1 for identical points, and the NaN it gives casts to 0.
     */
    public static int getRealDistance(LatLng start , LatLng end) {
        double startLat = start.latitude * (Math.PI / 180.0);
        double endLat = end.latitude * (Math.PI / 180.0);
        double startLng = start.longitude * (Math.PI / 180.0);
        double endLng = end.longitude * (Math.PI / 180.0);
        double R = 6371; // 地球半径
        double d = R * Math.acos(Math.sin(startLat) * Math.sin(endLat) + Math.cos(startLat) * Math.cos(endLat) * Math.cos(endLng - startLng));

        return (int) (d * 1000);
    }
}
