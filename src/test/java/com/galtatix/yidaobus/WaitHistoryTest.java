package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.WaittingBusInfo;
import com.galtatix.yidaobus.ui.activity.WaitBusHistoryActivity;
import com.galtatix.yidaobus.utils.TimeUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The waiting history (WaitBusHistoryActivity, from the person screen's footmark button). */
@RunWith(RobolectricTestRunner.class)
public class WaitHistoryTest {

    private static final long TIME = 1700000000000L;

    @Before
    public void noStoredWaits() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            helper.clearTable(WaittingBusInfo.class);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void storedWaitsAreListedAndALongPressDeletesOne() throws Exception {
        store("西河沿", "中心广场");
        Activity history = historyScreen();
        String time = TimeUtil.parseTimeStamp2Str(TIME);
        assertEquals(Arrays.asList("我的等车足迹", "西河沿", time, "中心广场", time), AppHost.texts(history));

        ListView list = (ListView) history.findViewById(R.id.listview);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.rl_item).performLongClick();
        assertEquals(30, shadowOf((Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        PopupWindow delete = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(delete.isShowing());
        assertEquals("删除", ((TextView) delete.getContentView()).getText().toString());
        delete.getContentView().performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("我的等车足迹", "中心广场", time), AppHost.texts(history));
        assertEquals(Arrays.asList("中心广场"), stored());
    }

    @Test
    public void withoutStoredWaitsTheEmptyTextShows() {
        assertEquals(Arrays.asList("我的等车足迹", "留下足迹，点点滴滴都是回忆"), AppHost.texts(historyScreen()));
        assertEquals(Arrays.asList("我的等车足迹", "留下足迹，点点滴滴都是回忆"), AppHost.texts(savedAndRestored()));
    }

    @Test
    public void theListSurvivesTheScreenBeingSavedAndRestored() {
        store("文昌里");
        assertEquals(Arrays.asList("我的等车足迹", "文昌里", TimeUtil.parseTimeStamp2Str(TIME)), AppHost.texts(savedAndRestored()));
    }

    private static Activity savedAndRestored() {
        ActivityController<WaitBusHistoryActivity> controller =
                Robolectric.buildActivity(WaitBusHistoryActivity.class).setup();
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        // the system keeps the saved state as a parcel
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(WaitHistoryTest.class.getClassLoader());
        controller.destroy();

        Activity again = Robolectric.buildActivity(WaitBusHistoryActivity.class).setup(restored).get();
        AppHost.idle();
        return again;
    }

    private static Activity historyScreen() {
        Activity mine = AppHost.tap(AppHost.mainScreen(), R.id.person_btn);
        return AppHost.tap(mine, R.id.my_waiting_footmark_btn);
    }

    /** Waits as the nearby-stops screen stores them: station name and time. */
    private static void store(String... stationNames) {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            for (String stationName : stationNames) {
                WaittingBusInfo wait = new WaittingBusInfo();
                wait.setStationName(stationName);
                wait.setTime(TIME);
                helper.getWaittingBusInfoDAO().create(wait);
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private static List<String> stored() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            List<String> names = new java.util.ArrayList<>();
            for (WaittingBusInfo wait : helper.getWaittingBusInfoDAO().queryForAll()) {
                names.add(wait.getStationName());
            }
            return names;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
