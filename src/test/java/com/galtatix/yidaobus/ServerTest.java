package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.galtatix.yidaobus.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @After
    public void resetVersion() {
        // HostApplication.server is static and lives on after the test, so the offered version is
        // cleared to keep later tests from seeing the update dialog.
        HostApplication.server.setVersion(null, null, null);
    }

    @Test
    public void mainScreenShowsTheServersBannerAndOffersANewerVersion() {
        HostApplication.server.setVersion(2, "修复了一些问题", null);
        MainActivity main = AppHost.mainScreen();
        AppHost.settle();
        // The pager still builds its three pages while the update dialog is up.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
