package com.galtatix.yidaobus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.service.LocationService;
import com.galtatix.yidaobus.ui.activity.MainActivity;
import com.galtatix.yidaobus.ui.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a device does for the app under Robolectric: runs the services it binds by action, gives
 * location fixes, starts the activities it asks for, and shows a screen as text and PNG.
 */
public class AppHost {
    /**
     * This must match the action the app binds its location service with.
     */
    public static final String LOCATION_ACTION = "com.galtatix.service.location";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the service and answers binds of its action with its binder. */
    public static <T extends Service> T runService(Class<T> cls, String action) {
        // The service is created once. Every bind with this action then receives the same binder
        // from this single onBind call.
        T service = Robolectric.buildService(cls, new Intent(action)).create().get();
        IBinder binder = service.onBind(new Intent(action));
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(action),
                new ComponentName(app(), cls), binder);
        return service;
    }

    public static LocationService runLocationService() {
        return runService(LocationService.class, LOCATION_ACTION);
    }

    /** What the start leaves behind when the device is in Beijing: the city list, current and located city. */
    public static void inBeijing() {
        try {
            // This reads the same city data as the splash screen. IOException is rethrown
            // unchecked so tests need not declare it.
            Map<String, CityEntry> cities = CityEntry.parserJSONObject(SplashActivity.getCitiesStr(app()));
            BusApplication.getApplication().setCityList(cities);
            for (CityEntry city : cities.values()) {
                // If no city is named 北京, the current and location city are left as they were.
                if ("北京".equals(city.getName())) {
                    BusApplication.getApplication().setCurrentCity(city);
                    BusApplication.getApplication().setLocationCity(city);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main screen, as the start reaches it in Beijing with the location service running. */
    public static MainActivity mainScreen() {
        inBeijing();
        runLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Taps the view and starts the activity that the tap asked for. */
    public static Activity tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return follow();
    }

    /** The device's position, reported by both location providers. */
    public static void giveFix(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The network provider reports first, then gps. Each provider is enabled first so the
        // simulated location is delivered. Accuracy is 20 m.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(20);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(location);
        }
        // Idling lets listeners on the main looper receive the fixes before this returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background work (network, image loading) finish and deliver to the main thread: at least
     * 1.5 s, and on until the app's Volley requests are all answered (15 s at most).
     */
    public static void settle() {
        // This waits in 100 ms steps: at least 15 steps (1.5 s) and at most 150 steps (15 s).
        // After 1.5 s it stops as soon as Volley has no request in flight.
        for (int i = 0; i < 150 && (i < 15 || volleyBusy()); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    private static boolean volleyBusy() {
        try {
            RequestQueue queue = VolleyTool.getInstance(app()).getRequestQueue();
            // The private Volley field is read by reflection. If the field is absent, this throws
            // IllegalStateException.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            // This locks the set because Volley's worker threads add and remove entries from it.
            synchronized (requests) {
                return !requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the next activity that the app asked for, or returns null when there is none. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        // Each call consumes one started intent, so repeated calls walk the screens in order.
        // Intents without an explicit component end the walk with null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown on the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not visible are skipped along with all their children. Empty texts are
        // skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Lays the window out at 480x800, draws it and saves it as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The exact 480x800 measure gives every screenshot the same size whatever the emulated
        // display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
