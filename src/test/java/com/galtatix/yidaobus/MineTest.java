/*
 * Drives MineActivity, the login dialog and the sign-out screen with Robolectric clicks, and
 * checks which activities they start and what they show. Each test starts signed out, and sign-in
 * goes through the login dialog's QQ button. giveResult hands each dialog's result back to
 * MineActivity by hand, since Robolectric does not deliver results between the activities it
 * builds. Request code 1 is the login row, 2 is the sign-out screen and 3 is the out-window
 * button.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.galtatix.yidaobus.ui.activity.CollectActivity;
import com.galtatix.yidaobus.ui.activity.LoginDialogActivity;
import com.galtatix.yidaobus.ui.activity.MineActivity;
import com.galtatix.yidaobus.ui.activity.MyScapeActivity;
import com.galtatix.yidaobus.ui.activity.NotifyStationActivity;
import com.galtatix.yidaobus.ui.activity.WaitBusHistoryActivity;
import com.galtatix.yidaobus.utils.ShareprefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {

    @Before
    public void signedOut() {
        // Logging out before each test stops a sign-in from an earlier test from changing what the
        // screen shows.
        UserManger.getInstance().logout(AppHost.app());
    }

    @After
    public void clearSettings() {
        // Clears the avatar URL property that one test sets, so other tests run without it.
        System.clearProperty("sharesdk.user.icon");
    }

    @Test
    public void mineFromMainScreenOpensItsScreens() {
        Activity mine = AppHost.tap(AppHost.mainScreen(), R.id.person_btn);
        // "马上登录" is the sign-in prompt shown while signed out.
        assertTrue(AppHost.texts(mine).contains("马上登录"));
        assertStarts(mine, R.id.my_favorite_btn, CollectActivity.class);
        assertStarts(mine, R.id.my_station_clock_alarm_btn, NotifyStationActivity.class);
        assertStarts(mine, R.id.my_waiting_footmark_btn, WaitBusHistoryActivity.class);
        // startedForResult returns the request that the login row made.
        ShadowActivity.IntentForResult asked = startedForResult(mine, R.id.ll_login);
        assertEquals(LoginDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1, asked.requestCode);
    }

    @Test
    public void outWindowViewAsksLoginFirstThenOpensWithRoundAvatar() {
        // Sets the avatar URL property to an image under HostApplication.server's base URL; the
        // round-avatar checks below rely on it.
        System.setProperty("sharesdk.user.icon", HostApplication.server.getBaseUrl() + "slide/1.png");
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        Activity login = AppHost.tap(mine, R.id.my_outwindow_view_btn);
        assertTrue(login instanceof LoginDialogActivity);
        login.findViewById(R.id.tv_login_qq).performClick();
        AppHost.settle();
        // Request code 3 ties the login result to the out-window button, which on success is
        // expected to start MyScapeActivity.
        giveResult(login, mine, 3);
        assertEquals(MyScapeActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        AppHost.settle();
        assertEquals("本地用户", ((TextView) mine.findViewById(R.id.tv_login)).getText().toString());
        // The header must be a square bitmap cut to a circle. Alpha (read with >>> 24) is 0 at
        // corner pixel (0,0) and 0xff at the centre.
        Bitmap head = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.imgview_header)).getDrawable()).getBitmap();
        assertEquals(head.getWidth(), head.getHeight());
        assertEquals(0, head.getPixel(0, 0) >>> 24);
        assertEquals(0xff, head.getPixel(head.getWidth() / 2, head.getHeight() / 2) >>> 24);
        // logged in, the button opens the wall at once
        assertStarts(mine, R.id.my_outwindow_view_btn, MyScapeActivity.class);
    }

    @Test
    public void signOutWithQQClearsAccountAndUser() {
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        Activity login = AppHost.tap(mine, R.id.ll_login);
        login.findViewById(R.id.tv_login_qq).performClick();
        AppHost.settle();
        // Once signed in, tapping the login row again opens the sign-out screen instead of the
        // login dialog.
        giveResult(login, mine, 1);
        Activity out = AppHost.tap(mine, R.id.ll_login);
        assertTrue(AppHost.texts(out).contains("退出QQ授权登录"));
        out.findViewById(R.id.tv_loginout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        giveResult(out, mine, 2);
        assertTrue(AppHost.texts(mine).contains("马上登录"));
        assertNull(UserManger.getInstance().getUser());
        // Sign-out is expected to drop the cached user, make the QZone platform invalid and reset
        // the stored login type to -1.
        assertFalse(ShareSDK.getPlatform(mine, QZone.NAME).isValid());
        assertEquals(-1, ShareprefUtils.getInstance(mine).getLoginType());
    }

    @Test
    public void expiredSessionCountsAsSignedOut() {
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        Activity login = AppHost.tap(mine, R.id.ll_login);
        login.findViewById(R.id.tv_login_qq).performClick();
        AppHost.settle();
        // 31L * 24 * 60 * 60 * 1000 is 2,678,400,000 ms, or 31 days. The L keeps the arithmetic in
        // long, because as an int it would pass 2,147,483,647 and overflow.
        UserManger.getInstance().getUser().setLoginTime(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        assertNull(UserManger.getInstance().getUser());
        // A freshly built screen must treat the expired session as signed out.
        Activity again = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertTrue(AppHost.texts(again).contains("马上登录"));
        assertEquals(LoginDialogActivity.class.getName(),
                startedForResult(again, R.id.ll_login).intent.getComponent().getClassName());
    }

    private void assertStarts(Activity activity, int id, Class<?> cls) {
        activity.findViewById(id).performClick();
        // If the click starts nothing, this is null and assertNotNull fails.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private ShadowActivity.IntentForResult startedForResult(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // A start for a result is also queued on the application. Popping it here stops a later
        // assertStarts from reading this start instead of its own.
        shadowOf(AppHost.app()).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands the finished dialog's result back to the activity that asked for it with requestCode. */
    private void giveResult(Activity dialog, Activity caller, int requestCode) {
        // The dialog must already be finishing, meaning its result is set.
        assertTrue(dialog.isFinishing());
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // receiveResult calls the caller's onActivityResult with the dialog's result code and
        // data; idle then runs any work that call posts.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AppHost.idle();
    }
}
