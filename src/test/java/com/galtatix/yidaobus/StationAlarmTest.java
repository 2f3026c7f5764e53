package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.db2.NotifyStationOpen;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.service.BusArrivedService;
import com.galtatix.yidaobus.ui.activity.MainActivity;
import com.galtatix.yidaobus.ui.activity.SplashActivity;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 到站提醒: the station list with its switches, and BusArrivedService's alarm on a fix. */
@RunWith(RobolectricTestRunner.class)
public class StationAlarmTest {
    private ServiceController<BusArrivedService> alarmService;

    @Before
    public void noStations() throws Exception {
        // Each test starts with no stored stations; the helper is released at once so its use
        // count stays balanced.
        OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class).clearTable(BusLineStationItem.class);
        OpenHelperManager.releaseHelper();
    }

    @After
    public void alarmSwitchBackOn() {
        // Only tests that started the service hold a controller to destroy.
        if (alarmService != null) {
            alarmService.destroy();
        }
        // The alarm switch is a stored preference that outlives the test, so it is set back on for
        // the next one.
        ShareprefUtils.getInstance(AppHost.app()).setAlarmClockIsOpen(true);
    }

    @Test
    public void stationSwitchStopsAndStartsTheAlarmService() {
        MainActivity main = AppHost.mainScreen();
        store(station("BS001", "西河沿", 39.9000, 116.3850, true));
        startAlarmService();
        Activity stations = AppHost.tap(AppHost.tap(main, R.id.person_btn), R.id.my_station_clock_alarm_btn);
        assertTrue(AppHost.texts(stations).contains("西河沿"));

        // The first tap turns the station off: the service is stopped and the stored flag cleared.
        statusIcon(stations, 0).performClick();
        AppHost.idle();
        assertEquals(BusArrivedService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(stored().get(0).isNotify());
        // the device ends the stopped service
        alarmService.destroy();
        // Set to null so the After step does not destroy it a second time.
        alarmService = null;

        // The second tap turns it on again and starts the service anew.
        statusIcon(stations, 0).performClick();
        AppHost.idle();
        assertEquals(BusArrivedService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(stored().get(0).isNotify());
    }

    @Test
    public void withTheAlarmSwitchOffTheIconShowsTheNotice() {
        MainActivity main = AppHost.mainScreen();
        store(station("BS001", "西河沿", 39.9000, 116.3850, true));
        ShareprefUtils.getInstance(AppHost.app()).setAlarmClockIsOpen(false);
        Activity stations = AppHost.tap(AppHost.tap(main, R.id.person_btn), R.id.my_station_clock_alarm_btn);

        // With the switch off a tap only shows the notice: the station keeps its flag and no
        // service is stopped.
        statusIcon(stations, 0).performClick();
        AppHost.idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(stations.getString(R.string.notify_close_msg), shadowOf(notice).getMessage().toString());
        assertTrue(stored().get(0).isNotify());
        assertNull(shadowOf(AppHost.app()).getNextStoppedService());
    }

    @Test
    public void longPressDeletesAStationAndTheLastOneStopsTheService() {
        MainActivity main = AppHost.mainScreen();
        store(station("BS004", "中心广场", 39.9000, 116.4000, true));
        Activity stations = AppHost.tap(AppHost.tap(main, R.id.person_btn), R.id.my_station_clock_alarm_btn);

        ((View) statusIcon(stations, 0).getParent()).performLongClick();
        // Clicking the popup's content confirms the delete.
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().performClick();
        AppHost.idle();
        assertTrue(stored().isEmpty());
        assertTrue(AppHost.texts(stations).contains(stations.getString(R.string.lines_no_station)));
        // With the last station gone the service is stopped.
        assertEquals(BusArrivedService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void fixWithin300mOfASwitchedOnStationRaisesTheAlarm() throws Exception {
        AppHost.inBeijing();
        AppHost.runLocationService();
        store(station("BS001", "西河沿", 39.9000, 116.3850, true));
        startAlarmService();
        // no fix within the location service's timeout of 10 s, counted in real time
        Thread.sleep(10500);
        AppHost.idle();

        // 0.001° north and east of the station is about 140 m: roughly 111 m north and 85 m east
        // at this latitude, within the 300 m.
        AppHost.giveFix(39.9010, 116.3860);
        Intent arrived = arrivedBroadcast();
        assertEquals("西河沿", ((BusLineStationItem) arrived.getSerializableExtra(
                BusArrivedService.ARRVING_STATION_ITEM_KEY)).getStageName());
        // Raising the alarm clears the station's flag, so the station rings once.
        assertFalse(stored().get(0).isNotify());
        // The alarm also vibrates.
        assertTrue(shadowOf((Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // the app is not in front: a notification that opens the app
        List<Notification> notifications = shadowOf((NotificationManager) AppHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appInFrontGetsTheDialogInsteadOfTheNotification() {
        AppHost.inBeijing();
        AppHost.runLocationService();
        // A top task of MainActivity makes the app count as in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(AppHost.app(), MainActivity.class);
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Arrays.asList(task));
        store(station("BS001", "西河沿", 39.9000, 116.3850, true));
        startAlarmService();

        // The fix falls right on the station.
        AppHost.giveFix(39.9000, 116.3850);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("'西河沿站' 马上到了,请准备下车!",
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertTrue(shadowOf((NotificationManager) AppHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void noAlarmWhenFartherThan300mOrTheNearestIsOffOrTheSwitchIsOff() {
        AppHost.inBeijing();
        AppHost.runLocationService();
        store(station("BS001", "西河沿", 39.9000, 116.3850, true));
        store(station("BS004", "中心广场", 39.9000, 116.4000, false));
        startAlarmService();

        // about 430 m from 西河沿
        fixFiveSecondsLater(39.9000, 116.3900);
        // at 中心广场, which is switched off
        fixFiveSecondsLater(39.9000, 116.4000);
        // With the switch off, even a fix right on 西河沿 raises nothing.
        ShareprefUtils.getInstance(AppHost.app()).setAlarmClockIsOpen(false);
        fixFiveSecondsLater(39.9000, 116.3850);
        assertNull(arrivedBroadcast());
        // The station keeps its flag, as no alarm went off for it.
        assertTrue(stored().get(0).isNotify());
        // the fixes did arrive: with the switch on again, the next one near 西河沿 raises the alarm
        ShareprefUtils.getInstance(AppHost.app()).setAlarmClockIsOpen(true);
        // 0.0005° north is about 56 m from 西河沿.
        fixFiveSecondsLater(39.9005, 116.3850);
        assertNotNull(arrivedBroadcast());
    }

    @Test
    public void stationsOfOneIdAreOneInAHashSet() {
        // Equal with one hash for one station id: the two differ in their notify flag yet count as
        // one.
        assertEquals(1, new HashSet<BusLineStationItem>(Arrays.asList(station("BS001", "西河沿", 39.9, 116.385, true),
                station("BS001", "西河沿", 39.9, 116.385, false))).size());
    }

    private static BusLineStationItem station(String id, String name, double lat, double lng, boolean on) {
        BusLineStationItem station = new BusLineStationItem();
        station.setStationId(id);
        station.setStageName(name);
        station.setLat(lat);
        station.setLng(lng);
        // All test stations are on one line.
        station.setBusLineId("BL0101");
        station.setNotify(on);
        return station;
    }

    /** Stores the station as the line details screen does when its alarm is switched on. */
    private static void store(BusLineStationItem station) {
        NotifyStationOpen.getInstance(AppHost.app()).addNotifyItem(station);
    }

    private static List<BusLineStationItem> stored() {
        return NotifyStationOpen.getInstance(AppHost.app()).getAllNotifyStations();
    }

    private void startAlarmService() {
        // Start id 1 with no flags; the start is then cleared so getNextStartedService sees only
        // starts caused by later taps.
        alarmService = Robolectric.buildService(BusArrivedService.class).create().startCommand(0, 1);
        AppHost.idle();
        shadowOf(AppHost.app()).clearStartedServices();
    }

    private static Intent arrivedBroadcast() {
        // The first broadcast with the arrival action, or null if none was sent.
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (BusArrivedService.BUS_ARRIVED_ACTION.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * A fix 5 s after the last one, as AppHost.giveFix gives it but with its time since boot set:
     * the location service asks for a fix each 5 s at most, and later fixes without that time
     * would all count as too early.
     */
    private static void fixFiveSecondsLater(double lat, double lon) {
        AppHost.idleFor(5000);
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so it reaches the service whichever provider it listens
        // to.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(20);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
        AppHost.idle();
    }

    private static View statusIcon(Activity stations, int row) {
        ListView list = (ListView) stations.findViewById(android.R.id.list);
        // getChildAt counts visible rows only; fine for the first row of a short list.
        return list.getChildAt(row).findViewById(R.id.status_imgview);
    }
}
