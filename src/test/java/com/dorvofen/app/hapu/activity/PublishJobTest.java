/*
 * Drives the app's publishing flows end to end under Robolectric: a user is registered once
 * through HttpUtil, a post is composed from the main screen's publish button, and the result is
 * checked against server queries and the home feed. logIn writes the stored session and token
 * before any activity is built, so each test calls it first. The static sessions map lives for the
 * whole JVM, so each mobile registers only once across tests. Screens Robolectric cannot host,
 * such as the tabbed picker, are skipped by handing their result intent straight to the main
 * activity with receiveResult. The helpers logIn, openPicker, pick and waitForToast are shared
 * with other job tests.
 */
package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.TabTextActivity;
import com.dorvofen.app.hapu.activity.main.DefaultPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishJobTest extends JobTest {

    /** The sessions of the users registered so far, by mobile, so that a user can log in again. */
    static final Map<String, ActionResult> sessions = new HashMap<>();

    /**
     * Registers the mobile only when no session is cached, then makes that session current: its
     * message becomes the stored user info and its token the access token.
     */
    static void logIn(String mobile, String nickName) {
        ActionResult user = sessions.get(mobile);
        if (user == null) {
            Map<String, String> register = new HashMap<>();
            register.put("mobile", mobile);
            register.put("nickName", nickName);
            register.put("sex", "1");
            // The register call's ActionResult carries the user JSON in its message and the token
            // in its map list; both are read below.
            user = HttpUtil.doPost("user/register.html", register);
            sessions.put(mobile, user);
        }
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, user.getMessage());
        // Clearing the in-memory user means no user from an earlier login is held, so the one just
        // stored is the one in effect.
        SysConstant.userInfo = null;
        SysConstant.ACCESS_TOKEN = user.getMapList().get("token");
    }

    /**
     * Taps the publish button of the main screen and its 发动态 (or 发好物), which opens the picker.
     */
    static Intent openPicker(final MainActivity main, String choice) throws Exception {
        // Waits until the 发动态 text is inside the root view, so the main screen has laid out its
        // publish menu before the taps below look for views.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(main.findViewById(R.id.rootView), "发动态");
            }
        });
        Finger.tap(main.findViewById(R.id.imgFaBuJianTou));
        Finger.tap(Finger.text(main, choice));
        // The intent the main screen started; callers hand it back to receiveResult as the
        // request, so the result is matched to the right launch.
        return Finger.started(main);
    }

    /**
     * Compares only against the latest toast, so an earlier matching toast followed by another one
     * does not satisfy the wait.
     */
    static void waitForToast(final String text) throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void publishedPostsShowInTheHomeFeed() throws Exception {
        logIn("13977778888", "发布者");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toPicker = openPicker(main, "发动态");
        // the picker is a TabActivity whose tabs Robolectric can't start: its text tab is started
        // under a plain activity in its place, which takes the result as the picker would
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<TabTextActivity> text = Robolectric.buildActivity(TabTextActivity.class);
        // The parent is set before setup, so the text tab is already a child of picker when it is
        // created.
        shadowOf(text.get()).setParent(picker);
        text.setup();
        ((EditText) text.get().findViewById(R.id.txtContent)).setText("今天天气不错");
        Finger.tap(Finger.text(text.get(), "确定"));
        // The result is read from picker, where the text tab leaves it, and delivered to main
        // under the request that opened the picker, which triggers the publish and its toast.
        shadowOf(main).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForToast("发布成功");
        // A second post with three picture paths goes straight through the API, so the feed must
        // show both a text post and a picture post.
        Map<String, String> pictures = new HashMap<>();
        pictures.put("text", "三张照片");
        pictures.put("picture", "publish/img/a.jpg,publish/img/b.jpg,publish/img/c.jpg");
        assertTrue(HttpUtil.doPost("publish/publishPicture.html", pictures).isSuccess());

        // The home page is built only after both posts exist, then polled until both texts appear
        // anywhere in its decor view.
        final DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(home.getWindow().getDecorView(), "今天天气不错") && Finger.shows(home.getWindow().getDecorView(), "三张照片");
            }
        });
    }

    /** A new circle of the user, and the phone's location fix, which it lets the app read. */
    static String circleAt(String title, String location) {
        Map<String, String> circle = new HashMap<>();
        circle.put("socialTitle", title);
        circle.put("themeId", "6");
        // The fix's fields are comma-separated; the picture test later expects its fourth field,
        // 杭州市, back as addressCity.
        System.setProperty("hapu.location", location);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return HttpUtil.doPost("social/createSocial.html", circle).getMapList().get("socialId");
    }

    /** Picks the circle and the place in their sheets, each refused while missing. */
    private static void chooseCircleAndPlace(DynamicAddActivity add, String circle, String place) throws Exception {
        // Each 确定 before a choice is made must be refused with a toast; the circle is checked
        // before the place, so the circle must be picked first.
        Finger.tap(Finger.text(add, "确定"));
        assertEquals("请选择圈圈", ShadowToast.getTextOfLatestToast());
        pick(add, "选择圈子", circle);
        Finger.tap(Finger.text(add, "确定"));
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());
        pick(add, "选择位置", place);
    }

    /** Opens a sheet and taps its row with the text, once the sheet has it. */
    static void pick(Activity add, String opener, final String row) throws Exception {
        // The sheet is the content of the application's latest popup window, so it must be read
        // right after the opener's tap, before any other popup appears.
        Finger.tap(Finger.text(add, opener));
        final View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Rows may arrive after the sheet opens, so the tap waits until the row's text is shown.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(sheet, row);
            }
        });
        Finger.tap(Finger.text(sheet, row));
    }

    @Test
    public void aPostWithTwoPicturesGoesIntoTheChosenCircleAtTheChosenPlace() throws Exception {
        logIn("13977770002", "骑手");
        String socialId = circleAt("骑行圈", "30.2741,120.1551,浙江省,杭州市,西湖区,杭州市西湖区龙井路1号");

        // the image picker is an embedded tab that Robolectric can't host: its result is where this starts
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toPicker = openPicker(main, "发动态");
        // The two colours give two photos, whose paths go under the images extra; the server later
        // holds exactly two pictures.
        Intent picked = new Intent().putStringArrayListExtra("images", new ArrayList<>(Gallery.photos("#3F7FBF", "#BF3F3F")));
        // Passed as the result code; the video test hands back a different code with a recording's
        // extras instead.
        shadowOf(main).receiveResult(toPicker, 12312445, picked);
        Intent toAdd = Finger.started(main);
        DynamicAddActivity add = Robolectric.buildActivity(DynamicAddActivity.class, toAdd).setup().get();
        Finger.tap(Finger.text(add, "确定"));
        // Empty content is refused before circle or place are checked.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.txtContent)).setText("环湖一圈");
        chooseCircleAndPlace(add, "骑行圈", "杭州市西湖区龙井路1号");
        Finger.tap(Finger.text(add, "确定"));
        // Only a complete post lets the composer finish; its result, delivered to main below, is
        // what publishes and raises the toast.
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForToast("发布成功");

        Map<String, String> query = new HashMap<>();
        query.put("themeId", "0");
        // Theme "0" queries the index list; the test takes its first row as the post just made, so
        // it relies on the newest post coming first.
        Map<String, String> post = HttpUtil.doPost("index/queryIndexPublishList.html", query).getResultList().get(0);
        assertEquals("环湖一圈", post.get("publishContent"));
        assertEquals(socialId, post.get("socialId"));
        assertEquals("杭州市", post.get("addressCity"));
        String[] pictures = post.get("publishImg").split(",");
        assertEquals(2, pictures.length);
        // Each stored picture URL must answer HTTP 200, which shows the uploads were stored, not
        // only their names.
        for (String picture : pictures) {
            assertEquals(200, ((HttpURLConnection) new URL(picture).openConnection()).getResponseCode());
        }
    }

    @Test
    public void aRecordedVideoPostShowsItsCoverInTheFeedAndTheCircle() throws Exception {
        logIn("13977770003", "摄像师");
        String socialId = circleAt("视频圈", "31.2304,121.4737,上海市,上海市,黄浦区,上海市黄浦区人民大道200号");
        String cover = Gallery.photos("#3FBF7F").get(0);
        // The video is written beside the cover photo, in the folder Gallery created for it.
        File video = new File(new File(cover).getParentFile(), "record.mp4");
        // A few bytes are enough: the test checks that the file is uploaded and served, not
        // played.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toPicker = openPicker(main, "发动态");
        // what the recorder tab hands back
        Intent recorded = new Intent().putExtra("videoPath", video.getPath()).putExtra("cover", cover)
                .putExtra("width", "720").putExtra("height", "1280").putExtra("duration", "3");
        shadowOf(main).receiveResult(toPicker, 12312447, recorded);
        Intent toAdd = Finger.started(main);
        DynamicAddActivity add = Robolectric.buildActivity(DynamicAddActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.txtContent)).setText("外滩的夜");
        chooseCircleAndPlace(add, "视频圈", "上海市黄浦区人民大道200号");
        Finger.tap(Finger.text(add, "确定"));
        shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForToast("发布成功");

        Map<String, String> query = new HashMap<>();
        query.put("socialId", socialId);
        // Reads the circle's own list, so the post must have landed in the chosen circle; the
        // first row is taken as the newest.
        Map<String, String> post = HttpUtil.doPost("social/queryNewPublishList.html", query).getResultList().get(0);
        assertEquals("外滩的夜", post.get("publishContent"));
        assertEquals("3", post.get("publishKind"));
        for (String file : new String[]{post.get("imgUrl"), post.get("videoUrl")}) {
            assertEquals(200, ((HttpURLConnection) new URL(file).openConnection()).getResponseCode());
        }
        final DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until a row drawn for the text exists; the row then must show its video
                // area.
                return feedRow(home.getWindow().getDecorView(), "外滩的夜") != null;
            }
        });
        assertEquals(View.VISIBLE, feedRow(home.getWindow().getDecorView(), "外滩的夜").findViewById(R.id.contentVideo).getVisibility());
    }

    /** The feed row whose content is the text, as the feed list draws it. */
    private static View feedRow(View view, String text) {
        // A txtContent view with the text marks a feed row, and its parent is returned as that
        // row.
        if (view.getId() == R.id.txtContent && text.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        // A ListView only has children for laid-out rows, so every adapter row is built with
        // getView and searched too; this runs before the plain child loop, which also applies
        // since ListView is a ViewGroup.
        for (int i = 0; view instanceof ListView && i < ((ListView) view).getAdapter().getCount(); i++) {
            View row = feedRow(((ListView) view).getAdapter().getView(i, null, (ListView) view), text);
            if (row != null) {
                return row;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = feedRow(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        // Null when no view under this one, built or laid out, shows the text; the first match in
        // depth-first order wins.
        return null;
    }
}
