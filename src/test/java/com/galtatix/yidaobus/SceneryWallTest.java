/*
 * Robolectric tests that drive the app's scenery screens against the HTTP server at
 * HostApplication.server's base URL: the picture wall with paging and refresh, posting from
 * gallery or camera, the picture detail with praise and comments, and the signed-in user's own
 * list. Server state is seeded and checked by direct form and multipart calls (login, upload,
 * list, del), while the app is driven through AppHost helpers, simulated touches and Robolectric's
 * activity-result plumbing. A ContentProvider registered under the media authority and a shadow of
 * MediaStore.Images.Media.getBitmap play the device's gallery and camera, sharing the static paths
 * map from content Uri to file. Each test starts signed out with an empty media map, and
 * afterwards every picture of both accounts is deleted, so each test begins with an empty server.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galtatix.yidaobus.adapter.CommentAdapter;
import com.galtatix.yidaobus.adapter.PhotoDetailCommentAdapter;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.PhotoDetail;
import com.galtatix.yidaobus.model.PhotoItem;
import com.galtatix.yidaobus.ui.activity.DeliverUIActivity;
import com.galtatix.yidaobus.ui.activity.MainActivity;
import com.galtatix.yidaobus.ui.activity.MineActivity;
import com.galtatix.yidaobus.ui.activity.MyScapeActivity;
import com.galtatix.yidaobus.ui.activity.OutWindowViewActivity;
import com.galtatix.yidaobus.ui.activity.PhotoDetailActivityNew;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The scenery wall, posting a picture (gallery and camera), the picture's detail with praise and
 * comments, and my scenery, against the server stand-in. Real PNG/JPEG bytes are needed (the server
 * refuses others), hence native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = SceneryWallTest.DeviceMediaImages.class)
public class SceneryWallTest {

    /** Whose pictures seed the wall, and who signs in through the app. */
    private static final String OWNER = "lake-owner";
    /**
     * ME is the account the app's own sign-in is expected to produce, since tests read ME's
     * pictures after signing in through the app; myPictures also logs in as ME directly when the
     * app holds no user.
     */
    private static final String ME = "scenery-me";

    /**
     * Runs before each test: the UserManger singleton and the static media map outlive a single
     * test, so both are reset here and every test starts signed out with no gallery or camera
     * files known.
     */
    @Before
    public void signedOutWithDeviceMediaStore() throws Exception {
        UserManger.getInstance().logout(AppHost.app());
        // These properties carry the identity that a sign-in through tv_login_sina ends with; the
        // detail test expects the name set here to show as the commenter, so they must be set
        // before any sign-in.
        System.setProperty("sharesdk.user.id", ME);
        System.setProperty("sharesdk.user.name", "小明");
        DeviceMedia.paths.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /**
     * Runs after each test and empties the server for both accounts through the HTTP API, not
     * through the app; the empty-wall and empty-list tests rely on starting with no pictures.
     */
    @After
    public void clearPictures() throws Exception {
        // Cleared first, so the properties do not reach the next test even if a server call below
        // throws.
        System.clearProperty("sharesdk.user.id");
        System.clearProperty("sharesdk.user.name");
        for (String weibo : new String[] {OWNER, ME}) {
            JSONObject user = login(weibo);
            // A page_size of 1000 fetches all of a user's pictures in one request, so one pass
            // deletes them all; each delete needs the same user's access_token.
            JSONArray mine = new JSONObject(post("api/PictureList/list", "user_id=" + user.getString("user_id")
                    + "&page_index=1&page_size=1000")).getJSONArray("result");
            for (int i = 0; i < mine.length(); i++) {
                post("api/Picture/del", "user_id=" + user.getString("user_id") + "&access_token="
                        + user.getString("access_token") + "&picture_id=" + mine.getJSONObject(i).getString("picture_id"));
            }
        }
    }

    // ------------------------------------------------------------------ job 1: the wall

    @Test
    public void wallShowsTenAPageWithThumbnailsPullUpAppendsPullDownReloads() throws Exception {
        // Twelve pictures from another account fill more than one page of ten; the newest, 湖11,
        // comes first, so page 1 runs from 湖11 down to 湖2 and page 2 holds 湖1 and 湖0.
        JSONObject owner = login(OWNER);
        for (int i = 0; i < 12; i++) {
            upload(owner, "湖" + i, png(240, 160));
        }
        Activity wall = openWall();
        View list = wall.findViewById(R.id.xlistview_photos);
        assertEquals(10, places(wall).size());
        assertEquals("湖11", places(wall).get(0));
        // A BitmapDrawable in the first thumbnail view shows the thumbnail was fetched and
        // decoded, not just its row laid out.
        assertTrue(((ImageView) wall.findViewById(R.id.photo_imgview)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, wall.findViewById(R.id.empty).getVisibility());

        String url = BusConfig.URL_ALL_PICTURE_LIST_URL;
        // A request to port 1 on the loopback address is expected to fail, so every list request
        // fails while this URL is in place; the static field is restored in finally so later tests
        // see the real one.
        BusConfig.URL_ALL_PICTURE_LIST_URL = "http://127.0.0.1:1/api/PictureList/all";
        try {
            drag(list, 10, 6000);// a failed reload keeps page 1
            AppHost.settle();
            drag(list, 400, -4000);// page 2 fails: the next pull-up asks for it again
            AppHost.settle();
        } finally {
            BusConfig.URL_ALL_PICTURE_LIST_URL = url;
        }
        // The latest toast comes from the failed page-2 request, the last one made while the URL
        // was broken.
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
        drag(list, 400, -4000);// up past the end
        AppHost.settle();
        // With the URL back, the same pull-up now gets page 2: 10 + 2 = 12 rows, with the oldest,
        // 湖0, at index 11.
        assertEquals(12, places(wall).size());
        assertEquals("湖0", places(wall).get(11));

        drag(list, 400, -4000);// nothing after page 2
        AppHost.settle();
        assertEquals("没有最新数据", ShadowToast.getTextOfLatestToast());
        // The empty answer for page 3 adds no rows and leaves the count at 12.
        assertEquals(12, places(wall).size());

        // The thirteenth picture appears only after the pull-down below, which replaces the list
        // with a fresh first page, so the count drops from 12 to 10 with the new picture on top.
        upload(owner, "新湖", png(240, 160));
        drag(list, 10, 6000);// down from the top
        AppHost.settle();
        assertEquals(10, places(wall).size());
        assertEquals("新湖", places(wall).get(0));
    }

    @Test
    public void emptyUnreachableOrOfflineFirstPageShowsTheEmptyText() {
        // No pictures exist here because the server was emptied after the previous test, so the
        // first page comes back empty and the empty text is shown.
        Activity wall = openWall();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty).getVisibility());
        assertTrue(AppHost.texts(wall).contains("暂无风景图片"));

        String url = BusConfig.URL_ALL_PICTURE_LIST_URL;
        BusConfig.URL_ALL_PICTURE_LIST_URL = "http://127.0.0.1:1/api/PictureList/all";
        try {
            // A fresh wall is opened for each case, so each is checked on its own first load
            // rather than on a reload.
            wall = openWall();
        } finally {
            BusConfig.URL_ALL_PICTURE_LIST_URL = url;
        }
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(wall).contains("暂无风景图片"));

        // offline() leaves the device with no active network, and the wall then shows its notice
        // in place of the list; the network is not put back in this test.
        offline();
        wall = openWall();
        assertTrue(AppHost.texts(wall).contains("当前没有网络,请检查网络!"));
        assertEquals(View.GONE, wall.findViewById(R.id.xlistview_photos).getVisibility());
    }

    // ------------------------------------------------------------------ job 2: posting

    @Test
    public void galleryPictureIsPostedUprightWithPlaceAndCaptionAfterSignInAndTheWallReloads() throws Exception {
        // The picked file is 200 wide and 100 high with a 90° EXIF turn, so an upload that honours
        // the orientation is 100 wide and 200 high.
        Uri picked = galleryPicture(200, 100, ExifInterface.ORIENTATION_ROTATE_90);
        // One picture on the wall gives the list a row to pull on and gives the later reload a row
        // to compare.
        upload(login(OWNER), "湖", png(240, 160));
        Activity wall = openWall();
        NetworkInfo network = offline();
        drag(wall.findViewById(R.id.xlistview_photos), 10, 6000);// the list gives way to the notice
        // The network is restored only after the pull, so the later reload must bring the list
        // back by itself.
        connectivity().setActiveNetworkInfo(network);

        // logged out: the menu's gallery button asks for sign-in first
        menuButton(wall, R.id.gallery_btn);
        // Logged out, the gallery button opens the sign-in screen instead of the picker; giveBack
        // then hands the sign-in screen's result to the wall.
        Activity login = AppHost.follow();
        login.findViewById(R.id.tv_login_sina).performClick();
        AppHost.settle();
        giveBack(wall, login);
        assertTrue(UserManger.getInstance().isLogin());

        // Signed in, the same button now starts the picker for a result, which the shadow records
        // for the answers below.
        menuButton(wall, R.id.gallery_btn);
        ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, null);// a picker that sends nothing back
        // followAfter returns null here: the app started nothing when the picker answered without
        // data.
        assertEquals(null, followAfter(pick.intent));
        shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.idle();
        // DeliverUIActivity opens with the picked image already decoded into imgview_photo.
        Activity deliver = followAfter(pick.intent);
        assertTrue(deliver instanceof DeliverUIActivity);
        assertTrue(((ImageView) deliver.findViewById(R.id.imgview_photo)).getDrawable() instanceof BitmapDrawable);

        // The location fix arrives after DeliverUIActivity is open; the place text it shows is
        // what gets posted.
        AppHost.giveFix(39.9000, 116.4000);
        AppHost.settle();
        assertTrue(AppHost.texts(deliver).contains("北京市西城区"));
        ((EditText) deliver.findViewById(R.id.editview_comments)).setText("湖上晚霞");
        deliver.findViewById(R.id.tv_comfirm).performClick();
        AppHost.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // After a successful upload DeliverUIActivity finishes itself, which giveBack below
        // requires.
        assertTrue(deliver.isFinishing());

        // Index 0 is the picture just posted, read from the server list for the signed-in user.
        JSONObject posted = myPictures().getJSONObject(0);
        assertEquals("北京市西城区", posted.getString("place"));
        assertEquals("湖上晚霞", posted.getString("content"));
        assertEquals(200, posted.getInt("thumbnail_height"));// 100 wide, 200 high: turned by its EXIF 90°

        // Handing the posting screen's result to the wall makes it reload; the checks below show
        // the offline notice is gone and the list is back.
        giveBack(wall, deliver);
        AppHost.settle();
        assertEquals("北京市西城区", places(wall).get(0));
        assertEquals(View.GONE, wall.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.xlistview_photos).getVisibility());
    }

    @Test
    public void cameraPhotoIsPostedAtFullSize_aCameraWithoutPhotoLeavesNothingToSend() throws Exception {
        // The wall is opened before signing in, so its menu is then used by a signed-in user with
        // no sign-in screen in between.
        Activity wall = openWall();
        signIn();
        // Width 0 makes the camera write no file, so DeliverUIActivity opens with nothing to read
        // and shows its error toast at once.
        Activity deliver = takePhoto(wall, 0, 0);
        assertEquals("获取数据有误,请重新获取", ShadowToast.getTextOfLatestToast());
        // Confirming without a picture is answered at once by a toast, before any idling.
        deliver.findViewById(R.id.tv_comfirm).performClick();
        assertEquals("请重新获取图片", ShadowToast.getTextOfLatestToast());
        // This screen is finished by hand so the next camera run opens a fresh DeliverUIActivity.
        deliver.finish();

        // A 640 by 480 JPEG is written to the camera's output path before the result comes back;
        // the camera returns no data Intent, so the app must read the file itself.
        deliver = takePhoto(wall, 640, 480);
        AppHost.giveFix(39.9000, 116.4000);
        AppHost.settle();
        deliver.findViewById(R.id.tv_comfirm).performClick();
        AppHost.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(180, myPictures().getJSONObject(0).getInt("thumbnail_height"));// 240 x 180
    }

    @Test
    public void confirmChecksNetworkAndSignInShowsServerRefusalAndWithoutFixPostsTheCity() throws Exception {
        signIn();
        // DeliverUIActivity opens with a 200 by 100 picture, for the session signed in just above.
        Activity deliver = deliverWithPicture();// no location fix is given in this test

        // Offline, confirm stops at the network check: the toast appears without idling and the
        // button stays enabled for a retry.
        NetworkInfo network = offline();
        deliver.findViewById(R.id.tv_comfirm).performClick();
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(deliver.findViewById(R.id.tv_comfirm).isEnabled());
        // The saved NetworkInfo is put back so the following attempts reach the server.
        connectivity().setActiveNetworkInfo(network);

        // the server no longer takes the session's token
        UserManger.getInstance().getUser().setAccessToken("stale");
        // Only the app's user object gets the new token, so the app sends a token the server
        // refuses and reports failure without posting.
        deliver.findViewById(R.id.tv_comfirm).performClick();
        AppHost.settle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(deliver.findViewById(R.id.tv_comfirm).isEnabled());
        // Nothing was stored: the server list for the signed-in user is still empty.
        assertEquals(0, myPictures().length());

        // the server answers 404: a failure too
        String uploadUrl = BusConfig.URL_UPLOADING_PICTURE_URL;
        // Appending Gone gives an upload path the server answers with 404; the real URL is
        // restored in finally.
        BusConfig.URL_UPLOADING_PICTURE_URL = uploadUrl + "Gone";
        // The last toast already reads 上传失败, so toasts are reset first; otherwise the assertion
        // below would pass even if no new toast came.
        ShadowToast.reset();
        try {
            deliver.findViewById(R.id.tv_comfirm).performClick();
            AppHost.settle();
        } finally {
            BusConfig.URL_UPLOADING_PICTURE_URL = uploadUrl;
        }
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(deliver.findViewById(R.id.tv_comfirm).isEnabled());

        // signed out meanwhile: sign-in, then the upload goes on by itself
        UserManger.getInstance().setUser(null);
        // With no user, confirm opens the sign-in screen; after giveBack the upload starts without
        // another click, and the settle below lets it finish.
        deliver.findViewById(R.id.tv_comfirm).performClick();
        Activity login = AppHost.follow();
        login.findViewById(R.id.tv_login_sina).performClick();
        AppHost.settle();
        giveBack(deliver, login);
        AppHost.settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // no fix: the place is the current city; no caption: an empty one
        JSONObject posted = myPictures().getJSONObject(0);
        assertEquals("北京", posted.getString("place"));
        assertEquals("", posted.getString("content"));
    }

    // ------------------------------------------------------------------ job 3: the detail

    @Test
    public void detailShowsThePictureTakesPraiseAfterSignInAndAComment() throws Exception {
        JSONObject owner = login(OWNER);
        // The first upload is the older one; its picture_id is kept to check which picture the
        // detail screen opens.
        String older = new JSONObject(upload(owner, "湖边", png(240, 160))).getJSONObject("result").getString("picture_id");
        upload(owner, "山顶", png(240, 160));
        Activity wall = openWall();
        // the right column's first picture is the second newest
        touch(wall.findViewById(R.id.xlistview_photos), 240, 60);
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof PhotoDetailActivityNew);
        // The wall passes the tapped item to the detail screen as a serializable extra under
        // photoitem; its id must match the older upload.
        PhotoItem item = (PhotoItem) detail.getIntent().getSerializableExtra("photoitem");
        assertEquals(older, item.getPhotoid());
        AppHost.settle();
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.contains(OWNER));
        // upload() sets the caption to "c " followed by the place, hence "c 湖边".
        assertTrue(texts.contains("c 湖边"));
        assertTrue(texts.contains("暂无评论"));
        // Praise and comment counts both start at zero for a fresh upload.
        assertEquals("0", text(detail, R.id.praise_txtview));
        assertEquals("0", text(detail, R.id.comments_txtview));

        // Logged out, praising opens sign-in first; the praise is not sent after sign-in, which is
        // why it is clicked a second time and that second click succeeds.
        detail.findViewById(R.id.praise_txtview).performClick();
        Activity login = AppHost.follow();
        login.findViewById(R.id.tv_login_sina).performClick();
        AppHost.settle();
        giveBack(detail, login);
        detail.findViewById(R.id.praise_txtview).performClick();
        AppHost.settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(detail, R.id.praise_txtview));

        // An empty comment field is refused with a toast before any request is made.
        detail.findViewById(R.id.send_btn).performClick();
        assertEquals("请填写评论!", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edit_comment)).setText("真好看");
        detail.findViewById(R.id.send_btn).performClick();
        AppHost.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        texts = AppHost.texts(detail);
        assertTrue(texts.contains("真好看"));
        // The commenter shows as the signed-in name followed by " : "; the name is the one set as
        // a system property before the test.
        assertTrue(texts.contains("小明 : "));
        assertFalse(texts.contains("暂无评论"));
        // The comment count goes from 0 to 1 on the detail screen as well.
        assertEquals("1", text(detail, R.id.comments_txtview));

        // back on the wall, the counts are reloaded
        detail.finish();
        giveBack(wall, detail);
        AppHost.settle();
        // The server is asked directly, so the comment is known to be stored and not only shown.
        assertEquals(1, new JSONObject(post("api/PictureList/picture", "picture_id=" + older))
                .getJSONObject("result").getJSONArray("comment").length());
        List<String> wallTexts = AppHost.texts(wall);
        // As places() relies on, each picture's texts run place, 赞, praise count, then the comment
        // label and its count, so offsets 2 and 4 after the place are the two counts.
        assertEquals("1", wallTexts.get(wallTexts.indexOf("湖边") + 2));// 赞 1
        assertEquals("1", wallTexts.get(wallTexts.indexOf("湖边") + 4));// 评论 1
    }

    @Test
    public void aSecondPraiseIsRefusedByTheServer() throws Exception {
        // There is only one picture, so the tap in the left column opens it in both rounds.
        upload(login(OWNER), "湖边", png(240, 160));
        signIn();
        Activity wall = openWall();
        // Each round opens a new detail screen from the same wall and praises as the same user.
        for (int round = 0; round < 2; round++) {
            touch(wall.findViewById(R.id.xlistview_photos), 40, 60);
            Activity detail = AppHost.follow();
            AppHost.settle();
            detail.findViewById(R.id.praise_txtview).performClick();
            AppHost.settle();
            // The first praise is accepted; the second, by the same user on the same picture, is
            // refused by the server with its own message.
            assertEquals(round == 0 ? "点赞成功" : "您已经点赞过!", ShadowToast.getTextOfLatestToast());
            // The count is 1 in both rounds: the second detail screen loads the stored count, and
            // the refusal adds nothing to it.
            assertEquals("1", text(detail, R.id.praise_txtview));
            detail.finish();
        }
    }

    @Test
    public void commentRowsLoadTheirHead_aRowWithoutHeadShowsTheDefaultNotTheLastOne() throws Exception {
        // The uploaded picture's id names the server files used as head images below.
        String id = new JSONObject(upload(login(OWNER), "湖边", png(240, 160))).getJSONObject("result").getString("picture_id");
        PhotoDetail.PhotoDetailComment withHead = new PhotoDetail.PhotoDetailComment();
        // A path without the base URL: CommentAdapter is given a relative faceUrl here.
        withHead.faceUrl = "upload/thumbnail/" + id + ".jpg";
        withHead.userName = "有头像";
        // getView with a null convertView inflates a new row; the parent is null since no list is
        // involved.
        View row = new CommentAdapter(AppHost.app(), List.of(withHead)).getView(0, null, null);
        layOut(row);// the head's load starts here
        assertEquals("有头像", text(row, R.id.txtview_user_name));

        PhotoDetail.PhotoDetailComment noHead = new PhotoDetail.PhotoDetailComment();
        noHead.faceUrl = "";
        // The same comment object now carries an absolute URL, this time to the full picture
        // rather than the thumbnail.
        withHead.faceUrl = BusConfig.URL_BASE + "upload/picture/" + id + ".png";
        // Two rows: the first with a head image, the second with an empty faceUrl.
        PhotoDetailCommentAdapter adapter = new PhotoDetailCommentAdapter(AppHost.app(), List.of(withHead, noHead));
        row = adapter.getView(0, null, null);
        layOut(row);
        ImageView head = (ImageView) row.findViewById(R.id.user_icon);
        android.graphics.drawable.Drawable loaded = head.getDrawable();
        assertTrue(loaded instanceof BitmapDrawable);
        assertEquals(row, adapter.getView(1, row, null));// the row is reused
        // head is the same ImageView because the row was reused; its drawable must have changed,
        // so the empty faceUrl replaced the first row's loaded head rather than keeping it.
        assertTrue(head.getDrawable() != loaded);
    }

    // ------------------------------------------------------------------ job 4: my scenery

    @Test
    public void myScenery_listsOwnPicturesLoadsMoreOpensRefreshesAndDeletes() throws Exception {
        // Twelve of ME's pictures fill a page of ten plus two more; the one from another account
        // must never show in ME's list.
        JSONObject me = login(ME);
        for (int i = 0; i < 12; i++) {
            upload(me, "地" + i, png(120, 90));
        }
        upload(login(OWNER), "别人的", png(120, 90));
        // MineActivity is set up while signed out, so tapping my_outwindow_view_btn opens the
        // sign-in screen, and the list screen follows only after giveBack.
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        Activity login = AppHost.tap(mine, R.id.my_outwindow_view_btn);
        login.findViewById(R.id.tv_login_sina).performClick();
        AppHost.settle();
        giveBack(mine, login);
        Activity scape = AppHost.follow();
        assertTrue(scape instanceof MyScapeActivity);
        AppHost.settle();
        ListView list = (ListView) scape.findViewById(R.id.listview);
        assertEquals(10, list.getAdapter().getCount() - 2);// header and footer rows
        // Pictures uploaded moments ago fall under the 今天 heading, and the newest, with caption "c
        // 地11", is listed.
        assertTrue(AppHost.texts(scape).contains("今天"));
        assertTrue(AppHost.texts(scape).contains("c 地11"));

        drag(list, 400, -3000);// the last row shows: the next page
        AppHost.settle();
        assertEquals(12, list.getAdapter().getCount() - 2);
        // 12 rows and no 别人的: the list holds only the signed-in user's pictures.
        assertFalse(AppHost.texts(scape).contains("别人的"));

        upload(me, "新地", png(120, 90));
        // The list is scrolled back to the top and given time to settle, because the pull-down
        // refresh only starts from the top.
        list.setSelection(0);
        AppHost.idleFor(100);
        drag(list, 10, 600);// pull down at the top
        AppHost.settle();
        // The refresh replaces the 12 rows with a fresh first page of 10, with the new picture
        // among them.
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertTrue(AppHost.texts(scape).contains("c 新地"));

        // Child 0 is the header row, so child 1 is the first picture, the newest, 新地.
        View firstRow = list.getChildAt(1).findViewById(R.id.ll_item);
        firstRow.performClick();
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof PhotoDetailActivityNew);
        AppHost.settle();
        assertTrue(AppHost.texts(detail).contains("c 新地"));

        // A long click on the same row opens a popup whose content view is the delete action.
        firstRow.performLongClick();
        PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().performClick();// 删除
        AppHost.settle();
        // One row fewer on screen: 10 - 1 = 9, as the list is not refilled to 10.
        assertEquals(9, list.getAdapter().getCount() - 2);
        assertFalse(AppHost.texts(scape).contains("c 新地"));
        // On the server, 13 of ME's pictures minus the deleted one leaves 12.
        assertEquals(12, myPictures().length());
    }

    @Test
    public void myScenery_withoutPicturesSaysSo() {
        signIn();
        // The list screen is built directly, not through MineActivity, for a signed-in user with
        // no pictures.
        Activity scape = Robolectric.buildActivity(MyScapeActivity.class).setup().get();
        AppHost.settle();
        assertTrue(AppHost.texts(scape).contains("数据为空"));
    }

    // ------------------------------------------------------------------ the device

    /** The device's media store: picked pictures and the camera's output file, by content Uri. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Maps a content Uri string to a file path; it is static so the tests and the provider
         * instance Robolectric creates share it, and it is cleared before each test.
         */
        static final Map<String, String> paths = new HashMap<String, String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (paths.containsKey(uri.toString())) {
                cursor.addRow(new Object[] {paths.get(uri.toString())});
            }
            return cursor;
        }

        /** The media scanner: starting the camera (target below 30) turns its file Uri into a content Uri of that file. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Each call hands out a new id, 100 plus the map's size: the first call gives .../100
            // and a second .../101; the method name is ignored and the file path arrives as arg.
            Uri uri = Uri.parse("content://media/external/images/media/" + (100 + paths.size()));
            paths.put(uri.toString(), arg);
            Bundle out = new Bundle();
            // The new Uri is returned under EXTRA_STREAM in the result Bundle.
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg, matching the JPEG files writeJpeg produces.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored through insert, delete or update; they return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** MediaStore.Images.Media.getBitmap as the framework has it (Robolectric's returns a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            InputStream in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
    }

    /** A JPEG in the gallery with the given EXIF orientation; returns its content Uri. */
    private static Uri galleryPicture(int width, int height, int orientation) throws IOException {
        // Every call rewrites the same cache file under the same Uri, so a second picture replaces
        // the first.
        final File file = new File(AppHost.app().getCacheDir(), "gallery.jpg");
        writeJpeg(file, width, height);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // The fixed id 7 cannot clash with the ids from DeviceMedia.call, which start at 100.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The path lets a DATA query find the file and its EXIF, while the supplier below serves
        // openInputStream for the same Uri.
        DeviceMedia.paths.put(uri.toString(), file.getPath());
        // The supplier opens a new stream on each read, so the picture can be read more than once;
        // the IOException is wrapped because the lambda cannot throw checked exceptions.
        shadowOf(AppHost.app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    /**
     * Encodes a bitmap of the given size as a JPEG at quality 90 into file, replacing whatever was
     * there.
     */
    private static void writeJpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Takes the device off the network; returns the network it had. */
    private static NetworkInfo offline() {
        // The current network is read before it is cleared, so the caller can put it back with
        // connectivity().setActiveNetworkInfo.
        NetworkInfo network = ((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        connectivity().setActiveNetworkInfo(null);
        return network;
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    // ------------------------------------------------------------------ the user

    private static Activity openWall() {
        // Opens the wall from the main screen and settles, so the first page has loaded before the
        // wall is returned.
        MainActivity main = AppHost.mainScreen();
        Activity wall = AppHost.tap(main, R.id.outwindow_scenery_btn);
        assertTrue(wall instanceof OutWindowViewActivity);
        AppHost.settle();
        return wall;
    }

    /** The title's camera icon, then a button of its menu. */
    private static void menuButton(Activity activity, int id) {
        activity.findViewById(R.id.imgview_photoing).performClick();
        // The latest popup is the icon's menu; the button is clicked inside its content view, and
        // idling lets any activity start it triggers run.
        PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(id).performClick();
        AppHost.idle();
    }

    private static void signIn() {
        // Signs in through the Mine screen's ll_login; asserting isLogin stops the test here if
        // the sign-in failed.
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        Activity login = AppHost.tap(mine, R.id.ll_login);
        login.findViewById(R.id.tv_login_sina).performClick();
        AppHost.settle();
        assertTrue(UserManger.getInstance().isLogin());
    }

    /** The camera from the wall's menu; it writes a photo of the size given (none for 0) where EXTRA_OUTPUT says and returns no data. */
    private static Activity takePhoto(Activity wall, int width, int height) throws IOException {
        menuButton(wall, R.id.photoing_btn);
        ShadowActivity.IntentForResult capture = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app chose where the camera writes; that Uri's path comes from DeviceMedia.paths,
        // filled when the app called the provider.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        if (width > 0) {
            writeJpeg(new File(DeviceMedia.paths.get(output.toString())), width, height);
        }
        // A null data Intent, as a camera writing to EXTRA_OUTPUT returns.
        shadowOf(wall).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppHost.idle();
        return followAfter(capture.intent);
    }

    /** A picture picked from the gallery, handed to DeliverUIActivity as the wall does. */
    private static Activity deliverWithPicture() throws IOException {
        // ORIENTATION_NORMAL, so no turn is involved in the posts made from this screen.
        Uri picked = galleryPicture(200, 100, ExifInterface.ORIENTATION_NORMAL);
        Activity wall = openWall();
        menuButton(wall, R.id.gallery_btn);
        ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
        shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.idle();
        return followAfter(pick.intent);
    }

    /** The activity started after the one asked for by the given intent (which the device answered). */
    private static Activity followAfter(Intent answered) {
        // If the next started activity recorded for the application is the answered picker or
        // camera Intent, it is dropped so AppHost.follow sees what the app started after the
        // result; filterEquals compares action, data, type, class and categories, not extras.
        Intent next = shadowOf(AppHost.app()).peekNextStartedActivity();
        if (next != null && next.filterEquals(answered)) {
            shadowOf(AppHost.app()).getNextStartedActivity();
        }
        return AppHost.follow();
    }

    /** The callee has finished: its result goes back to the caller. */
    private static void giveBack(Activity caller, Activity callee) {
        // The callee must have finished; its getIntent() is the request the caller made, which
        // receiveResult matches in order to deliver the result code and data the callee set.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        AppHost.idle();
    }

    private static void touch(View view, float x, float y) {
        // A down and an up 50 ms apart at the same point make a tap at view-relative coordinates;
        // x picks the column on the two-column wall.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** A slow finger drag (no fling) from fromY to toY. */
    private static void drag(View view, float fromY, float toY) {
        // Forty moves 100 ms apart spread the distance evenly: from 10 to 6000 the first move
        // lands at 10 + 5990 / 40 = 159.75, and over about 4 seconds the finger is slow enough not
        // to fling.
        long t = SystemClock.uptimeMillis();
        float x = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        int steps = 40;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 100, MotionEvent.ACTION_UP, x, toY, 0));
        AppHost.idle();
    }

    /** The place line of each picture on the wall, in order. */
    private static List<String> places(Activity wall) {
        List<String> texts = AppHost.texts(wall);
        List<String> places = new ArrayList<String>();
        // A place is the text just before a 赞 label: texts [湖11, 赞, 0, ...] yield 湖11; i + 1 <
        // size keeps the look-ahead in bounds.
        for (int i = 0; i + 1 < texts.size(); i++) {
            if ("赞".equals(texts.get(i + 1))) {
                places.add(texts.get(i));
            }
        }
        return places;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads the text of the TextView with that id inside view; a view of another type fails the
     * cast.
     */
    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** Measures and lays the row out at 480 wide, then lets its image load. */
    private static void layOut(View row) {
        // Exactly 480 wide with unconstrained height, then laid out at the measured height, as a
        // list would do before its images load.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        AppHost.settle();
        // The extra 200 ms gives the delayed image load time to finish.
        AppHost.idleFor(200);
    }

    // ------------------------------------------------------------------ the server

    private static JSONArray myPictures() throws Exception {
        // With the app signed in, its user's id is used; otherwise ME's id comes from a direct
        // login.
        String userId = UserManger.getInstance().getUser() != null ? UserManger.getInstance().getUser().getUserId()
                : login(ME).getString("user_id");
        return new JSONObject(post("api/PictureList/list", "user_id=" + userId + "&page_index=1&page_size=100"))
                .getJSONArray("result");
    }

    private static String post(String path, String body) throws IOException {
        // Base URL plus path gives the API endpoint; the body is sent as given, so callers pass
        // fields already joined and encoded.
        HttpURLConnection c = (HttpURLConnection) new URL(HostApplication.server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // For a status of 400 or more the error stream is read, so the server's error body is
        // returned rather than getInputStream throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JSONObject login(String weibo) throws Exception {
        // The same string is used as weibo_id and weibo_name; the result object holds the user_id
        // and access_token that upload and the cleanup use.
        return new JSONObject(post("api/User/login", "weibo_id=" + weibo + "&weibo_name=" + weibo)).getJSONObject("result");
    }

    /** Posts a picture as the given user, with caption "c " + place; returns the server's answer. */
    private static String upload(JSONObject user, String place, byte[] image) throws Exception {
        // Builds a multipart/form-data body in memory and posts it in one write.
        String boundary = "SceneryBoundary";
        HttpURLConnection c = (HttpURLConnection) new URL(HostApplication.server.getBaseUrl() + "api/Picture/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Four text parts: the user's id and token, the place, and the caption "c " plus the
        // place.
        String[][] fields = {{"user_id", user.getString("user_id")}, {"access_token", user.getString("access_token")},
                {"place", place}, {"content", "c " + place}};
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The image part is named fileName and labelled a.png with type image/png, which matches
        // the PNG bytes png() makes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileName\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(image);
        // The closing boundary ends with "--", marking the last part.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        c.getOutputStream().write(body.toByteArray());
        // Unlike post(), the error stream is not read, so a refused upload throws IOException and
        // fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A real PNG (RGB, a vertical gradient), written by hand. */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            // Each scanline starts with filter byte 0 (none), so the data is plain RGB rows of
            // height * (1 + 3 * width) bytes: 160 * 721 = 115360 for 240 by 160.
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(40);
                // Only green varies, with the row: row 0 gets 80, row 149 gets 229, and row 150
                // starts again at 80.
                raw.write(80 + y % 150);
                raw.write(200);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib format, the compression IDAT requires; close() finishes
        // the stream so all data is flushed.
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature opens the file, before the first chunk.
        png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // IHDR's 13 bytes: width, height, bit depth 8 and colour type 2 for RGB; the last three
        // bytes, compression, filter and interlace, stay 0 from allocate.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        // Each chunk is laid out as the length of the data alone, the 4-byte type, the data, then
        // a CRC computed over type and data.
        o.writeInt(data.length);
        o.write(name);
        o.write(data);
        // The CRC is a long; the int cast keeps its low 32 bits, which writeInt writes big-endian.
        o.writeInt((int) crc.getValue());
    }
}
