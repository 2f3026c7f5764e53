/*
 * Robolectric tests of the 我在车上 screen opened from the main screen's onbus button. board writes a
 * looked-up line straight into the ORMLite table. Each test then opens the screen and drives its
 * rows, clicks, long presses and clear icon through the views. Before each test the boarded-line
 * table is emptied, and every helper taken from OpenHelperManager is released right after use so
 * its reference count returns to zero. The search tests steer the line lookup through the
 * amap.data and amap.error system properties, which are cleared in finally blocks so no later test
 * runs with them set.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.OnBusLineItem;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.ui.activity.BeingOnBusFragmentActivity;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.galtatix.yidaobus.ui.fragment.OnBusFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 我在车上: the boarded line, the line search, a tap to the details, delete and clear. */
@RunWith(RobolectricTestRunner.class)
public class OnBusTest {

    @Before
    public void emptyBoardedLines() throws Exception {
        // Each test starts with an empty table, so row 0 and the countOf checks refer only to the
        // line that test boarded.
        helper().clearTable(OnBusLineItem.class);
        // Releasing right away pairs this getHelper; a helper left acquired would keep the count
        // above zero for the next test.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void boardedLineShowsAndTapOpensItsDetails() throws Exception {
        // The boarded line is stored before the screen is opened, so it has to appear in the first
        // list the screen builds.
        board("BL0101");
        Activity onBus = AppHost.tap(AppHost.mainScreen(), R.id.onbus_btn);
        assertTrue(AppHost.texts(onBus).contains("1路(西河沿-东关)"));
        row(onBus, 0).performClick();
        assertDetailsOf("BL0101");
    }

    @Test
    public void searchListsTenLinesAPageAndMoreAtTheLastRow() throws Exception {
        // With 12 branches the ids run BLX0 to BLX11, all named 1路支N, so they match a search for
        // 1路.
        System.setProperty("amap.data", dataWithBranchesOfLine1(12).getPath());
        try {
            Activity onBus = AppHost.tap(AppHost.mainScreen(), R.id.onbus_btn);
            search(onBus, "1路");
            ListView list = (ListView) onBus.findViewById(R.id.listview);
            // The adapter counts two entries besides the line rows (the refresh header and one
            // more), hence the subtraction. The first page shows 10 lines.
            assertEquals(10, list.getAdapter().getCount() - 2);
            showLastRow(onBus, list);
            // Scrolling to the last row loads the next page: 10 + 4 = 14 matches for 1路, so the
            // second page holds 4.
            assertEquals(14, list.getAdapter().getCount() - 2);
            showLastRow(onBus, list);
            // A further scroll adds nothing because all 14 matches are already shown.
            assertEquals(14, list.getAdapter().getCount() - 2);
            // Row 13 is the 14th and last match, which is the last branch added, BLX11.
            row(onBus, 13).performClick();
            assertDetailsOf("BLX11");
        } finally {
            // Cleared even when an assertion fails, so the generated data never leaks into another
            // test.
            System.clearProperty("amap.data");
        }
    }

    @Test
    public void searchFindsOnlyLinesOfTheCurrentCity() {
        Activity onBus = AppHost.tap(AppHost.mainScreen(), R.id.onbus_btn);
        // If no city is named 上海 the current city stays unchanged and the assertions below would
        // fail.
        for (CityEntry city : BusApplication.getApplication().getCityList().values()) {
            if ("上海".equals(city.getName())) {
                BusApplication.getApplication().setCurrentCity(city);
            }
        }
        search(onBus, "1路");
        List<String> texts = AppHost.texts(onBus);
        assertTrue(texts.contains("没有该公交线路信息"));
        // 1路(西河沿-东关) belongs to the Beijing data, so switching to 上海 must hide it.
        assertFalse(texts.contains("1路(西河沿-东关)"));
    }

    @Test
    public void refusedSearchShowsTheEmptyViewAndARebuiltScreenHasOneQuery() {
        Activity onBus = AppHost.tap(AppHost.mainScreen(), R.id.onbus_btn);
        // An error code is forced for this one search only; the finally block drops it before the
        // assertions.
        System.setProperty("amap.error", "32");
        try {
            search(onBus, "1路");
        } finally {
            System.clearProperty("amap.error");
        }
        // After the refused search the latest dialog must be closed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.texts(onBus).contains("没有该公交线路信息"));

        ActivityController<BeingOnBusFragmentActivity> rebuilt = Robolectric.buildActivity(BeingOnBusFragmentActivity.class).setup();
        // Recreating the screen must leave exactly one child in the body container, so the
        // fragment is not added a second time.
        rebuilt.recreate();
        assertEquals(1, ((ViewGroup) rebuilt.get().findViewById(R.id.body)).getChildCount());
    }

    @Test
    public void longPressDeletesTheBoardedLine() throws Exception {
        board("BL0501");
        Activity onBus = AppHost.tap(AppHost.mainScreen(), R.id.onbus_btn);
        row(onBus, 0).performLongClick();
        // The long press shows a popup; clicking its content view confirms the delete.
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().performClick();
        AppHost.idle();
        assertFalse(AppHost.texts(onBus).contains("5路(南苑路-北关)"));
        // Both the list and the stored table must lose the line.
        assertEquals(0, helper().getOnBusLineDao().countOf());
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void clearIconClearsTheBoardedLines() throws Exception {
        board("BL0801");
        Activity onBus = AppHost.tap(AppHost.mainScreen(), R.id.onbus_btn);
        onBus.findViewById(R.id.iv_clear_history).performClick();
        AppHost.idle();
        // The clear icon empties the list and the whole table, which holds only the one line
        // boarded here.
        assertFalse(AppHost.texts(onBus).contains("8路(西直街-光明桥)"));
        assertEquals(0, helper().getOnBusLineDao().countOf());
        OpenHelperManager.releaseHelper();
    }

    private static DatabaseHelper helper() {
        // Each call must be matched by OpenHelperManager.releaseHelper once the caller is done.
        return OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
    }

    /** Stores the line as the waiting screen does when the user gets on. */
    private static void board(String lineId) throws Exception {
        // A one-slot array lets the anonymous listener hand its result back, since a local
        // variable it captures cannot be reassigned.
        final BusLineItem[] found = new BusLineItem[1];
        BusLineSearch search = new BusLineSearch(AppHost.app(),
                new BusLineQuery(lineId, BusLineQuery.SearchType.BY_LINE_ID, "010"));
        search.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
            public void onBusLineSearched(BusLineResult result, int rCode) {
                // Takes the first line found; the callback assumes the lookup returns at least
                // one.
                found[0] = result.getBusLines().get(0);
            }
        });
        search.searchBusLineAsyn();
        // The search is asynchronous, so the looper must run before found[0] is read.
        AppHost.idle();
        helper().getOnBusLineDao().create(new OnBusLineItem(found[0], "北京"));
        OpenHelperManager.releaseHelper();
    }

    private static void search(Activity onBus, String name) {
        ((EditText) onBus.findViewById(R.id.et_bus)).setText(name);
        onBus.findViewById(R.id.bt_search).performClick();
        // Runs the pending search so the list is filled when the caller checks it.
        AppHost.idle();
    }

    /** The shown row's own view (the list's row 0 is the pull-to-refresh header). */
    private static View row(Activity onBus, int position) {
        ListView list = (ListView) onBus.findViewById(R.id.listview);
        // Lays the window out first; without a size the list creates no child views for getChildAt
        // to return.
        layOut(onBus);
        // getChildAt counts only visible children. Adding 1 skips the header row and subtracting
        // the first visible position converts the index: for example position 13 with first
        // visible 8 gives child 6.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition()).findViewById(R.id.data_layout);
    }

    private static void showLastRow(Activity onBus, ListView list) {
        layOut(onBus);
        // Scrolls by half a screen until the last adapter entry is visible, giving up after 10
        // steps so a list that cannot scroll further does not loop forever.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // Lets the page load triggered by reaching the end finish before the count is read.
        AppHost.idle();
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480 by 800 window is used so both measure and layout give the list a real
        // height.
        root.layout(0, 0, 480, 800);
    }

    private static void assertDetailsOf(String lineId) {
        // Takes the intent the row click started; getNextStartedActivity consumes it, so each
        // click can be checked only once.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lineId, next.getStringExtra(OnBusFragment.BUS_LINE_ID_KEY));
    }

    /** The shipped data plus `count` more lines named 1路支N, so a search for 1路 spans two pages. */
    private static File dataWithBranchesOfLine1(int count) throws Exception {
        InputStream in = AppHost.app().getAssets().open("amap_data.json");
        // The \A delimiter makes Scanner return the whole stream as one token, the full JSON text.
        JSONObject root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        JSONArray lines = root.getJSONArray("lines");
        for (int i = 0; i < count; i++) {
            JSONObject branch = new JSONObject(lines.getJSONObject(0).toString());
            branch.put("id", "BLX" + i);
            branch.put("name", "1路支" + i + "(西河沿-东关)");
            lines.put(branch);
        }
        File file = File.createTempFile("amap_data", ".json");
        // The file is removed when the JVM exits; the caller only needs its path while the test
        // runs.
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(root.toString().getBytes("UTF-8"));
        out.close();
        return file;
    }
}
