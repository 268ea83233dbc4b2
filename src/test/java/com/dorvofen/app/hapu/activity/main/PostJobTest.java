/*
 * Follows posts under Robolectric from a reader's side. Users are logged in and posts seeded
 * through HttpUtil, then the home feed is opened and a post's screen is built from the intent the
 * tap started. Tests act on that screen (praise, collect, follow, comments, the more menu,
 * sharing) and check both the views and the server's records, through details, server queries and
 * the report list kept in system properties. open() is the common entry: it returns the post
 * screen only after the content text has appeared and a further 1.5 seconds have passed.
 * Tree-walking helpers find a feed row by its content text and list texts in screen order, so
 * tests can check placement without knowing the layout.
 */
package com.dorvofen.app.hapu.activity.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.app.hapu.activity.JobTest;
import com.dorvofen.app.hapu.activity.ProductJobTest;
import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoShareActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.dynamic.videoPackage.VideoPackageInfoActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's life after publishing, as a reader meets it: from the home feed to the post's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobTest extends JobTest {

    /** Opens the post with the text from the home feed, as a tap on its row does. */
    public static ContentInfoActivity open(final String text) throws Exception {
        // A new home screen on each call, so the feed is read fresh from the server; page 0 of its
        // pager holds the feed list.
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        final View feed = new HomeJobTest.ViewPagerPage(home, 0).list;
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(feed, text);
            }
        });
        Finger.tap(Finger.text(feed, text));
        // The post screen is built from the intent the feed tap started, and its content text
        // equals the tapped text once it has been set.
        final ContentInfoActivity post = Robolectric.buildActivity(ContentInfoActivity.class, Finger.started(home)).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) post.findViewById(R.id.txtContent)).getText().toString());
            }
        });
        // the screen first shows the feed's copy of the post, then the details it asks for: a
        // reader acts once they are in
        final long settled = System.currentTimeMillis() + 1500;
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        return post;
    }

    /**
     * The server's copy of a post, used to check what a screen action stored, for example
     * praiseNum and hasPraise.
     */
    static Map<String, String> details(String publishId) {
        Map<String, String> query = new HashMap<>();
        query.put("publishId", publishId);
        return HttpUtil.doPost("publish/getPublishDetails.html", query).getMapList();
    }

    /**
     * Waits for an exact text match on a TextView. On timeout, the AssertionError is replaced by
     * one that names the text still shown and the latest toast.
     */
    private static void waitForText(final View view, final String text) throws Exception {
        try {
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text.equals(((TextView) view).getText().toString());
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("still \"" + ((TextView) view).getText() + "\", toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void waitForToast(final String text) throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The resource id the view's drawable was created from, so icon states can be compared with
     * R.drawable ids.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void praiseCollectAndFollowFlipAndSurviveReopening() throws Exception {
        // The author's number is kept to check whom the follow button followed.
        String author = HomeJobTest.logIn("13988880001", "山友", "1").getMapList().get("userNo");
        HomeJobTest.post("", "今天去爬山");
        HomeJobTest.logIn("13988880002", "看客", "1");
        ContentInfoActivity post = open("今天去爬山");
        String publishId = post.getIntent().getStringExtra("publishId");
        View praises = post.findViewById(R.id.txtContentZanCount);
        // Praise toggles on, off and on again, with the server's praiseNum following each step; it
        // ends praised so the reopened screen can show that.
        Finger.tap(Finger.text(post, "赞"));
        waitForText(praises, "1");
        assertEquals(R.drawable.icon_shandian_zise, drawable((ImageView) post.findViewById(R.id.imgContentZan)));
        assertEquals("1", details(publishId).get("praiseNum"));
        Finger.tap(Finger.text(post, "赞"));
        waitForText(praises, "0");
        assertEquals("0", details(publishId).get("praiseNum"));
        Finger.tap(Finger.text(post, "赞"));
        waitForText(praises, "1");
        Finger.tap(Finger.text(post, "收藏"));
        waitForText(post.findViewById(R.id.txtCollectNum), "1");
        // The follow button reads 关注 before the tap.
        assertEquals("关注", ((TextView) post.findViewById(R.id.btnGuanZhu)).getText().toString());
        Finger.tap(post.findViewById(R.id.btnGuanZhu));
        // The follow is awaited on the server, since the button's new text is not checked.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HttpUtil.doPost("userFollow/queryMyFollowsIndex.html", new HashMap<String, String>()).getResultList().size() == 1;
            }
        });
        assertEquals(author, HttpUtil.doPost("userFollow/queryMyFollowsIndex.html", new HashMap<String, String>()).getResultList().get(0).get("userNo"));

        // Reopening from a new home screen must show the stored state: the praise count and icon,
        // the collect count and red icon, and hasPraise, hasCollect and hasFollowed all 1 in the
        // details.
        ContentInfoActivity again = open("今天去爬山");
        waitForText(again.findViewById(R.id.txtContentZanCount), "1");
        assertEquals(R.drawable.icon_shandian_zise, drawable((ImageView) again.findViewById(R.id.imgContentZan)));
        assertEquals("1", ((TextView) again.findViewById(R.id.txtCollectNum)).getText().toString());
        assertEquals(R.drawable.shoucang_red, drawable((ImageView) again.findViewById(R.id.imgCollect)));
        Map<String, String> seen = details(publishId);
        assertEquals("1", seen.get("hasPraise"));
        assertEquals("1", seen.get("hasCollect"));
        assertEquals("1", seen.get("hasFollowed"));
    }

    /** Writes the text into the bottom input that the screen has opened, sends it, and waits for it in the comments. */
    private static void send(final ViewGroup comments, final String text) throws Exception {
        // The bottom input is the latest popup window, so the caller must just have opened it by
        // tapping 评论 or a comment.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) input.findViewById(R.id.txtValue)).setText(text);
        Finger.tap(Finger.text(input, "评论"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(comments, text);
            }
        });
    }

    /**
     * The comment row is taken as three levels above the text view of the comment, which ties this
     * helper to the row's layout.
     */
    private static View row(ViewGroup comments, String text) {
        return (View) ((View) ((View) Finger.text(comments, text).getParent()).getParent()).getParent();
    }

    @Test
    public void commentsRepliesPraiseDeleteAndReportOfAPost() throws Exception {
        // The author comments through the server with commentId 0, a top-level comment, and its id
        // is kept for the report check.
        HomeJobTest.logIn("13988880003", "野餐人", "1");
        HomeJobTest.post("", "周末野餐");
        final ContentInfoActivity post = open("周末野餐");
        String publishId = post.getIntent().getStringExtra("publishId");
        Map<String, String> first = new HashMap<>();
        first.put("publishId", publishId);
        first.put("commentId", "0");
        first.put("content", "作者先说两句");
        String authorComment = HttpUtil.doPost("userComment/addComment.html", first).getMapList().get("id");
        HomeJobTest.logIn("13988880004", "路人甲", "1");

        final ContentInfoActivity reader = open("周末野餐");
        final ViewGroup comments = reader.findViewById(R.id.contentPing);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(comments, "作者先说两句");
            }
        });
        Finger.tap(Finger.text(reader, "评论"));
        send(comments, "沙发");
        Finger.tap(Finger.text(reader, "评论"));
        send(comments, "第二条");
        // Tapping a comment opens the input as a reply to that comment.
        Finger.tap(Finger.text(comments, "沙发"));
        send(comments, "回复沙发");
        // Screen order: the newest top-level comment first, the reply right after its parent
        // inside that row, and the author's older comment last.
        assertEquals("第二条,沙发,回复沙发,作者先说两句", order(comments, "第二条", "回复沙发", "沙发", "作者先说两句"));
        // The reply sits in the nested contentList of the parent comment.
        assertTrue(Finger.shows(row(comments, "沙发").findViewById(R.id.contentList), "回复沙发"));
        assertTrue(Finger.shows(row(comments, "作者先说两句"), "野餐人"));

        // The praise-count view is taken once, while the row is looked up again before each tap.
        View zan = row(comments, "作者先说两句").findViewById(R.id.txtZanCount);
        Finger.tap(row(comments, "作者先说两句").findViewById(R.id.contentZan));
        waitForText(zan, "1");
        Finger.tap(row(comments, "作者先说两句").findViewById(R.id.contentZan));
        waitForText(zan, "0");

        // A delete by long-press must remove exactly one child of the comment area.
        final int rows = comments.getChildCount();
        Finger.longPress(Finger.text(comments, "第二条"));
        Finger.tap(Finger.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getChildCount() == rows - 1 && !Finger.shows(comments, "第二条");
            }
        });
        Map<String, String> page = new HashMap<>();
        page.put("publishId", publishId);
        List<Map<String, String>> stored = HttpUtil.doPost("userComment/getCommentList.html", page).getResultList();
        assertEquals(2, stored.size());

        Finger.longPress(Finger.text(comments, "作者先说两句"));
        // Reporting goes through two sheets, the action and then the reason. The stored report
        // names the comment's id, tipOffType 1 and the reason.
        Finger.tap(Finger.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "匿名举报此评论"));
        Finger.tap(Finger.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "垃圾广告"));
        waitForToast("举报成功");
        Map<?, ?> report = lastReport();
        assertEquals(authorComment, report.get("tipOffContentId"));
        assertEquals("1", report.get("tipOffType"));
        assertEquals("垃圾广告", report.get("reason"));
    }

    /** The newest report the server holds. */
    private static Map<?, ?> lastReport() {
        // Reports are kept in a list under the hapu.server.tipOffs system property, and the newest
        // is the last element.
        List<?> reports = (List<?>) System.getProperties().get("hapu.server.tipOffs");
        return (Map<?, ?>) reports.get(reports.size() - 1);
    }

    /**
     * A popup window must have been shown before this is called.
     */
    private static View sheet() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theMenuDeletesOnesOwnPostReportsAnotherAndTheAuthorIsBlocked() throws Exception {
        HomeJobTest.logIn("13988880005", "发帖人", "1");
        HomeJobTest.post("", "别人的帖子");
        // The first entry of the index list is taken as the post just made; its id and author feed
        // the report and blacklist checks.
        String other = HttpUtil.doPost("index/queryIndexPublishList.html", new HashMap<String, String>()).getResultList().get(0).get("publishId");
        String author = HttpUtil.doPost("index/queryIndexPublishList.html", new HashMap<String, String>()).getResultList().get(0).get("userNo");
        HomeJobTest.logIn("13988880006", "删帖人", "1");
        HomeJobTest.post("", "我的帖子");

        ContentInfoActivity mine = open("我的帖子");
        String publishId = mine.getIntent().getStringExtra("publishId");
        // Deleting one's own post asks for confirmation, closes the screen, drops the post from
        // the index list and makes its details answer 内容不存在.
        Finger.tap(Finger.text(mine, "更多"));
        Finger.tap(Finger.text(sheet(), "删除"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        waitForToast("删除成功");
        assertTrue(mine.isFinishing());
        assertFalse(HttpUtil.doPost("index/queryIndexPublishList.html", new HashMap<String, String>()).getMessage().contains("我的帖子"));
        Map<String, String> query = new HashMap<>();
        query.put("publishId", publishId);
        assertEquals("内容不存在", HttpUtil.doPost("publish/getPublishDetails.html", query).getMessage());

        ContentInfoActivity others = open("别人的帖子");
        Finger.tap(Finger.text(others, "更多"));
        Finger.tap(Finger.text(sheet(), "举报"));
        Finger.tap(Finger.text(sheet(), "色情低俗"));
        waitForToast("举报成功");
        Map<?, ?> report = lastReport();
        // A post report is stored against the post's id, with tipOffType 2.
        assertEquals(other, report.get("tipOffContentId"));
        assertEquals("2", report.get("tipOffType"));

        // 主页 opens the author's page. Its 更多 sheet offers the blacklist entry under either label,
        // and the entry is then tapped by id.
        Finger.tap(Finger.text(others, "主页"));
        final UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, Finger.started(others)).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(page.findViewById(R.id.txtNickName), "发帖人");
            }
        });
        Finger.tap(Finger.text(page, "更多"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(sheet(), "加入黑名单") || Finger.shows(sheet(), "拉黑");
            }
        });
        Finger.tap(sheet().findViewById(R.id.btnBlack));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        waitForToast("拉黑成功");
        List<Map<String, String>> blocked = HttpUtil.doPost("userBlacklist/myBlacklist.html", new HashMap<String, String>()).getResultList();
        // The first blacklist entry is the author of the reported post.
        assertEquals(author, blocked.get(0).get("userNo"));
    }

    @Test
    public void aPicturePostOpensFromTheFeedAndItsPosterShowsItsAuthorAndPictures() throws Exception {
        HomeJobTest.logIn("13988880010", "摄影师", "1");
        Map<String, String> pictures = new HashMap<>();
        pictures.put("text", "湖边的早晨");
        pictures.put("picture", "publish/img/lake.jpg,publish/img/boat.jpg");
        assertTrue(HttpUtil.doPost("publish/publishPicture.html", pictures).isSuccess());
        HomeJobTest.logIn("13988880011", "路人", "1");
        ContentInfoActivity post = open("湖边的早晨");
        // A picture post shows its pictures in a pager that has a non-zero height.
        View pager = post.findViewById(R.id.viewPager);
        assertTrue(pager.isShown() && pager.getHeight() > 0);
        Finger.tap(Finger.text(post, "更多"));
        Finger.tap(Finger.text(sheet(), "分享"));
        ContentInfoShareActivity poster = Robolectric.buildActivity(ContentInfoShareActivity.class, Finger.started(post)).setup().get();
        // what 生成画报 and the channels capture
        ViewGroup content = poster.findViewById(R.id.content);
        // The poster shows the author's name, and HAPU号： followed by the userNo extra of the post
        // screen's intent.
        assertTrue(Finger.shows(content, "摄影师") && Finger.shows(content, "HAPU号：" + post.getIntent().getStringExtra("userNo")));
        assertEquals(content, poster.findViewById(R.id.contentImage).getParent());
    }

    @Test
    public void aPostSharedFromTheFeedIsSavedAsAPosterAndSentToAChannel() throws Exception {
        // Storage is granted and mounted. Shares go to a new directory under java.io.tmpdir, named
        // with System.nanoTime and set as hapu.share.dir, so the file count below starts from an
        // empty directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        final java.io.File shares = new java.io.File(System.getProperty("java.io.tmpdir"), "shares-" + System.nanoTime());
        System.setProperty("hapu.share.dir", shares.getPath());
        HomeJobTest.logIn("13988880007", "分享者", "1");
        HomeJobTest.post("", "值得分享的一天");
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        final ListView feed = new HomeJobTest.ViewPagerPage(home, 0).list;
        // The share button in the post's feed row opens the poster directly, without passing
        // through the post screen.
        Finger.tap(feedRow(feed, "值得分享的一天").findViewById(R.id.contentShare));
        final ContentInfoShareActivity poster = Robolectric.buildActivity(ContentInfoShareActivity.class, Finger.started(home)).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(poster.getWindow().getDecorView(), "生成画报");
            }
        });
        assertTrue(Finger.shows(poster.getWindow().getDecorView(), "分享者"));
        Finger.tap(Finger.text(poster, "生成画报"));
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("画报已保存：") && new java.io.File(saved.substring("画报已保存：".length())).length() > 0);
        Finger.tap(Finger.text(poster, "微信"));
        // The wait ends once the share directory holds two files; list() returns null while the
        // directory does not exist.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shares.list() != null && shares.list().length == 2;
            }
        });
    }

    /**
     * Publishes a short video as the logged-in user, with the cover and video paths built from the
     * same file stem; the test fails if the server refuses.
     */
    static void video(String title, String file) {
        Map<String, String> video = new HashMap<>();
        video.put("text", title);
        video.put("picture", "publish/video/cover/" + file + ".jpg");
        video.put("video", "publish/video/" + file + ".mp4");
        assertTrue(HttpUtil.doPost("publish/publishShortVideo.html", video).isSuccess());
    }

    @Test
    public void aUsersCollectionListsTheirVideosInOrderAndPlaysOne() throws Exception {
        String author = HomeJobTest.logIn("13988880008", "拍客", "1").getMapList().get("userNo");
        video("第一集", "one");
        video("第二集", "two");
        HomeJobTest.logIn("13988880009", "观众", "1");
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        final ListView feed = new HomeJobTest.ViewPagerPage(home, 0).list;
        // Tapping a video row opens the short-video screen.
        Finger.tap(feedRow(feed, "第一集"));
        ShortVideoActivity2 fromFeed = Robolectric.buildActivity(ShortVideoActivity2.class, Finger.started(home)).setup().get();
        ProductJobTest.waitShows(fromFeed.findViewById(R.id.txtDesc), "第一集");
        // The row's head opens the author's page, passing the author's number as userId.
        Finger.tap(feedRow(feed, "第一集").findViewById(R.id.contentHead));
        Intent toPage = Finger.started(home);
        assertEquals(author, toPage.getStringExtra("userId"));
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, toPage).setup().get();
        // The 合集 tab is page 2 of the user page's pager.
        Finger.tap(Finger.text(page.findViewById(R.id.tab_home), "合集"));
        final View collections = HomeJobTest.shownPage(page.findViewById(R.id.viewPager), 2);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(collections, "拍客的视频");
            }
        });
        // The collection counts both videos.
        assertTrue(Finger.shows(collections, "2个视频"));
        Finger.tap(Finger.text(collections, "拍客的视频"));
        final VideoPackageInfoActivity collection = Robolectric.buildActivity(VideoPackageInfoActivity.class, Finger.started(page)).setup().get();
        final View episodes = collection.findViewById(R.id.listView);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(episodes, "第二集");
            }
        });
        // Episodes are numbered in publishing order.
        assertEquals("01,第一集,02,第二集", order(episodes, "01", "第一集", "02", "第二集"));
        Finger.tap(Finger.text(episodes, "第二集"));
        final ShortVideoActivity2 player = Robolectric.buildActivity(ShortVideoActivity2.class, Finger.started(collection)).setup().get();
        // The player receives the stored video path as videoUrl.
        assertEquals("publish/video/two.mp4", player.getIntent().getStringExtra("videoUrl"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.findViewById(R.id.imgCover).getVisibility() == View.GONE;
            }
        });
    }

    /** The feed's row whose content is the text, scrolled to as a finger would. */
    private static View feedRow(final ListView feed, final String text) throws Exception {
        // A one-element array lets the callable hand the found row back.
        final View[] row = new View[1];
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each pass first looks among the laid-out views. If the row is not there, every
                // adapter row is built off screen with getView, and the list is moved to any row
                // that shows the text, so a later pass finds it on screen.
                row[0] = rowOnScreen(feed, text);
                for (int i = 0; row[0] == null && i < feed.getAdapter().getCount(); i++) {
                    if (Finger.shows(feed.getAdapter().getView(i, null, feed), text)) {
                        feed.setSelection(i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /**
     * Depth-first search for a txtContent TextView whose text matches exactly; it returns that
     * view's parent as the row, or null.
     */
    private static View rowOnScreen(View view, String text) {
        if (view.getId() == R.id.txtContent && text.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowOnScreen(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** The texts in the order the screen shows them. */
    private static String order(View view, String... texts) {
        // For example, a list that shows A above B, asked for texts B and A, gives A,B; the order
        // of the arguments does not matter.
        StringBuilder out = new StringBuilder();
        collect(view, texts, out);
        return out.toString();
    }

    private static void collect(View view, String[] texts, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden texts
        // never count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // A text view that matches more than one of the given texts is appended once per
            // match.
            for (String text : texts) {
                if (text.equals(((TextView) view).getText().toString())) {
                    out.append(out.length() > 0 ? "," : "").append(text);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, out);
        }
    }
}
