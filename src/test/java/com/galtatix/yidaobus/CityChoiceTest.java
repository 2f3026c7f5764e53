/*
 * Robolectric tests of the city-choice screen, SelectCityActivity. They read its list back as
 * text, tap rows, type into the search field and touch the letter bar. Then they check the rows,
 * the city stored in BusApplication, the activity result and the next screen started. The rows and
 * tapRow helpers build each row through the adapter's getView, so they reach positions the
 * ListView has not laid out. Tests that need the located row still locating start from
 * choiceWithoutLocatedCity, which clears the application's located city before the activity is
 * built.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.selectcity.SelectCityActivity;
import com.galtatix.yidaobus.selectcity.Utils;
import com.galtatix.yidaobus.ui.activity.MainActivity;
import com.galtatix.yidaobus.ui.activity.SettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    /** Each row as "[header]name", the header only where the row shows one. */
    private static List<String> rows(Activity choice) {
        // Reads the adapter rather than the ListView's children, so every position is included
        // whether or not it is on screen.
        ListView list = (ListView) choice.findViewById(R.id.city_select_list_view);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView alpha = (TextView) row.findViewById(R.id.city_select_item_alpha);
            String name = ((TextView) row.findViewById(R.id.city_select_item_name)).getText().toString();
            // The header counts only while VISIBLE: 成都 reads "[C]成都" but 重庆 reads just "重庆",
            // because its header is hidden under the same letter.
            rows.add(alpha.getVisibility() == View.VISIBLE ? "[" + alpha.getText() + "]" + name : name);
        }
        return rows;
    }

    private static void tapRow(Activity choice, int position) {
        ListView list = (ListView) choice.findViewById(R.id.city_select_list_view);
        // performItemClick needs a view, so a fresh one from getView is passed as the clicked row,
        // with the position also used as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The toast, the finish and the result set by the click are read by callers only after
        // this AppHost.idle.
        AppHost.idle();
    }

    private static Activity choiceWithoutLocatedCity() {
        AppHost.inBeijing();
        // This must happen before the activity is built, so row 1 shows the locating text instead
        // of a city name.
        BusApplication.getApplication().setLocationCity(null);
        return Robolectric.buildActivity(SelectCityActivity.class).setup().get();
    }

    @Test
    public void listShowsCurrentLocatedHotAndAllCitiesUnderTheirLetters() {
        // Later tests tap by position in this list of 17 rows: 0 is the current city, 8 is 重庆, 10
        // is 杭州 and 11 is 南京.
        Activity choice = AppHost.tap(AppHost.mainScreen(), R.id.tv_change_city);
        assertEquals(Arrays.asList("[当前城市]北京", "[定位城市]北京", "[热门]北京", "上海", "广州", "深圳",
                "[B]北京", "[C]成都", "重庆", "[G]广州", "[H]杭州", "[N]南京", "[S]上海", "深圳",
                "[T]天津", "[W]武汉", "[X]西安"), rows(choice));
    }

    @Test
    public void pickFromTheTitleSetsTheCityAndGoesBackWithOk() {
        MainActivity main = AppHost.mainScreen();
        Activity choice = AppHost.tap(main, R.id.tv_change_city);
        // Row 0, the current city, only toasts its name and leaves the screen open.
        tapRow(choice, 0);
        assertEquals("北京", ShadowToast.getTextOfLatestToast());
        assertFalse(choice.isFinishing());

        // Row 8 is 重庆; picking it stores the city with its code and telephone code, finishes the
        // screen and sets RESULT_OK.
        tapRow(choice, 8);
        CityEntry city = BusApplication.getApplication().getCurrentCity();
        assertEquals("重庆", city.getName());
        assertEquals("500000", city.getCode());
        assertEquals("023", city.getTelCode());
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // Robolectric does not hand the result back to MainActivity by itself, so the started
        // intent is returned through receiveResult; the title then shows the new city.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("重庆", ((TextView) main.findViewById(R.id.tv_change_city)).getText().toString());
    }

    @Test
    public void settingsCityButtonOpensTheChoiceAndAPickGoesToTheMainScreen() {
        AppHost.inBeijing();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings screen finishes as it opens the choice, so the pick is checked through the
        // next activity started on the application, not through a result.
        Activity choice = AppHost.tap(settings, R.id.set_city_btn);
        assertTrue(choice instanceof SelectCityActivity);
        assertTrue(settings.isFinishing());

        // Row 10 is 杭州 under the [H] header.
        tapRow(choice, 10);
        assertEquals("杭州", BusApplication.getApplication().getCurrentCity().getName());
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(choice.isFinishing());
    }

    @Test
    public void searchMatchesShortNameChineseOrEitherPinyinReadingAndShowsEmptyOtherwise() {
        Activity choice = choiceWithoutLocatedCity();
        EditText search = (EditText) choice.findViewById(R.id.city_select_eidt_text);
        View letters = choice.findViewById(R.id.city_select_alpha_view);
        // Each input must narrow the list to 重庆 alone: the short code in either case, the Chinese
        // character, or a pinyin prefix of either reading. The input doubles as the assertion
        // message, so a failure names it.
        for (String text : new String[] {"cq", "CQ", "重", "chong", "zhongq"}) {
            search.setText(text);
            AppHost.idle();
            assertEquals(text, Arrays.asList("重庆"), rows(choice));
        }
        // While a query is applied the letter bar is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, letters.getVisibility());
        search.setText("c");
        AppHost.idle();
        // Compared as sets, because this test does not fix the order of the two matches.
        assertEquals(new HashSet<String>(Arrays.asList("成都", "重庆")), new HashSet<String>(rows(choice)));

        // "zz" matches no city: the empty text shows and the list goes GONE.
        search.setText("zz");
        AppHost.idle();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.city_select_empty_text).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.city_select_list_view).getVisibility());

        // Clearing the query brings back all 17 rows, the letter bar and the list.
        search.setText("");
        AppHost.idle();
        assertEquals(17, rows(choice).size());
        assertEquals(View.VISIBLE, letters.getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.city_select_list_view).getVisibility());
    }

    @Test
    public void citiesOfTheSamePinyinBothKeepTheirNamesInTheSort() {
        // Three parallel rows are passed: short codes, Chinese names and pinyin. 苏州 and 宿州 share
        // the pinyin suzhou, and both must come out, in input order, ahead of 唐山.
        String[][] sorted = Utils.paixuPinHanByPinyin(new String[][] {
                {"SZ", "TS", "SZ"}, {"苏州", "唐山", "宿州"}, {"suzhou", "tangshan", "suzhou"}});
        assertEquals(Arrays.asList("苏州", "宿州", "唐山"), Arrays.asList(sorted[1]));
    }

    @Test
    public void letterBarJumpsToTheLetterAndShowsItInTheOverlayForAWhile() {
        Activity choice = choiceWithoutLocatedCity();
        View letters = choice.findViewById(R.id.city_select_alpha_view);
        long now = SystemClock.uptimeMillis();
        // N is the 15th of the 28 letters 热门, A–Z, #
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 14.5f / 28, 0));
        AppHost.idle();
        // 南京 is the first city under N, at list position 11, so the list scrolls there.
        assertEquals(11, ((ListView) choice.findViewById(R.id.city_select_list_view)).getFirstVisiblePosition());
        TextView overlay = overlay(choice);
        assertEquals("N", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // After 800 ms of simulated time the letter overlay has hidden itself again.
        AppHost.idleFor(800);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    private static TextView overlay(Activity choice) {
        // The overlay is added straight to the window manager; the first TextView found there is
        // taken as the overlay, or null if there is none.
        ShadowWindowManagerImpl windows = Shadow.extract(choice.getWindowManager());
        for (View view : windows.getViews()) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        return null;
    }

    @Test
    public void locatedRowLocatesAndAFixInACityNotInTheListLeavesItLocating() {
        Activity choice = choiceWithoutLocatedCity();
        // With no located city, row 1 reads the locating text under the 定位城市 header.
        assertEquals("[定位城市]正在定位…", rows(choice).get(1));
        // Tapping row 1 starts locating again; the fix that follows lies in no listed city.
        tapRow(choice, 1);
        AppHost.giveFix(29.65, 91.1);// 拉萨
        // The row is unchanged, no located city is stored and the screen stays open.
        assertEquals("[定位城市]正在定位…", rows(choice).get(1));
        assertNull(BusApplication.getApplication().getLocationCity());
        assertFalse(choice.isFinishing());
    }
}
