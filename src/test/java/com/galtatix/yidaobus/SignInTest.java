package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.ui.activity.MineActivity;
import com.galtatix.yidaobus.ui.activity.SplashActivity;
import com.galtatix.yidaobus.utils.ShareprefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Activity mine;
    private Activity login;

    @Before
    public void openLoginFromMine() {
        // Signs out first, so that a user left by an earlier test cannot fill getUser or finish
        // the login screen early.
        UserManger.getInstance().logout(AppHost.app());
        mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        login = AppHost.tap(mine, R.id.ll_login);
    }

    @After
    public void clearSettings() {
        // System properties are process-wide, so a user id or forced result must not reach the
        // next test.
        System.clearProperty("sharesdk.user.id");
        System.clearProperty("sharesdk.result");
    }

    @Test
    public void sinaSignInStoresUserAndTypeAndNextStartSignsInAgain() {
        System.setProperty("sharesdk.user.id", "weibo-42");
        login.findViewById(R.id.tv_login_sina).performClick();
        // The progress bar shows at the tap, before settle lets the sign-in finish.
        assertEquals(View.VISIBLE, login.findViewById(R.id.pb).getVisibility());
        AppHost.settle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = UserManger.getInstance().getUser();
        assertEquals("本地用户", user.getUserName());
        // Sina sign-in keeps login type 1; with nothing kept the type reads -1, as the refusal
        // test checks.
        assertEquals(1, ShareprefUtils.getInstance(login).getLoginType());

        // the next start: a new process has no user; the splash signs in with the kept account
        UserManger.getInstance().setUser(null);
        // As in StartTest, the location service runs before the splash is built.
        AppHost.runLocationService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.settle();
        User again = UserManger.getInstance().getUser();
        assertEquals(user.getUserId(), again.getUserId());
        assertEquals("本地用户", again.getUserName());
    }

    @Test
    public void cancelOrPlatformErrorKeepsDialogOpenForAnotherTry() {
        // Both results run on the same login screen, so the second round also proves a failed try
        // leaves the button usable again.
        for (String result : new String[] {"cancel", "error"}) {
            System.setProperty("sharesdk.result", result);
            login.findViewById(R.id.tv_login_qq).performClick();
            AppHost.settle();
            assertFalse(login.isFinishing());
            assertTrue(login.findViewById(R.id.tv_login_qq).isEnabled());
            assertEquals(View.GONE, login.findViewById(R.id.pb).getVisibility());
            assertNull(UserManger.getInstance().getUser());
        }
        // After failed tries only back closes the login screen.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void serverRefusalLeavesUserSignedOut() {
        // the server answers ret_code 400 to a login without weibo_id
        System.setProperty("sharesdk.user.id", "");
        login.findViewById(R.id.tv_login_sina).performClick();
        AppHost.settle();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.tv_login_sina).isEnabled());
        assertNull(UserManger.getInstance().getUser());
        assertEquals(-1, ShareprefUtils.getInstance(login).getLoginType());
    }
}
