/*
 * Checks LocationAPI under Robolectric by feeding fixes through the shadow LocationManager:
 * one-shot requests by source or over all sources, continuous GPS updates until the listener is
 * removed, and the app's own locator asked twice. A Recorder listener collects fixes and failures
 * so each test can count them after AppHost.idleFor advances the looper clock. The last test
 * sleeps in real time instead, because the locator's timer does not follow the looper clock.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.zentafen.util.location.LocationAPI;
import com.zentafen.util.location.LocationConfig;
import com.zentafen.util.location.YcLocationListener;
import com.zentafen.util.location.ZentafenLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationApiTest {

    @Test
    public void oneShotDeliversTheFixAndNoLaterFail() {
        Recorder recorder = new Recorder();
        // The limit of 5 is in seconds. Running 6000 ms after the fix shows that the delivered fix
        // cancels the timeout, so no failure follows.
        new LocationAPI(AppHost.app()).getCurrentLocation(LocationConfig.LOCATION_TYPE_NETWORK, 5, recorder);
        AppHost.giveFix(39.9000, 116.3850);
        AppHost.idleFor(6000);
        assertEquals(1, recorder.fixes.size());
        // A tolerance of 1e-6 degrees allows for rounding of the stored latitude.
        assertEquals(39.9000, recorder.fixes.get(0).getLatitude(), 1e-6);
        assertEquals(LocationConfig.DATA_SOURCE_NETWORK, recorder.fixes.get(0).getDataSource());
        assertEquals(0, recorder.fails.size());
    }

    @Test
    public void oneShotWithoutFixReportsFailAtTheTimeout() {
        Recorder recorder = new Recorder();
        new LocationAPI(AppHost.app()).getCurrentLocation(LocationConfig.LOCATION_TYPE_GPS, 5, recorder);
        // At 4000 ms nothing has failed yet. After 2000 ms more (6000 ms in all), exactly one
        // failure is expected, reported with the provider string "fail".
        AppHost.idleFor(4000);
        assertEquals(0, recorder.fails.size());
        AppHost.idleFor(2000);
        assertEquals(List.of("fail"), recorder.fails);
        assertEquals(0, recorder.fixes.size());
    }

    @Test
    public void oneShotOverAllSourcesTakesTheDevicesLastFixThroughBaidu() {
        // The fix is given before the request, so the all-sources call is expected to answer from
        // the device's last fix, tagged with the DATA_SOURCE_BAIDU constant.
        AppHost.giveFix(39.9000, 116.4000);
        Recorder recorder = new Recorder();
        new LocationAPI(AppHost.app()).getCurrentLocation(5, recorder);
        AppHost.idleFor(6000);
        assertEquals(1, recorder.fixes.size());
        assertEquals(LocationConfig.DATA_SOURCE_BAIDU, recorder.fixes.get(0).getDataSource());
        assertEquals(0, recorder.fails.size());
    }

    @Test
    public void continuousUpdatesArriveUntilTheListenerIsRemoved() {
        Recorder recorder = new Recorder();
        LocationAPI api = new LocationAPI(AppHost.app());
        api.getChangeCurLocation(LocationConfig.LOCATION_TYPE_GPS, recorder);
        gpsFix(39.9000);
        // The 6 s gap keeps the two GPS fixes apart in time, so the second counts as a new update
        // and sits at index 1.
        AppHost.idleFor(6000);
        gpsFix(39.9100);
        assertEquals(2, recorder.fixes.size());
        assertEquals(39.9100, recorder.fixes.get(1).getLatitude(), 1e-6);

        // After removal, the third fix must not reach the recorder, so the count stays at 2.
        api.removeListener(recorder);
        AppHost.idleFor(6000);
        gpsFix(39.9200);
        assertEquals(2, recorder.fixes.size());
        assertEquals(0, recorder.fails.size());
    }

    @Test
    public void appLocatorAskedAgainWhilePendingStillWaitsItsFullTime() throws InterruptedException {
        List<Object> told = new ArrayList<Object>();
        Observer observer = (o, data) -> told.add(data);
        com.galtatix.yidaobus.LocationManager.getInstance().locate(observer);
        com.galtatix.yidaobus.LocationManager.getInstance().locate(observer);
        // the locator's 10 s timer runs in real time; two timers would end the wait at 5 s
        for (int i = 0; i < 70; i++) {
            // Seventy steps of 100 ms give 7 s of real time. That is past the 5 s but short of 10
            // s, so no notification is expected; idle runs posted main-looper work at each step.
            Thread.sleep(100);
            AppHost.idle();
        }
        assertEquals(0, told.size());
        // Unregisters the observer so the shared singleton cannot notify it during later tests.
        com.galtatix.yidaobus.LocationManager.getInstance().quitLocate(observer);
    }

    /** A GPS fix stamped with the device clock, so that updates spaced in time all pass. */
    private static void gpsFix(double lat) {
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(116.4000);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        // Runs the looper work that the simulated fix posted, so the listener has been called by
        // the time gpsFix returns.
        AppHost.idle();
    }

    /**
     * Keeps each delivered fix and each failure in arrival order and ignores the status and
     * provider callbacks.
     */
    private static class Recorder implements YcLocationListener {
        final List<ZentafenLocation> fixes = new ArrayList<ZentafenLocation>();
        final List<String> fails = new ArrayList<String>();

        @Override
        public void onLocationChanged(ZentafenLocation location) {
            fixes.add(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationFail(String provider) {
            fails.add(provider);
        }
    }
}
