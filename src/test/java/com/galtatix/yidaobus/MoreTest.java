/*
 * Covers the more screen reached from the main screen: the city and version labels, changing city
 * through the located row, the alarm switch and its service, cache clearing, version checks
 * against canned replies, the notice dialog, sending feedback and the about screen. Each test sets
 * HostApplication.server's version and replies for itself, and they are cleared after each one.
 * Toasts and dialogs are read through Robolectric shadows after AppHost.settle has run pending
 * work.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;
import com.galtatix.yidaobus.selectcity.SelectCityActivity;
import com.galtatix.yidaobus.service.BusArrivedService;
import com.galtatix.yidaobus.ui.activity.AboutActivity;
import com.galtatix.yidaobus.ui.activity.FeedBackActivity;
import com.galtatix.yidaobus.ui.activity.MoreActivity;
import com.galtatix.yidaobus.utils.DialogUtil;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.amap.api.services.busline.BusLineItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @After
    public void resetVersion() {
        // Clears the version data and both canned replies so that a reply set in one test cannot
        // reach the next.
        HostApplication.server.setVersion(null, null, null);
        HostApplication.server.setReply("api/config/config", null);
        HostApplication.server.setReply("api/Tickling/tickling", null);
    }

    private static MoreActivity more() {
        // Settling lets work started while the screen opens finish before a test reads the screen.
        MoreActivity more = (MoreActivity) AppHost.tap(AppHost.mainScreen(), R.id.more_btn);
        AppHost.settle();
        return more;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void moreShowsCityAndVersionAndItsTwoToastRows() {
        MoreActivity more = more();
        assertEquals("北京", text(more, R.id.current_city_tv));
        assertEquals("v1.1.2", text(more, R.id.current_version));
        // These two rows only show a toast with their own title.
        more.findViewById(R.id.manager_account_btn).performClick();
        assertEquals("帐号管理", ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.comment_btn).performClick();
        assertEquals("评价我们", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeCityWithTheLocatedRowLocatesSetsTheCityAndGoesBack() {
        MoreActivity more = more();
        // With no located city, the first click on row 1 of the city list starts a locate instead
        // of choosing a city.
        BusApplication.getApplication().setLocationCity(null);
        Activity choice = AppHost.tap(more, R.id.change_city_btn);
        ListView list = (ListView) choice.findViewById(R.id.city_select_list_view);
        list.performItemClick(null, 1, 1);
        AppHost.giveFix(31.2304, 121.4737);// 上海
        // Row 1 then shows the full name "上海市", while the stored location city keeps the short
        // name "上海". The choice screen stays open.
        assertEquals("上海市", list.getAdapter().getItem(1));
        assertEquals("上海", BusApplication.getApplication().getLocationCity().getName());
        assertFalse(choice.isFinishing());

        // A second click on the filled row makes the located city current and finishes the choice
        // screen.
        list.performItemClick(null, 1, 1);
        assertEquals("上海", BusApplication.getApplication().getCurrentCity().getName());
        assertTrue(choice.isFinishing());
        Intent asked = shadowOf(more).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityActivity.class.getName(), asked.getComponent().getClassName());
        // The choice screen's result is handed to MoreActivity with no data intent, and the city
        // label is then expected to show the new city.
        shadowOf(more).receiveResult(asked, shadowOf(choice).getResultCode(), null);
        assertEquals("上海", text(more, R.id.current_city_tv));
    }

    @Test
    public void alarmSwitchIsSavedAndStopsOrStartsTheArrivalService() {
        MoreActivity more = more();
        ShareprefUtils prefs = ShareprefUtils.getInstance(more);
        // The alarm starts on. Each click flips the saved flag and stops or starts
        // BusArrivedService to match.
        assertTrue(prefs.isAlarmClockOpen());
        more.findViewById(R.id.alarm_lock_tv).performClick();
        assertFalse(prefs.isAlarmClockOpen());
        assertEquals(BusArrivedService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        more.findViewById(R.id.alarm_lock_tv).performClick();
        assertTrue(prefs.isAlarmClockOpen());
        assertEquals(BusArrivedService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void clearCacheEmptiesTheLineHistoryAndTheImageCache() throws Exception {
        MoreActivity more = more();
        Dao<HistoryViewBusLineItem, Integer> history =
                OpenHelperManager.getHelper(more, DatabaseHelper.class).getHistoryBusLineDAO();
        // One line-history row and one empty disc-cache file give the clear button something to
        // remove.
        history.create(new HistoryViewBusLineItem(new BusLineItem(), "北京"));
        File image = ImageLoader.getInstance().getDiscCache().get("http://127.0.0.1/a.png");
        // The cache folder may not exist yet, so its parent folders are created before the file is
        // written.
        image.getParentFile().mkdirs();
        new FileOutputStream(image).close();

        more.findViewById(R.id.clear_memory_btn).performClick();
        // After the click, the history table must be empty, the cached file gone and the
        // confirmation toast shown.
        assertEquals(0, history.countOf());
        assertFalse(image.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckSaysUpToDateWhenTheServerHasNoNewerVersion() {
        MoreActivity more = more();
        // Version code 1 with the name "v1.1.2" is no newer than the running app. The check must
        // report it is up to date and close its progress dialog.
        HostApplication.server.setVersion(1, "v1.1.2", null);
        more.findViewById(R.id.version_updating_btn).performClick();
        AppHost.settle();
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newerVersionIsOfferedAndOkOpensTheFetchedDownloadAddress() {
        MoreActivity more = more();
        // Code 2 is newer. The numeric references &#13;&#10; (carriage return, line feed) are
        // expected to appear in the dialog as a single "\n".
        HostApplication.server.setVersion(2, "修复了一些问题&#13;&#10;更快", null);
        more.findViewById(R.id.version_updating_btn).performClick();
        AppHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复了一些问题\n更快", shadowOf(dialog).getMessage().toString());

        // OK first fetches the download address; settling lets that reply arrive before the
        // ACTION_VIEW intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(HostApplication.server.getBaseUrl() + "app.html", view.getDataString());
    }

    @Test
    public void versionReplyWithoutResultOrTextIsUpToDateOrOffersTheUpdate() {
        MoreActivity more = more();
        // A reply with a null result counts as up to date. One carrying only android_version 2,
        // with no text, still offers the update under the title "版本升级".
        HostApplication.server.setReply("api/config/config", "{\"ret_code\":200,\"result\":null}");
        more.findViewById(R.id.version_updating_btn).performClick();
        AppHost.settle();
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());

        HostApplication.server.setReply("api/config/config", "{\"ret_code\":200,\"result\":{\"android_version\":2}}");
        more.findViewById(R.id.version_updating_btn).performClick();
        AppHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void noticeDialogShowsItsMessage() {
        MoreActivity more = more();
        DialogUtil.showNoticeDialog(more, "缓存已清除");
        // The message text is read as the first child of the OK button's parent view.
        ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).getParent();
        assertEquals("缓存已清除", ((TextView) box.getChildAt(0)).getText().toString());
        // The resource-id overload must show the resolved string just as the text overload does.
        DialogUtil.showNoticeDialog(more, R.string.notify_close_msg);
        box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).getParent();
        assertEquals(more.getString(R.string.notify_close_msg), ((TextView) box.getChildAt(0)).getText().toString());
    }

    @Test
    public void feedbackIsPostedAndTheScreenCloses() {
        Activity feedback = AppHost.tap(more(), R.id.advicing_btn);
        assertTrue(feedback instanceof FeedBackActivity);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("换乘查询很好用");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("12345678");
        feedback.findViewById(R.id.tv_comfirm).performClick();
        AppHost.settle();
        // A successful post should show the thanks toast and finish the screen.
        assertEquals("发送成功，感谢您的意见反馈!", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithAnEmptyFieldIsNotSent() {
        Activity feedback = AppHost.tap(more(), R.id.advicing_btn);
        EditText content = (EditText) feedback.findViewById(R.id.et_content);
        // Content made only of blanks counts as empty. The send is refused at once, since the
        // toast is checked without settling.
        content.setText("  ");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("12345678");
        feedback.findViewById(R.id.tv_comfirm).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        content.setText("换乘查询很好用");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("");
        feedback.findViewById(R.id.tv_comfirm).performClick();
        AppHost.settle();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void feedbackAnsweredWithoutJsonSaysItFailedAndStays() {
        // A reply that is not JSON must end in the failure toast, with the progress dialog closed
        // and the screen still open.
        HostApplication.server.setReply("api/Tickling/tickling", "busy");
        Activity feedback = AppHost.tap(more(), R.id.advicing_btn);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("换乘查询很好用");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("12345678");
        feedback.findViewById(R.id.tv_comfirm).performClick();
        AppHost.settle();
        assertEquals("发送失败，请稍候重试!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity about = AppHost.tap(more(), R.id.about_btn);
        assertTrue(about instanceof AboutActivity);
        // The about screen shows the same version name as the more screen.
        assertEquals("v1.1.2", text(about, R.id.tv_current_version));
    }
}
