/*
 * Robolectric tests of the bus line search screen, run with the app set up for Beijing. Typing a
 * line name fills the results list, and tapping the first result starts the line detail screen,
 * whose texts and stop list are checked. The second test changes the first line's name in a copy
 * of the amap_data.json asset and points the amap.data system property at that copy. The same flow
 * then runs with a line name that has no parenthesised route.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.busline.BuslineActivity;
import com.galtatix.yidaobus.busline.BuslineItmeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuslineScreensTest {

    @Test
    public void typedLineIsFoundAndATapShowsItsStopsTimesAndFare() {
        AppHost.inBeijing();
        // The fix is given before the screen is created, and the start field is checked right
        // after creation.
        AppHost.giveFix(39.9000, 116.4000);
        BuslineActivity search = Robolectric.buildActivity(BuslineActivity.class).setup().get();
        AppHost.idle();
        assertEquals("中心广场", ((EditText) search.findViewById(R.id.et_start)).getText().toString());

        ((EditText) search.findViewById(R.id.busname)).setText("1路");
        // Runs queued main-thread work before the results list is read.
        AppHost.idle();
        ListView lines = (ListView) search.findViewById(R.id.listviewlist);
        assertEquals(2, lines.getAdapter().getCount());
        // Builds the first row's view straight from the adapter, with no layout pass, just to read
        // its line name.
        TextView first = (TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_busline_name);
        assertEquals("1路(西河沿-东关)", first.getText().toString());

        lines.performItemClick(null, 0, 0);
        AppHost.idle();
        // follow builds the activity that the click asked to start. It returns null when none was
        // started, which would fail the instanceof check.
        Activity line = AppHost.follow();
        assertTrue(line instanceof BuslineItmeActivity);
        List<String> texts = AppHost.texts(line);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1路", "西河沿-东关", "05:00-23:00", "全程票价 : 2元")));
        ListView stops = (ListView) line.findViewById(R.id.buslinritme_listview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            // Names are read from the adapter's items in order, so the assertion also checks the
            // stop order from one terminus to the other.
            names.add((String) stops.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("西河沿", "文昌里", "柳荫街", "中心广场", "东华路口", "槐树街", "东关"), names);
    }

    @Test
    public void aLineNamedWithoutParenthesesOpensToo() throws Exception {
        JSONObject data = new JSONObject(new Scanner(AppHost.app().getAssets().open("amap_data.json"), "UTF-8")
                .useDelimiter("\\A").next());
        // Only the first line's name changes; its other fields stay, so the detail screen still
        // shows the same hours.
        data.getJSONArray("lines").getJSONObject(0).put("name", "1路");
        File file = File.createTempFile("amap_data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // Set before inBeijing and the screen are created, and cleared in finally so the property
        // does not carry over to other tests in the same JVM.
        System.setProperty("amap.data", file.getPath());
        try {
            AppHost.inBeijing();
            BuslineActivity search = Robolectric.buildActivity(BuslineActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.busname)).setText("1路");
            AppHost.idle();
            ((ListView) search.findViewById(R.id.listviewlist)).performItemClick(null, 0, 0);
            AppHost.idle();
            assertTrue(AppHost.texts(AppHost.follow()).containsAll(Arrays.asList("1路", "05:00-23:00")));
        } finally {
            System.clearProperty("amap.data");
        }
    }
}
