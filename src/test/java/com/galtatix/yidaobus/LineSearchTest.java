/*
 * Robolectric tests of line search on BusLineActivity's line tab. They reach the tab from the main
 * screen, type a query, press search and read rows from the tab's ListView after laying the window
 * out at 480×800. They cover the results and the intent a tapped row sends, paging when the last
 * row shows, the blank-query toast, and the empty view for no result, a refused key or unreadable
 * data. They also cover the history of opened lines and its long-press delete. History is cleared
 * before each test, and the AMapData and amap.error system properties after each.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapData;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;
import com.galtatix.yidaobus.ui.activity.BusLineActivity;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Line search and its history: BusLineActivity's right tab, BusLineFragment. */
@RunWith(RobolectricTestRunner.class)
public class LineSearchTest {

    @Before
    public void noHistory() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        // Clears history left by an earlier test, so the next visit in the history test lists only
        // the lines opened there.
        helper.clearTable(HistoryViewBusLineItem.class);
        OpenHelperManager.releaseHelper();
    }

    @After
    public void shippedData() {
        System.clearProperty(AMapData.PROPERTY);
        // Both properties are process-wide, so a test that sets them would otherwise change the
        // data seen by later tests.
        System.clearProperty("amap.error");
    }

    @Test
    public void searchListsTheCitysLinesAndATapOpensTheLine() {
        View lines = lineTab();
        search(lines, "1路");
        // "1路" gives two rows, one for each direction of the line.
        assertEquals(2, rowCount(lines));
        assertEquals("1路(西河沿-东关)", rowText(lines, 0, R.id.tv_busline_name));
        // The second row is the reverse direction, 东关 to 西河沿.
        assertEquals("东关 - 西河沿", rowText(lines, 1, R.id.tv_busline_detail));
        row(lines, 0).performClick();
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("BL0101", opened.getStringExtra("bus_line_id"));
    }

    @Test
    public void theNextPageLoadsWhenTheLastRowShows() throws Exception {
        // Twelve lines are written, and the first page holds 10 of them.
        useData(12);
        View lines = lineTab();
        search(lines, "路");
        assertEquals(10, rowCount(lines));
        ListView list = list(lines);
        // Selecting near the end and laying out brings the last row on screen, which loads the
        // second page: 10 + 2 = 12 rows.
        list.setSelection(list.getCount() - 2);
        layout(lines);
        AppHost.idle();
        assertEquals(12, rowCount(lines));
        assertEquals("K12路(甲-乙)", rowText(lines, 11, R.id.tv_busline_name));
    }

    @Test
    public void emptyQueryAsksForALine() {
        View lines = lineTab();
        // A query of only a space counts as empty and gets the ask-for-a-line toast.
        search(lines, " ");
        assertEquals(AppHost.app().getString(R.string.query_content_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noResultOrNetworkErrorShowsTheEmptyView() {
        View lines = lineTab();
        search(lines, "99路");
        assertEquals(0, rowCount(lines));
        assertTrue(AppHost.texts((Activity) lines.getContext()).contains("没有该公交线路信息"));
        // a refused key
        System.setProperty("amap.error", "32");
        search(lines, "1路");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.texts((Activity) lines.getContext()).contains("没有该公交线路信息"));
        System.clearProperty("amap.error");
        // With unreadable data the empty view shows 网络异常 instead, and the progress dialog is
        // closed again.
        System.setProperty(AMapData.PROPERTY, "/nonexistent/amap_data.json");
        search(lines, "1路");
        assertTrue(AppHost.texts((Activity) lines.getContext()).contains("网络异常"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openedLinesListAsHistoryAndALongPressDeletesOne() throws Exception {
        View lines = lineTab();
        search(lines, "5路");
        // The same line is opened twice, yet history lists it once.
        row(lines, 0).performClick();
        row(lines, 0).performClick();
        search(lines, "8路");
        // Row 1 of the 8路 results is 8路(光明桥-西直街), the second line opened.
        row(lines, 1).performClick();

        // the next visit lists the opened lines, each once
        lines = lineTab();
        assertEquals(2, rowCount(lines));
        assertEquals("5路(南苑路-北关)", rowText(lines, 0, R.id.tv_busline_name));
        assertEquals("8路(光明桥-西直街)", rowText(lines, 1, R.id.tv_busline_name));

        // The long press shows a popup whose content view is a TextView reading 删除; clicking it
        // removes that line from history.
        row(lines, 0).performLongClick();
        View delete = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        assertEquals("删除", ((TextView) delete).getText().toString());
        delete.performClick();
        AppHost.idle();
        assertEquals(1, rowCount(lines));
        assertEquals("8路(光明桥-西直街)", rowText(lines, 0, R.id.tv_busline_name));
    }

    /** The line tab as the user reaches it from the main screen. */
    private static View lineTab() {
        // query_line_btn opens BusLineActivity, and tv_show_line switches to the line tab, which
        // is its right fragment.
        BusLineActivity activity = (BusLineActivity) AppHost.tap(AppHost.mainScreen(), R.id.query_line_btn);
        activity.findViewById(R.id.tv_show_line).performClick();
        AppHost.idle();
        View view = activity.getRightFragment().getView();
        layout(view);
        return view;
    }

    private static void search(View lines, String text) {
        ((EditText) lines.findViewById(R.id.et_bus)).setText(text);
        lines.findViewById(R.id.bt_search).performClick();
        AppHost.idle();
        layout(lines);
    }

    private static ListView list(View lines) {
        return (ListView) lines.findViewById(R.id.listview);
    }

    private static int rowCount(View lines) {
        ListView list = list(lines);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the list item at position; the header row is list position 0. */
    private static View row(View lines, int position) {
        ListView list = list(lines);
        // Selecting the position makes its row a child after layout. The child index is shifted by
        // headers and the first visible position.
        list.setSelection(position + list.getHeaderViewsCount());
        layout(lines);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String rowText(View lines, int position, int id) {
        return ((TextView) row(lines, position).findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A data file with COUNT lines K1路 … in Beijing. */
    private static void useData(int count) throws Exception {
        // One city, Beijing with citycode 010, plus count lines K1路 to K{count}路. Each line has
        // the same two stations, KS1 甲 and KS2 乙.
        StringBuilder json = new StringBuilder("{\"cities\": [{\"name\": \"北京市\", \"citycode\": \"010\","
                + " \"adcode\": \"110000\", \"lat\": 39.9042, \"lon\": 116.4074}], \"lines\": [");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\": \"K").append(i).append("\", \"name\": \"K").append(i)
                    .append("路(甲-乙)\", \"city\": \"010\", \"stations\": [")
                    .append("{\"id\": \"KS1\", \"name\": \"甲\", \"lat\": 39.9, \"lon\": 116.38},")
                    .append("{\"id\": \"KS2\", \"name\": \"乙\", \"lat\": 39.9, \"lon\": 116.39}]}");
        }
        // A temporary file deleted when the JVM exits; the AMapData property then points the map
        // data at it.
        File file = File.createTempFile("amap", ".json");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.append("]}").toString().getBytes("UTF-8"));
        out.close();
        System.setProperty(AMapData.PROPERTY, file.getPath());
    }
}
