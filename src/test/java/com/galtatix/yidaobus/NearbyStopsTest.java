/*
 * Exercises the nearby-stops screens: the one opened from the main screen's where_bus_is_btn and
 * the three screens in VARIANTS. Tests feed fixes through AppHost and read the screen's texts.
 * Each stop group shows a distance, a stop name and its line names, and each child row shows one
 * direction of a line. Place data comes from the amap_data.json asset unless the amap.data
 * property names another file. Tests that set that property or amap.poi.error clear it in finally,
 * and taps, expansion and pulls go through real view events on the list inside the pull-to-refresh
 * wrapper.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;
import com.galtatix.yidaobus.model.NearByBusLineItem;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.galtatix.yidaobus.ui.activity.NearBusActivity;
import com.galtatix.yidaobus.ui.activity.NearBusActivity2;
import com.galtatix.yidaobus.ui.activity.NearBusActivity3;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Nearby stops (NearBusActivity4 from the main screen) and the earlier variants of that screen. */
@RunWith(RobolectricTestRunner.class)
public class NearbyStopsTest {

    @Test
    public void nearbyStopsExpandIntoTheirLinesAndALineOpensItsDetails() throws Exception {
        // Emptying the line history first means the single row counted at the end comes from this
        // tap.
        clearHistory();
        Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
        AppHost.giveFix(39.9000, 116.3850);
        assertEquals(Arrays.asList("附近站点", "约0米", "西河沿", "1路   ", "约427米", "文昌里", "1路   "),
                AppHost.texts(near));

        ExpandableListView list = list(near);
        tapGroup(list, 0);
        // Expanding a stop should load its lines with no dialog left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(list.isGroupExpanded(0));
        // Child 0 and child 1 of stop 0 are the two directions of the same line, so their end
        // stops appear in opposite order.
        View line = row(list, ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals("1路", text(line, R.id.tv_busline_name));
        assertEquals("西河沿 - 东关", text(line, R.id.tv_busline_detail));
        // The wait icon shows here because the stop is within 500 m; the next test expects it
        // hidden beyond that range.
        assertEquals(View.VISIBLE, line.findViewById(R.id.iv_wait_bus).getVisibility());
        assertEquals("东关 - 西河沿",
                text(row(list, ExpandableListView.getPackedPositionForChild(0, 1)), R.id.tv_busline_detail));

        // Tapping a line opens its details with the line id and records one history row for it.
        line.findViewById(R.id.rl_content).performClick();
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof BusLineDetailActivity);
        assertEquals("BL0101", detail.getIntent().getStringExtra("bus_line_id"));
        assertEquals(1, historyRows("BL0101"));
    }

    @Test
    public void withNoStopWithin500mTheNearestFurtherStopIsShownWithoutWaiting() {
        Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
        AppHost.giveFix(39.9000, 116.3730);
        // 西河沿 reads about 0 m at 116.3850, so this fix is 0.012° of longitude west of it. At
        // latitude 39.9° a degree is about 111.32 km × cos 39.9° ≈ 85.4 km, and 0.012° ≈ 1025 m,
        // which matches 约1024米 within rounding.
        assertEquals(Arrays.asList("附近站点", "约1024米", "西河沿", "1路   "), AppHost.texts(near));

        ExpandableListView list = list(near);
        tapGroup(list, 0);
        View line = row(list, ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals(View.GONE, line.findViewById(R.id.iv_wait_bus).getVisibility());
    }

    @Test
    public void pullToRefreshLocatesAgain() {
        Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
        AppHost.giveFix(39.9000, 116.3850);
        // The second fix arrives before any pull, and the list still shows the first fix's stop.
        // Only the pull is expected to locate again and show 东关, served by two lines, at about 0
        // m.
        AppHost.giveFix(39.9000, 116.4150);
        assertEquals("西河沿", AppHost.texts(near).get(2));

        pull(near);
        List<String> texts = AppHost.texts(near);
        assertEquals(Arrays.asList("约0米", "东关", "1路   地铁2号线   "), texts.subList(1, 4));
        assertFalse(texts.contains("西河沿"));
        // The refresh header must be closed once the new results show.
        assertFalse(((PullToRefreshExpandableListView) near.findViewById(R.id.expandablelistview)).isRefreshing());
    }

    @Test
    public void withoutAFixTheErrorShowsAndAPullAfterItLocatesAgain() throws Exception {
        Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
        // the location service gives up after 10 s of its own real-time timer
        Dialog error = null;
        // Polls for up to 150 × 100 ms, which is 15 s. It stops at the first showing dialog that
        // has a title view, which is the error dialog.
        for (int i = 0; i < 150 && error == null; i++) {
            Thread.sleep(100);
            AppHost.idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.tv_dialog_title) != null) {
                error = latest;
            }
        }
        assertEquals("获取公交信息失败", ((TextView) error.findViewById(R.id.tv_dialog_title)).getText().toString());
        // OK closes the error. A fix and a pull after it must fill the list.
        error.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(error.isShowing());

        AppHost.giveFix(39.9000, 116.3850);
        pull(near);
        assertTrue(AppHost.texts(near).contains("西河沿"));
    }

    @Test
    public void aFailedPlaceSearchShowsTheError() {
        // Points the data at a path no test writes, so the network-error dialog is expected and
        // only the header stays in the list.
        System.setProperty("amap.data", "target/no-such-amap-data.json");
        try {
            Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
            AppHost.giveFix(39.9000, 116.3850);
            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            assertEquals("网络异常，请检查您的网络!", text(error.getWindow().getDecorView(), R.id.tv_dialog_message));
            assertEquals(Arrays.asList("附近站点"), AppHost.texts(near));
        } finally {
            System.clearProperty("amap.data");
        }
    }

    @Test
    public void theEarlierVariantsListTheNearbyStops() throws Exception {
        // NearBusActivity and NearBusActivity2 search in AsyncTasks on the one serial executor, so
        // each task's looper must quit for the next one to run
        AppHost.inBeijing();
        AppHost.runLocationService();
        // Each screen is built fresh, given a fix at 39.9000, 116.4000 and settled. 中心广场 is
        // expected first at about 0 m, with 柳荫街 further down.
        for (Class<? extends Activity> cls : VARIANTS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
            AppHost.giveFix(39.9000, 116.4000);
            AppHost.settle();
            List<String> texts = AppHost.texts(controller.get());
            assertEquals(cls.getSimpleName(), Arrays.asList("约0米", "中心广场"), texts.subList(1, 3));
            assertTrue(cls.getSimpleName(), texts.contains("柳荫街"));
            if (cls != NearBusActivity3.class) {
                // For NearBusActivity and NearBusActivity2, the private task field is read by
                // reflection to confirm the search task has FINISHED and freed the serial executor
                // for the next screen.
                Field task = cls.getDeclaredField("task");
                task.setAccessible(true);
                assertEquals(AsyncTask.Status.FINISHED, ((AsyncTask<?, ?, ?>) task.get(controller.get())).getStatus());
            }
            if (cls == NearBusActivity.class) {
                // Only NearBusActivity gets a pull check. The fix is then set back to 116.4000 so
                // the next screen starts from the same place.
                AppHost.giveFix(39.9000, 116.4150);
                pull(controller.get());
                AppHost.settle();
                assertEquals("东关", AppHost.texts(controller.get()).get(2));
                assertFalse(((PullToRefreshExpandableListView) controller.get().findViewById(R.id.expandablelistview)).isRefreshing());
                AppHost.giveFix(39.9000, 116.4000);
            }
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theSearchEndsWithNoStopWithin5kmOrNoNumberedLineAtTheStops() throws Exception {
        // a sightseeing line, no number in its name, with its two stops 1 km north of 北关
        JSONObject data = shippedData();
        // The added line has no number in its name, which the second case in the test name needs.
        data.getJSONArray("lines").put(new JSONObject("{id:BLG01,name:'观光线(甲-乙)',city:'010',stations:["
                + "{id:BSG1,name:'甲',lat:39.922,lon:116.4},{id:BSG2,name:'乙',lat:39.923,lon:116.4}]}"));
        System.setProperty("amap.data", write(data, "target/amap_data_sightseeing.json"));
        try {
            AppHost.inBeijing();
            AppHost.runLocationService();
            for (Class<? extends Activity> cls : VARIANTS) {
                // At 39.9220, 116.4000 the fix sits on stop 甲, whose only line is unnumbered. At
                // 39.9000, 116.3000, 西河沿 is 0.085° × 85.4 km ≈ 7.3 km away, past 5 km. Both cases
                // must end with no dialog showing.
                for (double lat : new double[] {39.9220, 39.9000}) {
                    // given before the screen too, as a new locate starts from the last fix
                    AppHost.giveFix(lat, lat == 39.9000 ? 116.3000 : 116.4000);
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
                    AppHost.giveFix(lat, lat == 39.9000 ? 116.3000 : 116.4000);
                    AppHost.settle();
                    assertFalse(cls.getSimpleName() + lat, ShadowDialog.getLatestDialog().isShowing());
                    if (lat == 39.9000) {
                        // the nearest stop, 西河沿, is 7.3 km away
                        assertEquals(cls.getSimpleName(), Arrays.asList("附近站点"), AppHost.texts(controller.get()));
                    }
                    controller.pause().stop().destroy();
                }
            }
            // The main-screen version gets the same check with the far fix.
            Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
            AppHost.giveFix(39.9000, 116.3000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(Arrays.asList("附近站点"), AppHost.texts(near));
        } finally {
            System.clearProperty("amap.data");
        }
    }

    @Test
    public void aPlaceSearchErrorOtherThanTheNetworksShowsTheError() {
        // With amap.poi.error set, each screen is expected to show the same network message as for
        // a failed search.
        System.setProperty("amap.poi.error", "32");
        try {
            AppHost.inBeijing();
            AppHost.runLocationService();
            for (Class<? extends Activity> cls : VARIANTS) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
                AppHost.giveFix(39.9000, 116.4000);
                Dialog error = ShadowDialog.getLatestDialog();
                assertTrue(cls.getSimpleName(), error.isShowing());
                assertEquals("网络异常，请检查您的网络!", text(error.getWindow().getDecorView(), R.id.tv_dialog_message));
                controller.pause().stop().destroy();
            }
        } finally {
            System.clearProperty("amap.poi.error");
        }
    }

    @Test
    public void aStopWhoseLinesAreNotFoundOpensWithoutThem() throws Exception {
        Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
        // The fix comes first, so the stops are listed from the shipped data. The lines are
        // removed only afterwards, so expanding a stop finds none.
        AppHost.giveFix(39.9000, 116.3850);
        JSONObject data = shippedData();
        data.put("lines", new JSONArray());
        System.setProperty("amap.data", write(data, "target/amap_data_no_lines.json"));
        try {
            ExpandableListView list = list(near);
            tapGroup(list, 0);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(list.isGroupExpanded(0));
        } finally {
            System.clearProperty("amap.data");
        }
    }

    @Test
    public void linesAtTheSameDistanceOrderByStation() {
        // Both items keep their default distance, so only the station name orders them. The result
        // must be non-zero and change sign when the operands are swapped.
        NearByBusLineItem a = new NearByBusLineItem();
        a.setStationName("文昌里");
        NearByBusLineItem b = new NearByBusLineItem();
        b.setStationName("西河沿");
        assertTrue(a.compareTo(b) != 0);
        assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
    }

    private static final List<Class<? extends Activity>> VARIANTS =
            Arrays.asList(NearBusActivity.class, NearBusActivity2.class, NearBusActivity3.class);

    private static JSONObject shippedData() throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        return new JSONObject(new Scanner(AppHost.app().getAssets().open("amap_data.json"), "UTF-8").useDelimiter("\\A").next());
    }

    private static String write(JSONObject data, String path) throws Exception {
        // Returns the path so it can be set directly as the amap.data property.
        Files.write(Paths.get(path), data.toString().getBytes(StandardCharsets.UTF_8));
        return path;
    }

    private static ExpandableListView list(Activity near) {
        // The groups and child rows live in the ExpandableListView inside the pull-to-refresh
        // wrapper.
        return ((PullToRefreshExpandableListView) near.findViewById(R.id.expandablelistview)).getRefreshableView();
    }

    private static View row(ExpandableListView list, long packedPosition) {
        // Idles so rows are laid out first. getChildAt counts only visible rows, so the flat
        // position is shifted by the first visible one; a row out of view gives null.
        AppHost.idle();
        return list.getChildAt(list.getFlatListPosition(packedPosition) - list.getFirstVisiblePosition());
    }

    private static void tapGroup(ExpandableListView list, int group) {
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        // Clicks the group row at its flat position, passing the group index as the id, then idles
        // so the expansion is laid out.
        list.performItemClick(row(list, packed), list.getFlatListPosition(packed), group);
        AppHost.idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list down from its top edge to its bottom and letting go. */
    private static void pull(Activity near) {
        // Idles first so the view has its laid-out height before bottom is computed.
        AppHost.idle();
        View view = near.findViewById(R.id.expandablelistview);
        // Every event shares the down time t, and each move's event time is t plus its y. For a
        // list 500 px high, bottom is 490, moves happen at y = 20, 40, …, 480, and the release
        // comes at 490.
        long t = SystemClock.uptimeMillis();
        int bottom = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= bottom; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom, MotionEvent.ACTION_UP, 100, bottom, 0));
        AppHost.idle();
    }

    private static void clearHistory() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        // Each getHelper is paired with releaseHelper in finally, which keeps OpenHelperManager's
        // use count balanced even when the call throws.
        try {
            helper.clearTable(HistoryViewBusLineItem.class);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private static long historyRows(String busLineId) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            // Counts the history rows whose busLineId column equals the given id.
            return helper.getHistoryBusLineDAO().queryForEq("busLineId", busLineId).size();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
