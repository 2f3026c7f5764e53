/*
 * Robolectric tests of the line details screen, BusLineDetailActivity, opened for a line id the
 * way a line list opens it, with AppHost giving location fixes. They check the header texts, the
 * station rows with distance, the position mark and a waiting count compared with the server's own
 * count over HTTP. They also cover the favourite button and its round trip through
 * CollectActivity, and the per-station alarm clock stored through NotifyStationOpen together with
 * BusArrivedService. Stored lines, stations and the shared NotifyStationOpen instance are reset
 * before each test; the alarm switch and map data property are reset after. Rows are reached by
 * selecting them and laying the window out at 480×800.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapData;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.db2.NotifyStationOpen;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.model.ViewBusLineItem;
import com.galtatix.yidaobus.service.BusArrivedService;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.galtatix.yidaobus.ui.activity.CollectActivity;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Line details (BusLineDetailActivity): the line, the nearest station, waiting riders, favourite and alarms. */
@RunWith(RobolectricTestRunner.class)
public class LineDetailTest {

    /**
     * Runs before each test so favourites and alarm stations from one test do not show up in the
     * next.
     */
    @Before
    public void nothingStored() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        helper.clearTable(ViewBusLineItem.class);
        helper.clearTable(BusLineStationItem.class);
        // Every getHelper here is paired with releaseHelper, since OpenHelperManager counts its
        // users.
        OpenHelperManager.releaseHelper();
        // a screen left by an earlier test keeps the shared instance on that test's application
        NotifyStationOpen.getInstance(AppHost.app()).release();
    }

    @After
    public void alarmSwitchOnAndShippedData() {
        // Switches the alarm setting back on, because withTheAlarmSwitchOffTheNoticeComesFirst
        // turns it off.
        ShareprefUtils.getInstance(AppHost.app()).setAlarmClockIsOpen(true);
        // Drops the unreadable data path that unreadableMapDataToastsTheNetworkError sets.
        System.clearProperty(AMapData.PROPERTY);
    }

    @Test
    public void detailsShowTheLineTheNearestStationAndWaitingRiders() throws Exception {
        // Two other devices start waiting at BS002 before the screen opens, so the server's count
        // there is at least 2.
        waitAt("BL0101", "BS002", "line-detail-1");
        waitAt("BL0101", "BS002", "line-detail-2");
        Activity details = details("BL0101");
        // The fix comes after the screen is built; AppHost.settle then lets the distances and mark
        // update.
        AppHost.giveFix(39.9001, 116.4001);
        AppHost.settle();
        List<String> texts = AppHost.texts(details);
        assertTrue(texts.containsAll(Arrays.asList("1路", "西河沿 >>> 东关",
                "首车 : 05:00 - 末车 : 23:00", "全程票价 : 2元")));
        assertEquals(7, rowCount(details));
        assertEquals(Arrays.asList("中心广场"), marked(details));
        // Row 3's distance for this fix reads 14米.
        assertEquals("14米", text(row(details, 3), R.id.txt_distance));
        // The expected text uses the server's own count, read after the screen loaded; the next
        // line only requires the two riders added above.
        assertEquals(waiting("BL0101", "BS002") + "人在等", text(row(details, 1), R.id.txt_waiting_persons));
        assertTrue(waiting("BL0101", "BS002") >= 2);
    }

    @Test
    public void unreadableMapDataToastsTheNetworkError() {
        // A data path that cannot be read makes the line load fail.
        System.setProperty(AMapData.PROPERTY, "/nonexistent/amap_data.json");
        Activity details = details("BL0101");
        assertEquals(AppHost.app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, stations(details).getCount());
        // an arrival from the running service finds no rows to switch off
        BusLineStationItem arrived = new BusLineStationItem();
        arrived.setStationId("BS003");
        details.sendBroadcast(new Intent(BusArrivedService.BUS_ARRIVED_ACTION)
                .putExtra(BusArrivedService.ARRVING_STATION_ITEM_KEY, arrived));
        AppHost.idle();
        assertFalse(details.isFinishing());
    }

    @Test
    public void pullToRefreshMarksOnlyTheNewNearestStation() {
        Activity details = details("BL0101");
        // The second fix, further west, replaces the first before the pull.
        AppHost.giveFix(39.9001, 116.4001);
        AppHost.giveFix(39.9001, 116.3851);
        // After the pull only 西河沿 carries the mark; the station marked for the first fix has lost
        // it.
        pull((ListView) details.findViewById(R.id.listview_bus_stages));
        AppHost.idle();
        assertEquals("站点刷新成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("西河沿"), marked(details));
    }

    @Test
    public void saveButtonStoresTheLineForTheFavouritesList() {
        Activity details = details("BL0501");
        details.findViewById(R.id.imgview_save).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // The favourites list is reached as a user reaches it: main screen, person button,
        // favourites button. The intent started there is then built with a controller, so the test
        // can pause and resume it later.
        Activity mine = AppHost.tap(AppHost.mainScreen(), R.id.person_btn);
        mine.findViewById(R.id.my_favorite_btn).performClick();
        ActivityController<CollectActivity> collect = Robolectric.buildActivity(CollectActivity.class,
                shadowOf(AppHost.app()).getNextStartedActivity()).setup();
        // The list sits in the left fragment; layout creates its children, and the first line row
        // comes right after the headers.
        ListView list = (ListView) collect.get().getLeftFragment().getView().findViewById(R.id.listview);
        layout(list);
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("5路(南苑路-北关)", text(row, R.id.tv_busline_name));
        assertEquals("05:30-22:30", text(row, R.id.tv_time));
        row.performLongClick();
        // The long press opens a popup whose content view is the delete action.
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().performClick();
        AppHost.idle();
        assertTrue(AppHost.texts(collect.get()).contains("没有发现收藏的线路"));

        // saved again, its row opens the line with the button on; unsaved there, it is gone on return
        details("BL0501").findViewById(R.id.imgview_save).performClick();
        collect.pause().resume();
        AppHost.idle();
        layout(list);
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        // The list is paused while the details screen it opens is in front, as it would be on a
        // device.
        collect.pause();
        // AppHost.follow gives the details screen the row opened, for the saved line.
        details = AppHost.follow();
        assertEquals("BL0501", details.getIntent().getStringExtra("bus_line_id"));
        ImageView save = (ImageView) details.findViewById(R.id.imgview_save);
        // icon_collect is the saved state, so unsaving from here must toast 取消收藏.
        assertEquals(R.drawable.icon_collect, shadowOf(save.getDrawable()).getCreatedFromResId());
        save.performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        // Resuming reloads the list, which is now empty of line rows.
        collect.resume();
        AppHost.idle();
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(AppHost.texts(collect.get()).contains("没有发现收藏的线路"));
    }

    @Test
    public void aFavouriteWithoutTimesOrCityShowsNoneOfAnotherLine() throws Exception {
        details("BL0501").findViewById(R.id.imgview_save).performClick();
        // Built with null arguments, the line has no times and no city.
        ViewBusLineItem bare = new ViewBusLineItem(null, null);
        bare.setBusLineId("BLX");
        bare.setBusLineName("X路");
        OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class).getBusLineDAO().create(bare);
        OpenHelperManager.releaseHelper();
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = (ListView) collect.getLeftFragment().getView().findViewById(R.id.listview);
        Adapter lines = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Row 1 is rendered into row 0's view as its convertView. The texts from BL0501 in that
        // view must be replaced with empty strings, not left in place.
        View row = lines.getView(1, lines.getView(0, null, list), list);
        assertEquals("X路", text(row, R.id.tv_busline_name));
        assertEquals("", text(row, R.id.tv_time));
        assertEquals("", text(row, R.id.tv_city));
    }

    @Test
    public void alarmToggleStoresTheStationAndStartsTheArrivalService() {
        Activity details = details("BL0101");
        // Row 2 is station BS003, as the stored alarms show.
        clock(details, 2).performClick();
        assertEquals(Arrays.asList("BS003"), alarms("BL0101"));
        // started consumes the started-service queue, so each call sees only services started
        // since the last one.
        assertTrue(started(BusArrivedService.class));
        assertTrue(alarmOn(details, 2));

        // A second click on the same clock cancels the alarm and clears the stored flag.
        clock(details, 2).performClick();
        assertEquals(AppHost.app().getString(R.string.alarm_notify_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), alarms("BL0101"));
        assertFalse(alarmOn(details, 2));
    }

    @Test
    public void withTheAlarmSwitchOffTheNoticeComesFirst() {
        ShareprefUtils.getInstance(AppHost.app()).setAlarmClockIsOpen(false);
        Activity details = details("BL0101");
        clock(details, 2).performClick();
        // With the switch off, a click shows the notice first and stores nothing until its
        // positive button is pressed.
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(AppHost.app().getString(R.string.open_notify_msg),
                shadowOf(notice).getMessage().toString());
        assertEquals(new ArrayList<String>(), alarms("BL0101"));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("BS003"), alarms("BL0101"));
        assertTrue(started(BusArrivedService.class));
    }

    @Test
    public void anArrivalSwitchesTheRowOffAndItCanBeSwitchedOnAgain() {
        Activity details = details("BL0101");
        clock(details, 2).performClick();
        // The arrival service is built and started directly with flags 0 and start id 1.
        Robolectric.buildService(BusArrivedService.class).create().startCommand(0, 1);
        AppHost.idle();
        // After this fix and AppHost.settle, row 2's clock shows off.
        AppHost.giveFix(39.9, 116.395);
        AppHost.settle();
        assertFalse(alarmOn(details, 2));

        clock(details, 2).performClick();
        assertTrue(alarmOn(details, 2));
        // Switching it on again sets the notify flag on the first stored station back to true.
        assertTrue(stored("BL0101").get(0).isNotify());
    }

    // ---------------------------------------------------------------- helpers

    /** The details screen as a line list opens it, with the location service running. */
    private static Activity details(String lineId) {
        // Puts the device in Beijing and starts the location service before the screen is built,
        // then lays the window out so rows exist.
        AppHost.inBeijing();
        AppHost.runLocationService();
        Intent intent = new Intent(AppHost.app(), BusLineDetailActivity.class).putExtra("bus_line_id", lineId);
        Activity activity = Robolectric.buildActivity(BusLineDetailActivity.class, intent).setup().get();
        AppHost.idle();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    private static ListView stations(Activity details) {
        return (ListView) details.findViewById(R.id.listview_bus_stages);
    }

    private static int rowCount(Activity details) {
        ListView list = stations(details);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(Activity details, int position) {
        ListView list = stations(details);
        // Selecting the position brings its row into the laid-out window. The child index is then
        // shifted by the header count and the first visible position.
        list.setSelection(position + list.getHeaderViewsCount());
        layout(list);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static ImageView clock(Activity details, int position) {
        return (ImageView) row(details, position).findViewById(R.id.imgbtn_alarm_clock);
    }

    private static boolean alarmOn(Activity details, int position) {
        // Compares the resource id the drawable was created from, so the pressed clock image means
        // the alarm is on.
        return shadowOf(clock(details, position).getDrawable()).getCreatedFromResId() == R.drawable.alarm_clock_pressed;
    }

    /** The stations whose row shows the position mark. */
    private static List<String> marked(Activity details) {
        List<String> names = new ArrayList<String>();
        // rowCount is evaluated on every pass, and each call to row scrolls and lays the list out
        // again.
        for (int i = 0; i < rowCount(details); i++) {
            View row = row(details, i);
            // The mark is the notify_layout of the row being VISIBLE.
            if (row.findViewById(R.id.notify_layout).getVisibility() == View.VISIBLE) {
                names.add(text(row, R.id.txt_stage_name));
            }
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<BusLineStationItem> stored(String lineId) {
        return NotifyStationOpen.getInstance(AppHost.app()).getNotifyStationsById(lineId);
    }

    private static List<String> alarms(String lineId) {
        List<String> ids = new ArrayList<String>();
        for (BusLineStationItem item : stored(lineId)) {
            if (item.isNotify()) {
                ids.add(item.getStationId());
            }
        }
        return ids;
    }

    private static boolean started(Class<?> service) {
        Intent intent;
        // Each call to getNextStartedService removes that intent. The loop stops at the first
        // match, leaving later intents for the next call.
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void layout(View view) {
        View root = view.getRootView();
        // A fixed 480×800 window, so the number of laid-out rows is the same in every test.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A downward drag from the top of the list, longer than the refresh distance. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // Down at y 100, ten moves of 30 px every 10 ms to y 400, then up: a 300 px downward drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(HostApplication.server.getBaseUrl() + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The reply is read whole as UTF-8 JSON; readAllBytes needs Java 9 or later.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** A rider of another device starts waiting at the station. */
    private static void waitAt(String lineId, String stopId, String device) throws Exception {
        // The device id given is not the app's, so each call adds a separate waiting rider.
        post("api/WaitingBus/waiting", "bus_line_id=" + lineId + "&bus_stop_id=" + stopId + "&device_number=" + device);
    }

    /** The server's count of riders waiting at the station. */
    private static int waiting(String lineId, String stopId) throws Exception {
        // The reply's result array has one entry per station with bus_stop_id and count; a station
        // missing from it counts as 0.
        JSONArray result = post("api/WaitingBus/people", "bus_line_id=" + lineId).getJSONArray("result");
        for (int i = 0; i < result.length(); i++) {
            if (stopId.equals(result.getJSONObject(i).getString("bus_stop_id"))) {
                return result.getJSONObject(i).getInt("count");
            }
        }
        return 0;
    }
}
