package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galtatix.yidaobus.ui.activity.MainActivity;
import com.galtatix.yidaobus.ui.activity.SettingActivity;
import com.galtatix.yidaobus.ui.activity.SlideActivity;
import com.galtatix.yidaobus.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<SplashActivity> splash;

    @Before
    public void startSplash() {
        // Runs the location service before the splash is built, as every test here needs; giveFix
        // feeds that service.
        AppHost.runLocationService();
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idle();
    }

    @Test
    public void locatedInListedCityOpensGuideThenMainScreen() {
        AppHost.giveFix(30.2590, 120.1300);
        // The guide opens only after the splash's delay, which 5 s of scheduler time covers.
        AppHost.idleFor(5000);
        Activity guide = AppHost.follow();
        assertTrue(guide instanceof SlideActivity);
        // Type 0 is the guide for a listed city; type 1 leads on to settings.
        assertEquals(0, guide.getIntent().getIntExtra("type", -1));
        guide.findViewById(R.id.tv_enter).performClick();
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        assertTrue(AppHost.texts(main).contains("杭州"));
    }

    @Test
    public void leavingDuringTheDelayOpensNothing() {
        AppHost.giveFix(30.2590, 120.1300);
        // Destroying the splash before the delay has passed must also drop the pending start.
        splash.pause().stop().destroy();
        AppHost.idleFor(5000);
        assertNull(AppHost.follow());
    }

    @Test
    public void cityNotInListEndsOnSettings() {
        AppHost.giveFix(29.65, 91.10);
        // No idleFor here: a city outside the list opens the guide without the delay.
        Activity guide = AppHost.follow();
        assertEquals(1, guide.getIntent().getIntExtra("type", -1));
        assertTrue(splash.get().isFinishing());
        guide.findViewById(R.id.tv_enter).performClick();
        assertTrue(AppHost.follow() instanceof SettingActivity);
    }

    @Test
    public void missingFixEndsOnSettingsAfterTheTimeout() throws InterruptedException {
        // the location service's own 10 s timer runs in real time
        Activity guide = null;
        // 150 rounds of 100 ms allow 15 s, past the 10 s timer; if no guide comes, guide stays
        // null and getIntent fails.
        for (int i = 0; i < 150 && guide == null; i++) {
            Thread.sleep(100);
            AppHost.idle();
            guide = AppHost.follow();
        }
        assertEquals(1, guide.getIntent().getIntExtra("type", -1));
    }
}
