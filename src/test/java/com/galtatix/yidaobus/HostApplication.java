package com.galtatix.yidaobus;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.galtatix.yidaobus.net.VolleyTool;

import busserver.BusServer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The host's part: brings up the stand-in server on a free loopback port and points the app at it
 * (before any app class reads BusConfig), and grants the permissions that the manifest asks for
 * before the app's own Application starts, as a device does at install for this target SDK.
 * The device has an IMEI.
 */
public class HostApplication extends BusApplication {
    /**
     * Public and static so tests can post to it directly through its base URL.
     */
    public static final BusServer server = new BusServer();

    static {
        try {
            // Port 0 takes whatever free port is given. The URL is therefore read only after
            // start.
            server.start(0);
        } catch (IOException e) {
            // A failed start aborts class loading, so every test fails at once instead of running
            // against an unset URL.
            throw new IllegalStateException(e);
        }
        System.setProperty("bus.server", server.getBaseUrl());
    }

    @Override
    public void onCreate() {
        // This runs before super.onCreate, so the app's own start builds its Volley and location
        // singletons fresh.
        newProcess();
        try {
            String[] permissions = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Permissions are granted before super.onCreate, so the app's start already sees them.
            shadowOf(this).grantPermissions(permissions);
            // a phone of the app's era has an IMEI: the app sends it as device_number
            shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Each test starts the app as a new process does: the app's Volley singleton from an earlier
     * test (whose main-thread deliveries were dropped with that test) is stopped and forgotten, and
     * the app's LocationManager singleton lets go of the earlier device's AMap proxy, its timer and
     * the observers of the earlier test's screens, and a new one takes its place.
     */
    private static void newProcess() {
        try {
            Field instance = VolleyTool.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            VolleyTool old = (VolleyTool) instance.get(null);
            if (old != null) {
                // The old queue is stopped so its threads deliver nothing into this test.
                old.getRequestQueue().stop();
                instance.set(null, null);
            }
            Field proxy = LocationManager.class.getDeclaredField("mAMapLocationManager");
            proxy.setAccessible(true);
            // The proxy is cleared before onDestroy, so onDestroy runs without the earlier test's
            // AMap proxy.
            proxy.set(LocationManager.getInstance(), null);
            LocationManager.getInstance().onDestroy();
            Field locator = Class.forName(LocationManager.class.getName() + "$LocationManagerHolder")
                    .getDeclaredField("instance");
            locator.setAccessible(true);
            Constructor<LocationManager> fresh = LocationManager.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            // A new instance from the private constructor goes into the holder's static field, so
            // getInstance returns it from now on.
            locator.set(null, fresh.newInstance());
        } catch (ReflectiveOperationException e) {
            // A renamed field or constructor fails the app start here instead of leaving old
            // singletons in place.
            throw new IllegalStateException(e);
        }
    }
}
