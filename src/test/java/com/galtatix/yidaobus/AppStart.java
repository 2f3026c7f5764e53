package com.galtatix.yidaobus;

import android.app.Activity;

import com.galtatix.yidaobus.ui.activity.SlideActivity;
import com.galtatix.yidaobus.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app on Robolectric as a device would, from SplashActivity on,
 * printing each screen it reaches and saving it under target/screens/. The device's position is
 * -Dstart.location=LAT,LON (default: central Beijing).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The value is "LAT,LON" with no spaces. A malformed value fails in parseDouble.
        String[] at = System.getProperty("start.location", "39.9042,116.4074").split(",");
        System.out.println("server: " + com.galtatix.yidaobus.config.BusConfig.URL_BASE);
        // The location service is registered before the splash screen starts, so the splash
        // screen's bind finds it.
        AppHost.runLocationService();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle();
        show(screen);
        AppHost.giveFix(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        // This advances the main looper by 5 s so the splash screen's delayed steps run.
        AppHost.idleFor(5000);
        // The walk ends when a screen starts no further activity. The guide starts the next screen
        // only through its enter button.
        while ((screen = AppHost.follow()) != null) {
            show(screen);
            if (screen instanceof SlideActivity) {
                // the user reads the guide and taps its enter button
                screen.findViewById(R.id.tv_enter).performClick();
                AppHost.idle();
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        AppHost.settle();
        System.out.println("== " + activity.getClass().getSimpleName() + " "
                + AppHost.texts(activity) + " -> " + AppHost.screenshot(activity, activity.getClass().getSimpleName()));
    }
}
