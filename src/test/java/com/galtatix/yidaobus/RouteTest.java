/*
 * Robolectric tests of route planning. Starting from the main screen's line tab, both ends are
 * typed, places are picked from the search dialogs, and the listed plans are checked. A plan is
 * then opened to its steps screen, its map and the favourites screen. The helpers type, plan, pick
 * and openPlan chain these actions, and each runs the looper so that asynchronous searches finish
 * before the next step. Saved plans are read back through the ORMLite helper, which is released in
 * a finally block after each query.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.DBBusPath;
import com.galtatix.yidaobus.ui.activity.BusRouteMapActivity;
import com.galtatix.yidaobus.ui.activity.BusRouteStepActivity;
import com.galtatix.yidaobus.ui.activity.CollectActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Before
    public void freshDatabase() {
        // the helper is kept statically; each test opens its own application's database
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void plansABusRouteBetweenPlacesPickedFromTheSearch() {
        // Typing 育才 rather than the full name checks that the start field takes the first input
        // tip, 育才中学.
        Activity lines = plan("育才", "人民医院");
        Adapter tips = ((AutoCompleteTextView) lines.findViewById(R.id.at_start_point)).getAdapter();
        assertEquals("育才中学", tips.getItem(0));
        assertEquals("育才中学", text(lines, R.id.at_start_point));
        assertEquals("人民医院", text(lines, R.id.at_end_point));
        List<String> shown = AppHost.texts(lines);
        int first = shown.indexOf("1路->8路");
        // The four texts after the plan's name are its time, ride distance and walking distance,
        // in that order.
        assertEquals(List.of("1路->8路", "0时5分", "1.7公里", "618.3米"), shown.subList(first, first + 4));
        assertTrue(shown.contains("5路->8路"));
    }

    @Test
    public void myPositionStartsTheRouteAndReverseCarriesBothEndsOn() {
        Activity lines = linesScreen();
        assertEquals("我的位置", text(lines, R.id.at_start_point));
        type(lines, R.id.at_end_point, "人民医院");
        lines.findViewById(R.id.iv_search).performClick();
        // The location fix arrives after the search is started; from this fix the search finds
        // 1路->8路.
        AppHost.giveFix(39.9000, 116.3850);
        // Only one pick is needed because the start is the user's position, so only the end is
        // looked up.
        pick();
        assertTrue(AppHost.texts(lines).contains("1路->8路"));

        // The swap must carry both ends over, so the search needs no new pick and finds the
        // reversed plan 8路->1路.
        lines.findViewById(R.id.iv_reverse).performClick();
        lines.findViewById(R.id.iv_search).performClick();
        AppHost.idle();
        assertEquals("人民医院", text(lines, R.id.at_start_point));
        assertTrue(AppHost.texts(lines).contains("8路->1路"));
        Activity steps = openPlan(lines, 0);
        assertEquals("人民医院->西河沿", text(steps, R.id.tv_bus_start_end));
        Activity map = AppHost.tap(steps, R.id.iv_switching_map);
        // The map title must show the same swapped ends as the steps screen.
        assertTrue(AppHost.texts(map).contains("人民医院 -> 西河沿"));
    }

    @Test
    public void formRefusesEmptyOrEqualEndsAndTellsWhenThereIsNoPlan() {
        Activity lines = plan("育才中学", "人民医院");
        type(lines, R.id.at_start_point, "");
        lines.findViewById(R.id.iv_search).performClick();
        // An empty start is rejected with a toast before any search.
        assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
        type(lines, R.id.at_start_point, "人民医院");
        type(lines, R.id.at_end_point, "");
        lines.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
        type(lines, R.id.at_end_point, "人民医院");
        lines.findViewById(R.id.iv_search).performClick();
        // Equal ends are refused with the walking hint instead of a plan.
        assertEquals("起点与终点距离很近，您可以步行前往", ShadowToast.getTextOfLatestToast());

        // my position is far from every station; the plans found before go
        type(lines, R.id.at_start_point, "我的位置");
        lines.findViewById(R.id.iv_search).performClick();
        AppHost.giveFix(39.9600, 116.3000);
        // With this fix no plan exists, so the empty text appears.
        assertTrue(AppHost.texts(lines).contains("没有该换乘方案"));
        // The list must be emptied too, not left holding the plans of the last search.
        assertEquals(0, rowCount((ListView) lines.findViewById(R.id.listview)));
    }

    @Test
    public void stepsOfAPlanAreShownSavedAndShared() throws Exception {
        Activity steps = openPlan(plan("育才中学", "人民医院"), 0);
        List<String> shown = AppHost.texts(steps);
        assertTrue(shown.containsAll(List.of("育才中学->人民医院", "0时5分", "1.7公里", "618.3米")));
        int first = shown.indexOf("步行377米,到达1路(西河沿-东关)柳荫街站");
        // The steps run in travel order: walk to the boarding stop, ride 1路 three stops, ride 8路
        // one stop, then walk to the end.
        assertEquals(List.of("步行377米,到达1路(西河沿-东关)柳荫街站", "乘坐1路(西河沿-东关)经过3站到达槐树街",
                "乘坐8路(光明桥-西直街)经过1站到达和平里", "步行240米,到达终点站"), shown.subList(first, first + 4));

        steps.findViewById(R.id.tv_save_buspath).performClick();
        // Saving flips the label to the unsave text and stores one route whose step string is the
        // plan's name.
        assertEquals("取消收藏", text(steps, R.id.tv_save_buspath));
        List<DBBusPath> stored = storedRoutes();
        assertEquals(1, stored.size());
        assertEquals("1路->8路", stored.get(0).getStep());

        steps.findViewById(R.id.tv_share).performClick();
        // Lets the share finish before its toast and shared fields are read.
        AppHost.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("易到公交", OnekeyShare.getLastShared().get("title"));
        assertEquals("北京", OnekeyShare.getLastShared().get("venueName"));
    }

    @Test
    public void aPlanEndingAtItsAlightingStopEndsWithTheWalkToTheEnd() {
        List<String> shown = AppHost.texts(openPlan(plan("育才中学", "中心广场"), 0));
        int first = shown.indexOf("步行377米,到达1路(西河沿-东关)柳荫街站");
        // The plan alights at 中心广场, which is the chosen end, so the closing walk is 0 meters.
        assertEquals(List.of("步行377米,到达1路(西河沿-东关)柳荫街站", "乘坐1路(西河沿-东关)经过1站到达中心广场",
                "步行0米,到达终点站"), shown.subList(first, first + 3));
    }

    @Test
    public void unsavingAPlanOpenedAgainDeletesTheStoredRoute() throws Exception {
        Activity lines = plan("育才中学", "人民医院");
        openPlan(lines, 0).findViewById(R.id.tv_save_buspath).performClick();
        Activity again = openPlan(lines, 0);
        // A plan that is already stored opens in the saved state.
        assertEquals("取消收藏", text(again, R.id.tv_save_buspath));
        again.findViewById(R.id.tv_save_buspath).performClick();
        assertEquals("收藏方案", text(again, R.id.tv_save_buspath));
        // Unsaving from the reopened screen removes the only stored route.
        assertEquals(0, storedRoutes().size());
    }

    @Test
    public void mapDrawsThePathAndATapOnAMarkerTogglesItsInfoWindow() throws Exception {
        Activity map = AppHost.tap(openPlan(plan("育才中学", "人民医院"), 0), R.id.iv_switching_map);
        assertTrue(map instanceof BusRouteMapActivity);
        assertTrue(AppHost.texts(map).contains("育才中学 -> 人民医院"));
        MapView mapView = (MapView) map.findViewById(R.id.map);
        List<Marker> markers = mapView.getMap().getMapScreenMarkers();
        // start, 柳荫街 中心广场 东华路 槐树街 on 1路, 和平里 on 8路, end
        assertEquals(7, markers.size());
        // Marker order follows the path, so index 1 is the first 1路 stop and index 5 the 8路 stop.
        assertEquals("柳荫街", markers.get(1).getTitle());
        assertEquals("和平里", markers.get(5).getTitle());
        Marker start = markers.get(0);
        tapMarker(mapView, start);
        assertTrue(start.isInfoWindowShown());
        // A second tap on the same marker hides the info window the first tap showed.
        tapMarker(mapView, start);
        assertFalse(start.isInfoWindowShown());
    }

    @Test
    public void modeTabPlansAgainAndItsFavouriteReopensThatPlanAndIsDeletedByLongPress() throws Exception {
        Activity lines = plan("育才中学", "人民医院");
        lines.findViewById(R.id.tv_less_ride).performClick();
        AppHost.idle();
        List<String> shown = AppHost.texts(lines);
        // In the mode picked by tv_less_ride, the first plan after the 不坐地铁 label is 1路 alone.
        // That is the plan saved next.
        assertEquals("1路", shown.get(shown.indexOf("不坐地铁") + 1));
        openPlan(lines, 0).findViewById(R.id.tv_save_buspath).performClick();

        Activity collect = AppHost.tap(AppHost.tap(AppHost.mainScreen(), R.id.person_btn), R.id.my_favorite_btn);
        assertTrue(collect instanceof CollectActivity);
        // Switches the favourites screen to its saved-routes list in the right fragment.
        collect.findViewById(R.id.tv_show_ride).performClick();
        AppHost.idle();
        ListView list = (ListView) ((CollectActivity) collect).getRightFragment().getView().findViewById(R.id.listview);
        View row = row(list, 0);
        assertEquals("育才中学->人民医院", ((TextView) row.findViewById(R.id.tv_start_end)).getText().toString());
        assertEquals("1路", ((TextView) row.findViewById(R.id.tv_path_steps)).getText().toString());

        row.findViewById(R.id.ll_item).performClick();
        Activity steps = AppHost.follow();
        assertTrue(steps instanceof BusRouteStepActivity);
        List<String> stepTexts = AppHost.texts(steps);
        assertTrue(stepTexts.contains("取消收藏"));
        // The list of texts is the failure message, so a failing run shows what the steps screen
        // held.
        assertTrue(stepTexts.toString(), stepTexts.stream().anyMatch(s -> s.startsWith("乘坐1路")));
        // The reopened favourite must be the 1路-only plan it was saved as, not the 1路->8路 plan of
        // the default mode.
        assertFalse(stepTexts.toString(), stepTexts.stream().anyMatch(s -> s.startsWith("乘坐8路")));

        // The row view is built anew after the click so the long press runs on the adapter's
        // current listeners.
        row(list, 0).findViewById(R.id.ll_item).performLongClick();
        PopupWindow delete = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(delete.isShowing());
        delete.getContentView().performClick();
        assertEquals(0, storedRoutes().size());
        // Both the database and the list must be empty after the popup confirms the delete.
        assertEquals(0, rowCount(list));
        assertTrue(AppHost.texts(collect).contains("您还没有收藏换乘"));
    }

    @Test
    public void aFavouriteUnsavedOnItsStepsIsGoneFromTheListOnReturn() throws Exception {
        Activity lines = plan("育才中学", "人民医院");
        openPlan(lines, 0).findViewById(R.id.tv_save_buspath).performClick();
        // turned while the favourite's plan is still searched again
        ActivityController<BusRouteStepActivity> turned = Robolectric.buildActivity(BusRouteStepActivity.class,
                BusRouteStepActivity.newIntent(storedRoutes().get(0))).create().recreate();
        // Runs the favourite's search that the recreated screen started, so its header shows the
        // ends.
        AppHost.idle();
        assertTrue(AppHost.texts(turned.get()).contains("育才中学->人民医院"));
        ActivityController<CollectActivity> favourites = Robolectric.buildActivity(CollectActivity.class).setup();
        favourites.get().findViewById(R.id.tv_show_ride).performClick();
        ListView list = (ListView) favourites.get().getRightFragment().getView().findViewById(R.id.listview);
        row(list, 0).findViewById(R.id.ll_item).performClick();
        AppHost.follow().findViewById(R.id.tv_save_buspath).performClick();
        // Pausing and resuming the favourites screen must reload the list without the route
        // unsaved on the steps screen.
        favourites.pause().resume();
        AppHost.idle();
        assertEquals(0, rowCount(list));
    }

    @Test
    public void modeChangeAfterAnEditLooksTheEditedPlaceUp() {
        Activity lines = plan("育才中学", "人民医院");
        type(lines, R.id.at_end_point, "东华商场");
        lines.findViewById(R.id.tv_less_walk).performClick();
        AppHost.idle();
        // Changing the mode after editing the end must open a pick dialog for the edited place
        // instead of reusing the old one.
        pick();
        assertEquals("东华商场", text(lines, R.id.at_end_point));
        List<String> shown = AppHost.texts(lines);
        int first = shown.indexOf("不坐地铁") + 1;
        // The plan to 东华商场 in this mode is 1路 alone: 0时2分, 0.9公里, 565.2米 walking.
        assertEquals(List.of("1路", "0时2分", "0.9公里", "565.2米"), shown.subList(first, first + 4));

        // an end edited and then swapped to the start is looked up again too
        type(lines, R.id.at_end_point, "人民医院");
        lines.findViewById(R.id.iv_reverse).performClick();
        lines.findViewById(R.id.iv_search).performClick();
        AppHost.idle();
        pick();
        assertEquals("人民医院", text(lines, R.id.at_start_point));
        // The end typed and then swapped is picked again as the start, giving the reversed plan.
        assertTrue(AppHost.texts(lines).contains("8路->1路"));
    }

    private static Activity linesScreen() {
        return AppHost.tap(AppHost.mainScreen(), R.id.query_line_btn);
    }

    /** The fields as the user types into them: the text goes in and the input tips are asked. */
    private static void type(Activity lines, int id, String text) {
        ((TextView) lines.findViewById(id)).setText(text);
        // Runs the looper so the input tips requested by the text change have arrived before the
        // caller continues.
        AppHost.idle();
    }

    /** Types both ends on the route tab, searches and picks the first place offered for each. */
    private static Activity plan(String start, String end) {
        Activity lines = linesScreen();
        type(lines, R.id.at_start_point, start);
        type(lines, R.id.at_end_point, end);
        lines.findViewById(R.id.iv_search).performClick();
        AppHost.idle();
        // The first pick answers the start's dialog and the second the end's; each pick idles so
        // the next dialog is showing.
        pick();
        pick();
        return lines;
    }

    /** Picks the first place in the dialog the route search shows. */
    private static void pick() {
        // Fails at once if no dialog is open, rather than clicking into a closed one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list sits somewhere inside its decor view, so the view tree is searched
        // depth first.
        ListView list = listIn(dialog.getWindow().getDecorView());
        // Clicks position 0 with id 0; this needs the list to have laid out at least one child.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.idle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        // Null means this branch holds no ListView, and the caller keeps searching its siblings.
        return null;
    }

    private static Activity openPlan(Activity lines, int position) {
        ListView list = (ListView) lines.findViewById(R.id.listview);
        row(list, position).findViewById(R.id.rl_item).performClick();
        AppHost.idle();
        // Returns the activity the row click started.
        return AppHost.follow();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row through the adapter instead of reading a laid-out child, so no layout
        // is needed. Header views come first, so with one header position 0 asks the adapter for
        // entry 1.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Rows in the list, without the list's header and footer. */
    private static int rowCount(ListView list) {
        // For example, an adapter count of 3 with one header and one footer leaves 1 row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<DBBusPath> storedRoutes() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(AppHost.app(), DatabaseHelper.class);
        try {
            // Returns every stored route. The finally block releases the helper even when the
            // query throws, keeping the helper count balanced.
            return helper.getBusPathDAO().queryForAll();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** A tap where the map draws the marker. */
    private static void tapMarker(MapView mapView, Marker marker) throws Exception {
        // The private project, x and y methods of MapView are reached by reflection.
        Method project = MapView.class.getDeclaredMethod("project", List.class);
        Method x = MapView.class.getDeclaredMethod("x", LatLng.class);
        Method y = MapView.class.getDeclaredMethod("y", LatLng.class);
        project.setAccessible(true);
        x.setAccessible(true);
        y.setAccessible(true);
        // project is invoked with the screen markers before x and y are read, and their results
        // are used as the touch point.
        project.invoke(mapView, mapView.getMap().getMapScreenMarkers());
        float mx = (Float) x.invoke(mapView, marker.getPosition());
        float my = (Float) y.invoke(mapView, marker.getPosition());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a single tap; the looper then runs
        // whatever the tap posted.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mx, my, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, mx, my, 0));
        AppHost.idle();
    }
}
