package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.OnBusLineItem;
import com.galtatix.yidaobus.model.WaittingBusInfo;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.galtatix.yidaobus.ui.activity.WaitingBusActivity2;
import com.galtatix.yidaobus.utils.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Waiting for a bus from the nearby stops, against the server stand-in. Another rider is played by
 * plain HTTP calls to the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitForBusTest {

    /**
     * Every waiting screen built here, torn down after the test so it stops polling.
     */
    private final List<ActivityController<WaitingBusActivity2>> screens = new ArrayList<>();
    /**
     * The real URL is kept so a test that points it at a local server can be undone.
     */
    private final String urlWaitingBus = BusConfig.URL_WAITING_BUS;

    @Before
    public void linesRunAllDayAndNoStoredWaits() throws Exception {
        // the shipped lines run 05:00-23:00; the screen says 停运 outside of that
        JSONObject data = new JSONObject(read(AppHost.app().getAssets().open("amap_data.json")));
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            lines.getJSONObject(i).put("first", "0000").put("last", "2359");
        }
        // The changed copy goes under target/ and amap.data points the app at it; the After step
        // clears the property.
        File file = new File("target/amap_data_all_day.json");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("amap.data", file.getAbsolutePath());
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            // Stored waits and boarded lines are cleared, so the count of waits and the one
            // boarded row come from this test alone.
            helper.clearTable(WaittingBusInfo.class);
            helper.clearTable(OnBusLineItem.class);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @After
    public void closeScreens() {
        System.clearProperty("amap.data");
        BusConfig.URL_WAITING_BUS = urlWaitingBus;
        for (ActivityController<WaitingBusActivity2> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void waitAtAStopUntilAnotherRiderReportsTheBusThenBoard() throws Exception {
        // 文昌里 lies 0.01° west of 中心广场, about 850 m at this latitude.
        otherRiderReports("BL0101", "1路", "BS002", "文昌里", 39.9000, 116.3900);
        Activity near = nearbyStops(39.9000, 116.4000);
        tapWait(near, 0);
        // peek leaves the start pending for waitingScreen to take.
        WaittingBusInfo info = shadowOf(near).peekNextStartedActivityForResult().intent.getParcelableExtra("waittingBusInfo");
        long toBus = info.getForecastTime() - System.currentTimeMillis();
        assertTrue("forecast from the bus at 文昌里: " + toBus, toBus > 0 && toBus < 10 * 60 * 1000);
        // The tap stores exactly one wait at the stop.
        assertEquals(1, waitsStoredAt("中心广场"));

        WaitingBusActivity2 wait = waitingScreen(near);
        assertEquals(List.of("中心广场", "1路", "西河沿 > 东关", "首车 : 00:00", "末车 : 23:59",
                "起步价 : 1.0元    全程票价 : 2.0元    ", "您前面有1位在排队等这辆车", "预计到站时间",
                TimeUtil.parseTime2(info.getForecastTime()), "车到了"), AppHost.texts(wait));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the rider leaves the screen; the bus reaches the stop; the next poll (30 s) finds it
        screens.get(0).pause().stop();
        otherRiderReports("BL0101", "1路", "BS004", "中心广场", 39.9000, 116.4000);
        Dialog arrived = null;
        // 400 rounds of 100 ms allow 40 s, past the 30 s poll; only a showing dialog with a left
        // button counts as the arrival dialog.
        for (int i = 0; i < 400 && arrived == null; i++) {
            Thread.sleep(100);
            AppHost.idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            arrived = latest.isShowing() && latest.findViewById(R.id.btn_dialog_left) != null ? latest : null;
        }
        assertEquals("开往东关方向的1路车已经到达中心广场,请抓紧时间上车", text(arrived, R.id.tv_dialog_message));
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the screen stopped, the arrival also posts a notification.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("1路已经到达中心广场", shadowOf(notification).getContentText().toString());

        // The screen is resumed before 上车 is tapped.
        screens.get(0).restart().resume();
        assertEquals("上车", text(arrived, R.id.btn_dialog_left));
        arrived.findViewById(R.id.btn_dialog_left).performClick();
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof BusLineDetailActivity);
        assertEquals("BL0101", detail.getIntent().getStringExtra("bus_line_id"));
        // Boarding finishes the screen with RESULT_OK and stores the boarded line.
        assertTrue(wait.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
        assertEquals("BL0101", boardedLine().getBusLineId());
    }

    @Test
    public void theRiderReportsTheBusAndWaitsForTheNextOne() throws Exception {
        Activity near = nearbyStops(39.9000, 116.4000);
        // The third line of the first stop is 5路.
        tapWait(near, 2);
        WaitingBusActivity2 wait = waitingScreen(near);
        assertEquals("5路", AppHost.texts(wait).get(1));
        // Opening the screen registers the wait on the server at BS004.
        assertTrue(people("BL0501").contains("BS004"));

        wait.findViewById(R.id.tv_bus_arriving).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("5路到达中心广场了吗?", text(confirm, R.id.tv_dialog_message));
        assertEquals("没有", text(confirm, R.id.btn_dialog_left));
        // The right button confirms that the bus came.
        confirm.findViewById(R.id.btn_dialog_right).performClick();
        Dialog arrived = ShadowDialog.getLatestDialog();
        assertFalse(confirm.isShowing());
        assertEquals("等下一班", text(arrived, R.id.btn_dialog_right));
        AppHost.settle();
        // the report ends this rider's wait and becomes the line's latest bus position
        assertFalse(people("BL0501").contains("BS004"));
        assertTrue(otherRiderWaits("BL0501", "5路", "BS004", "中心广场").contains("\"bus_stop_id\":\"BS004\""));

        // 等下一班 registers the rider once more.
        arrived.findViewById(R.id.btn_dialog_right).performClick();
        AppHost.settle();
        assertFalse(arrived.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // registered again, behind the other rider
        assertTrue(AppHost.texts(wait).contains("您前面有2位在排队等这辆车"));
    }

    @Test
    public void withNoRouteFromTheComingBusTheNextWaitStillStarts() throws Exception {
        Activity near = nearbyStops(39.9000, 116.4000);
        tapWait(near, 2);
        WaitingBusActivity2 wait = waitingScreen(near);
        // 红桥 lies 0.004° south of 中心广场, about 445 m.
        otherRiderReports("BL0501", "5路", "BS010", "红桥", 39.8960, 116.4000);
        wait.findViewById(R.id.tv_bus_arriving).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppHost.settle();
        // the route search from the bus at 红桥 fails
        System.setProperty("amap.data", "target/no-such-amap-data.json");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        AppHost.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(people("BL0501").contains("BS004"));
    }

    @Test
    public void withNoBusOnItsWayTheForecastIsFifteenMinutes() throws Exception {
        // The fix is at 西河沿, and this test reports no bus on its lines.
        Activity near = nearbyStops(39.9000, 116.3850);
        // Taken before the tap, so the forecast is at least 15 min after it; 5 s covers the tap's
        // own time.
        long tapped = System.currentTimeMillis();
        tapWait(near, 0);
        WaittingBusInfo info = shadowOf(near).peekNextStartedActivityForResult().intent.getParcelableExtra("waittingBusInfo");
        long forecast = info.getForecastTime() - tapped;
        assertTrue("forecast " + forecast, forecast >= 15 * 60 * 1000 && forecast < 15 * 60 * 1000 + 5000);
    }

    @Test
    public void backCancelsTheWait() throws Exception {
        Activity near = nearbyStops(39.9000, 116.3850);
        tapWait(near, 1);
        WaitingBusActivity2 wait = waitingScreen(near);
        // Opening the screen registers the wait on the server.
        assertTrue(people("BL0102").contains("BS001"));

        wait.onBackPressed();
        AppHost.settle();
        assertTrue(wait.isFinishing());
        assertFalse(people("BL0102").contains("BS001"));
    }

    @Test
    public void aServerErrorOrNoServerShowsTheError() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // HTTP 200 with ret_code 500 in the body: the error is read from the body, not the
            // status.
            byte[] body = "{\"ret_code\":500,\"ret_msg\":\"error\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/WaitingBus/waiting";
        Activity near = nearbyStops(39.9000, 116.3850);
        try {
            // Set inside the try; the After step restores the real URL.
            BusConfig.URL_WAITING_BUS = url;
            tapWait(near, 0);
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals("服务器异常,请重试!", text(error, R.id.tv_dialog_message));
            error.findViewById(R.id.btn_dialog_ok).performClick();
        } finally {
            server.stop(0);
        }
        // The server has stopped but the URL still points at it, so this tap meets no server and
        // shows the network error.
        tapWait(near, 0);
        assertEquals("网络异常，请检查您的网络!", text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message));
        // Neither failed tap opens the waiting screen.
        assertEquals(null, shadowOf(AppHost.app()).peekNextStartedActivity());
    }

    /** The nearby stops at the fix, with the first stop's lines loaded. */
    private static Activity nearbyStops(double lat, double lon) {
        Activity near = AppHost.tap(AppHost.mainScreen(), R.id.where_bus_is_btn);
        AppHost.giveFix(lat, lon);
        ExpandableListView list = list(near);
        // Clicking the first group expands the first stop and loads its lines.
        long group = ExpandableListView.getPackedPositionForGroup(0);
        list.performItemClick(row(list, group), list.getFlatListPosition(group), 0);
        AppHost.idle();
        return near;
    }

    private static void tapWait(Activity near, int line) {
        row(list(near), ExpandableListView.getPackedPositionForChild(0, line)).findViewById(R.id.iv_wait_bus).performClick();
        AppHost.settle();
    }

    private WaitingBusActivity2 waitingScreen(Activity near) {
        // get, unlike peek, takes the pending start, so a later call sees the next one.
        Intent intent = shadowOf(near).getNextStartedActivityForResult().intent;
        ActivityController<WaitingBusActivity2> screen = Robolectric.buildActivity(WaitingBusActivity2.class, intent).setup();
        screens.add(screen);
        AppHost.settle();
        return screen.get();
    }

    private static ExpandableListView list(Activity near) {
        return ((PullToRefreshExpandableListView) near.findViewById(R.id.expandablelistview)).getRefreshableView();
    }

    private static View row(ExpandableListView list, long packedPosition) {
        AppHost.idle();
        // getChildAt counts from the first visible row, so the flat position is shifted by it; the
        // row must be on screen.
        return list.getChildAt(list.getFlatListPosition(packedPosition) - list.getFirstVisiblePosition());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static long waitsStoredAt(String stationName) throws Exception {
        // Every getHelper is paired with a releaseHelper in finally.
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            return helper.getWaittingBusInfoDAO().queryForEq(WaittingBusInfo.COLUMN_WAIT_STATIONNAME, stationName).size();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private static OnBusLineItem boardedLine() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            List<OnBusLineItem> rows = helper.getOnBusLineDao().queryForAll();
            // Boarding stores exactly one line.
            assertEquals(1, rows.size());
            return rows.get(0);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private static void otherRiderReports(String lineId, String lineName, String stopId, String stopName,
            double lat, double lon) throws Exception {
        post("api/WaitingBus/stop", "bus_line_id", lineId, "bus_line_name", lineName, "bus_stop_id", stopId,
                "bus_stop_name", stopName, "latitude", String.valueOf(lat), "longitude", String.valueOf(lon));
    }

    private static String otherRiderWaits(String lineId, String lineName, String stopId, String stopName) throws Exception {
        return post("api/WaitingBus/waiting", "bus_line_id", lineId, "bus_line_name", lineName, "bus_stop_id", stopId,
                "bus_stop_name", stopName, "device_number", "860000000000002");
    }

    /** The server's active waits of the line, by stop. */
    private static String people(String lineId) throws Exception {
        return post("api/WaitingBus/people", "bus_line_id", lineId);
    }

    private static String post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Params alternate name, value; an odd count throws at params[i + 1]. Only values are
        // encoded.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // URL_BASE is joined directly, so paths carry no leading slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(BusConfig.URL_BASE + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, which fails the test.
        return read(connection.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end of the stream.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
