/*
 * Drives the circle screens under Robolectric against the test server. Each test logs users in and
 * seeds circles, posts, products or videos through HttpUtil, then builds the screens a user would
 * reach. Screens are chained by taking the Intent that a tap started (Finger.started) and building
 * the next activity from it, so each step's extras come from the previous screen rather than from
 * the test. Loading is asynchronous, so most checks wait through Finger.waitFor on shown text, a
 * toast, a dialog or the latest popup window. Small helpers wrap these recurring steps, and the
 * last test checks the same circle rules straight against the server without any screen.
 */
package com.dorvofen.app.hapu.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.activity.JobTest;
import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.MainActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.TabTextActivity;
import com.dorvofen.app.hapu.activity.dynamic.search.DynamicSearchActivity;
import com.dorvofen.app.hapu.activity.main.qqPageView.QQPagerView;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoShareActivity;
import com.dorvofen.app.hapu.activity.qq.QQUserListActivity;
import com.dorvofen.app.hapu.activity.qq.add.QQAddActivity;
import com.dorvofen.app.hapu.activity.qq.add.QQAddPreActivity;
import com.dorvofen.app.hapu.activity.qq.mater.QQMasterDetailActivity;
import com.dorvofen.app.hapu.activity.qq.mater.QQMasterMoreSettingActivity;
import com.dorvofen.app.hapu.activity.qq.mater.QQMasterMoreUpdateNameActivity;
import com.dorvofen.app.hapu.activity.qq.mater.QQMasterUpdateDescActivity;
import com.dorvofen.app.hapu.activity.qq.myqq.MyQQListActivity;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * The circle jobs, as the Mine tab and the 圈圈 tab offer them.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobTest extends JobTest {

    /**
     * Fetches the page at the index from the list screen's pager first, then waits until it shows
     * the text, so the wait is on that page and not on whichever page is current later; a timeout
     * in Finger.waitFor surfaces as an AssertionError that fails the caller.
     */
    private static View page(MyQQListActivity circles, final int index, final String shows) throws Exception {
        final View page = HomeJobTest.shownPage(circles.findViewById(R.id.viewPager), index);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(page, shows);
            }
        });
        return page;
    }

    /**
     * One user owns one circle and has joined another, so each tab of the list must hold exactly
     * the circle that belongs there.
     */
    @Test
    public void myCirclesListTheMadeAndTheJoinedEachInTheirTab() throws Exception {
        // The first user makes a circle and the second makes another, and the second then joins
        // the first one's circle.
        HomeJobTest.logIn("13999990001", "书友", "1");
        String club = HomeJobTest.circle("读书会", "1");
        HomeJobTest.logIn("13999990002", "摄影师", "1");
        HomeJobTest.circle("摄影圈", "6");
        Map<String, String> join = new HashMap<>();
        join.put("socialId", club);
        // The join is posted while the second user is the last one logged in, so the membership is
        // theirs.
        HttpUtil.doPost("social/joinSocial.html", join);

        // The list screen is built from the intent the Mine screen's tap started, not from an
        // empty one.
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的圈圈"));
        MyQQListActivity circles = Robolectric.buildActivity(MyQQListActivity.class, Finger.started(mine)).setup().get();
        // Page 0 holds the circles the user made, so the joined circle must not appear there.
        View made = page(circles, 0, "摄影圈");
        assertFalse(Finger.shows(made, "读书会"));
        ImageView review = made.findViewById(R.id.imgStatus);
        // getCreatedFromResId gives the resource the status image was set from; a just-made circle
        // carries the under-review icon.
        assertEquals(R.drawable.icon_qq_shenhe_ing, shadowOf(review.getDrawable()).getCreatedFromResId());

        // Tapping the tab label moves the pager to page 1, the circles the user joined.
        Finger.tap(Finger.text(circles.findViewById(R.id.tab_home), "我加入的"));
        View joined = page(circles, 1, "读书会");
        assertFalse(Finger.shows(joined, "摄影圈"));
        // A joined row opens the circle page, with the id that HomeJobTest.circle returned passed
        // under socialId.
        Finger.tap(Finger.text(joined, "读书会"));
        Intent toCircle = Finger.started(circles);
        assertEquals(QQInfoActivity.class.getName(), toCircle.getComponent().getClassName());
        assertEquals(club, toCircle.getStringExtra("socialId"));
    }

    /** Waits until the view shows the text. */
    static void waitShows(final View view, final String text) throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(view, text);
            }
        });
    }

    /** The circle's member list, opened from its page, once it has loaded. */
    private static View members(QQInfoActivity page, String shows) throws Exception {
        // The member count label is the way into the member list, and the list screen is built
        // from the intent that this tap started.
        Finger.tap(page.findViewById(R.id.txtUserCount));
        QQUserListActivity members = Robolectric.buildActivity(QQUserListActivity.class, Finger.started(page)).setup().get();
        // Waiting on a name known to be listed makes sure the list has loaded before a caller
        // checks that another name is absent, which an empty list would otherwise pass.
        waitShows(members.findViewById(R.id.listView), shows);
        return members.findViewById(R.id.listView);
    }

    /**
     * Covers the whole visit to a circle: finding it through search, joining with the owner
     * followed, posting into it, seeing its posts and products, and quitting.
     */
    @Test
    public void aCirclesPageJoinsAndQuitsAndShowsItsNewPostsProductsAndMembers() throws Exception {
        // The owner seeds a product into the circle through the server, with productImg sent as an
        // empty JSON array.
        HomeJobTest.logIn("13999990011", "团长", "1");
        String club = HomeJobTest.circle("跑步团", "6");
        Map<String, String> shoes = new HashMap<>();
        shoes.put("productDes", "九成新跑鞋");
        shoes.put("productPrice", "199");
        shoes.put("productImg", "[]");
        shoes.put("socialId", club);
        assertTrue(HttpUtil.doPost("product/addProduct.html", shoes).isSuccess());
        // A second user then comes to the circle as a newcomer.
        HomeJobTest.logIn("13999990012", "新跑友", "1");

        // the circle as the search page recommends it
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        Finger.tap(Finger.text(home, "搜索"));
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class, Finger.started(home)).setup().get();
        waitShows(search.findViewById(R.id.contentQQList), "跑步团");
        Finger.tap(Finger.text(search.findViewById(R.id.contentQQList), "跑步团"));
        QQInfoActivity page = Robolectric.buildActivity(QQInfoActivity.class, Finger.started(search)).setup().get();
        // Before the join, the count shows only the owner.
        waitShows(page.findViewById(R.id.txtUserCount), "1人加入");
        Finger.tap(Finger.text(page, "加入圈圈"));
        // ShadowDialog.getLatestDialog returns null until a dialog has been shown, so the join
        // dialog is awaited before it is read.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        final View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog offers to follow the owner too; ticking its checkbox before 确定 is expected to
        // end in the 已关注圈主 toast.
        waitShows(tip, "同时关注圈主“团长”");
        Finger.tap(tip.findViewById(R.id.checkbox));
        Finger.tap(Finger.text(tip, "确定"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注圈主".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Once joined, both the newcomer and the owner are listed as members.
        View list = members(page, "新跑友");
        assertTrue(Finger.shows(list, "团长"));

        // a post into the circle from its page: the picker's text tab, under a plain parent
        Finger.tap(Finger.text(page, "发布"));
        // The publish sheet is the latest popup window, and its 发动态 row starts the picker, whose
        // intent is kept so the result can be delivered back later.
        Finger.tap(Finger.text(sheet(), "发动态"));
        Intent toPicker = Finger.started(page);
        // TabTextActivity runs under a bare Activity parent, and the test reads the result from
        // that parent.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // The text tab gets the extras of the picker intent, as if the picker had passed them on.
        ActivityController<TabTextActivity> text = Robolectric.buildActivity(TabTextActivity.class, new Intent().putExtras(toPicker));
        shadowOf(text.get()).setParent(picker);
        text.setup();
        ((EditText) text.get().findViewById(R.id.txtContent)).setText("晨跑五公里");
        Finger.tap(Finger.text(text.get(), "确定"));
        // The parent's result code and intent are handed back to the circle page as the result of
        // the original picker intent, as the picker would return them.
        shadowOf(page).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "发布成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // pulled down to refresh
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // After the refresh, the new post appears on page 0 of the circle's own pager.
        waitShows(HomeJobTest.shownPage(page.findViewById(R.id.viewPager), 0), "晨跑五公里");
        Finger.tap(Finger.text(page.findViewById(R.id.tab_home), "好物"));
        // Page 2, under the 好物 tab, lists the product seeded at the start.
        waitShows(HomeJobTest.shownPage(page.findViewById(R.id.viewPager), 2), "九成新跑鞋");

        // The joined button carries the quit action. Afterwards the join prompt returns, and the
        // member list, awaited on the owner, no longer holds the newcomer.
        Finger.tap(Finger.text(page, "已加入 · 退出圈圈"));
        waitShows(page.findViewById(R.id.contentJoinNo), "加入圈圈");
        assertFalse(Finger.shows(members(page, "团长"), "新跑友"));
    }

    /** The circle's page, once its details have arrived. */
    private static QQInfoActivity circlePage(String socialId, String shows) throws Exception {
        // Built straight from a socialId extra, so each call reads the circle afresh from the
        // server; waiting on the name makes sure the details have arrived.
        QQInfoActivity page = Robolectric.buildActivity(QQInfoActivity.class, new Intent().putExtra("socialId", socialId)).setup().get();
        waitShows(page.findViewById(R.id.txtSocialName), shows);
        return page;
    }

    /** Types into the editor that the screen started, and submits it. */
    private static void edit(Activity from, Class<? extends Activity> editor, String typed) throws Exception {
        // Built from the intent that the previous screen's tap started, so that tap must have just
        // happened. The wait on isFinishing ends once the submit has gone through and the editor
        // has closed.
        Activity edit = Robolectric.buildActivity(editor, Finger.started(from)).setup().get();
        ((EditText) edit.findViewById(R.id.txtInput)).setText(typed);
        Finger.tap(Finger.text(edit, "确定"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
    }

    /**
     * Only the circle owner can reach these edit screens; both edits are checked on a freshly
     * loaded page.
     */
    @Test
    public void theOwnerRenamesTheCircleAndRewritesItsDescription() throws Exception {
        HomeJobTest.logIn("13999990021", "老圈主", "1");
        String club = HomeJobTest.circle("茶友会", "1");
        QQInfoActivity page = circlePage(club, "茶友会");
        Finger.tap(Finger.text(page, "详情"));
        Intent toDetail = Finger.started(page);
        assertEquals(QQMasterDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        QQMasterDetailActivity detail = Robolectric.buildActivity(QQMasterDetailActivity.class, toDetail).setup().get();
        // The detail screen lists the owner among the circle's users.
        assertTrue(Finger.shows(detail.findViewById(R.id.contentSocialUser), "老圈主"));
        Finger.tap(Finger.text(detail, "修改简介"));
        edit(detail, QQMasterUpdateDescActivity.class, "每周六下午品茶");
        // The name is changed from a deeper screen, reached through 更多设置.
        Finger.tap(Finger.text(detail, "更多设置"));
        QQMasterMoreSettingActivity more = Robolectric.buildActivity(QQMasterMoreSettingActivity.class, Finger.started(detail)).setup().get();
        Finger.tap(Finger.text(more, "修改名称"));
        edit(more, QQMasterMoreUpdateNameActivity.class, "品茶会");

        // A new page shows the new name only if the server stored it, and the detail screen opened
        // from it then shows the new description.
        page = circlePage(club, "品茶会");
        Finger.tap(Finger.text(page, "详情"));
        detail = Robolectric.buildActivity(QQMasterDetailActivity.class, Finger.started(page)).setup().get();
        assertTrue(Finger.shows(detail.findViewById(R.id.txtDesc), "每周六下午品茶"));
    }

    /** Taps the row with the text in the sheet that the opener shows, once it has loaded. */
    private static void pick(Activity screen, String opener, final String row) throws Exception {
        Finger.tap(Finger.text(screen, opener));
        // The latest popup may still be one from an earlier step, or there may be none yet, so the
        // wait checks both that a sheet exists and that it lists the row.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sheet() != null && Finger.shows(sheet(), row);
            }
        });
        Finger.tap(Finger.text(sheet(), row));
    }

    /**
     * Returns the content of the most recent popup window the application has shown, or null if
     * none has been shown yet.
     */
    private static View sheet() {
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return sheet == null ? null : sheet.getContentView();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void creatingACircleNeedsPowerAndTheNewCircleWaitsForReview() throws Exception {
        // The user number from the login response is kept so that power can be credited to this
        // user below.
        String userNo = HomeJobTest.logIn("13999990031", "跑者", "1").getMapList().get("userNo");
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的圈圈"));
        Intent toCircles = Finger.started(mine);
        MyQQListActivity circles = Robolectric.buildActivity(MyQQListActivity.class, toCircles).setup().get();
        // With no circles of their own, page 0 shows the create button in place of a list.
        Finger.tap(Finger.text(page(circles, 0, "立即创建"), "立即创建"));
        Intent toPre = Finger.started(circles);
        final QQAddPreActivity refused = Robolectric.buildActivity(QQAddPreActivity.class, toPre).setup().get();
        // Without power, the pre-creation screen names the 1000 threshold in its tip and hides the
        // submit button.
        waitShows(refused.findViewById(R.id.txtTip), "1000");
        assertEquals(View.GONE, refused.findViewById(R.id.btnSubmit).getVisibility());

        // A record of 1000 power for this user is added to the list kept under the
        // hapu.server.powerLog system property; the unchecked cast of that list is what the
        // suppression on the test covers.
        Map<String, String> earned = new HashMap<>();
        earned.put("userNo", userNo);
        earned.put("power", "1000");
        ((List<Map<String, String>>) System.getProperties().get("hapu.server.powerLog")).add(earned);
        // A second screen built from the same intent queries again and now offers 立即创建.
        QQAddPreActivity pre = Robolectric.buildActivity(QQAddPreActivity.class, toPre).setup().get();
        waitShows(pre.findViewById(R.id.btnSubmit), "立即创建");
        Finger.tap(pre.findViewById(R.id.btnSubmit));
        QQAddActivity add = Robolectric.buildActivity(QQAddActivity.class, Finger.started(pre)).setup().get();

        // The cover comes from the gallery: Gallery.photos sets up the photos first, the tap opens
        // the picker, and Gallery.pick completes the choice on the add screen.
        Gallery.photos("#BF7F3F");
        Finger.tap(Finger.text(add, "选择图片"));
        Gallery.pick(add);
        ((EditText) add.findViewById(R.id.txtQQName)).setText("夜跑团");
        ((EditText) add.findViewById(R.id.txtDesc)).setText("每晚八点江边集合");
        // The type is chosen from a sheet and confirmed with that sheet's own 提交 button.
        pick(add, "选择类型", "运动");
        Finger.tap(Finger.text(sheet(), "提交"));
        // The location comes from the hapu.location property: coordinates, then regions, then an
        // address. Both the property and fine-location permission are in place before 选择位置, whose
        // sheet then lists that address.
        System.setProperty("hapu.location", "30.2741,120.1551,浙江省,杭州市,西湖区,杭州市西湖区龙井路1号");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        pick(add, "选择位置", "杭州市西湖区龙井路1号");
        Finger.tap(Finger.text(add, "确定"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "创建成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The list is rebuilt from the original intent so it loads again and shows the new circle
        // under review.
        circles = Robolectric.buildActivity(MyQQListActivity.class, toCircles).setup().get();
        ImageView review = page(circles, 0, "夜跑团").findViewById(R.id.imgStatus);
        assertEquals(R.drawable.icon_qq_shenhe_ing, shadowOf(review.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCirclesPosterIsSavedAsAnImage() throws Exception {
        HomeJobTest.logIn("13999990041", "画家", "1");
        String club = HomeJobTest.circle("写生社", "2");
        Map<String, String> sketch = new HashMap<>();
        sketch.put("text", "西湖写生");
        sketch.put("socialId", club);
        sketch.put("picture", "publish/img/lake.jpg");
        // A picture post into the circle gives the poster something to show beyond the circle's
        // name.
        assertTrue(HttpUtil.doPost("publish/publishPicture.html", sketch).isSuccess());
        QQInfoActivity page = circlePage(club, "写生社");
        waitShows(HomeJobTest.shownPage(page.findViewById(R.id.viewPager), 0), "西湖写生");
        Finger.tap(Finger.text(page, "分享"));
        final QQInfoShareActivity poster = Robolectric.buildActivity(QQInfoShareActivity.class, Finger.started(page)).setup().get();
        waitShows(poster.getWindow().getDecorView(), "生成画报");
        assertTrue(Finger.shows(poster.findViewById(R.id.content), "写生社"));
        // Storage permission is granted before saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Finger.tap(Finger.text(poster, "生成画报"));
        // The toast is read straight after the tap, so saving and its toast must both happen
        // within the tap. The toast carries the saved file's path after its prefix, and that file
        // must be non-empty.
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("画报已保存：") && new java.io.File(saved.substring("画报已保存：".length())).length() > 0);
    }

    /** A short video of the user into the circle. */
    private static String video(String socialId, String title, String file) {
        // Publishes into the circle as the logged-in user. The cover and video paths share one
        // file stem; for example, flip gives publish/video/cover/flip.jpg and
        // publish/video/flip.mp4. The new post's publishId is taken from the response map.
        Map<String, String> video = new HashMap<>();
        video.put("text", title);
        video.put("socialId", socialId);
        video.put("picture", "publish/video/cover/" + file + ".jpg");
        video.put("video", "publish/video/" + file + ".mp4");
        return HttpUtil.doPost("publish/publishShortVideo.html", video).getMapList().get("publishId");
    }

    /** The feed's page at the index, once the player has started its video. */
    private static View playing(QQActivity2 feed, int index, String title) throws Exception {
        // setCurrentItem with smoothScroll false jumps to the page without animation, and the page
        // is fetched only after that.
        feed.viewPager.setCurrentItem(index, false);
        final View page = HomeJobTest.shownPage(feed.viewPager, index);
        waitShows(page.findViewById(R.id.txtDesc), title);
        // A hidden cover image is taken as the sign that the player has started.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.imgCover).getVisibility() == View.GONE;
            }
        });
        return page;
    }

    @Test
    public void theCircleFeedPlaysVideosPageByPageAndJoinsTheCircleBehindOne() throws Exception {
        // The owner posts two videos and praises the second, so the newest page must show a praise
        // count of 1.
        HomeJobTest.logIn("13999990051", "滑手", "1");
        String club = HomeJobTest.circle("滑板圈", "6");
        video(club, "第一跳", "kick");
        Map<String, String> praise = new HashMap<>();
        praise.put("publishId", video(club, "第二跳", "flip"));
        assertTrue(HttpUtil.doPost("userPraise/praisePublish.html", praise).isSuccess());
        HomeJobTest.logIn("13999990052", "看客", "1");

        // the 圈圈 tab, under the tab host as it embeds it (Robolectric can't start its tabs)
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<QQActivity2> tab = Robolectric.buildActivity(QQActivity2.class);
        shadowOf(tab.get()).setParent(host);
        QQActivity2 feed = tab.setup().get();
        // a key pressed before the first page has arrived
        feed.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Index 0 is the newest video.
        View newest = playing(feed, 0, "第二跳");
        assertTrue(Finger.shows(newest.findViewById(R.id.txtNickName), "滑手"));
        assertTrue(Finger.shows(newest.findViewById(R.id.txtContentZanCount), "1"));
        // Each feed page is a QQPagerView with a pager of its own, and page 1 of that pager is the
        // circle behind the video.
        QQPagerView older = (QQPagerView) playing(feed, 1, "第一跳");
        older.viewPager.setCurrentItem(1, false);
        final View circle = HomeJobTest.shownPage(older.viewPager, 1);
        waitShows(circle.findViewById(R.id.txtSocialName), "滑板圈");
        waitShows(circle.findViewById(R.id.contentUserList), "滑手");
        // The circle page's own pager shows its newest post at index 0.
        waitShows(HomeJobTest.shownPage(circle.findViewById(R.id.viewPager), 0), "第二跳");

        Finger.tap(Finger.text(circle, "加入圈圈"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitShows(tip, "同时关注圈主“滑手”");
        // Here the checkbox is left alone and only 确定 is tapped.
        Finger.tap(Finger.text(tip, "确定"));
        Map<String, String> members = new HashMap<>();
        members.put("socialId", club);
        // The join is checked on the server: the message text of the member-list response must
        // contain the viewer's name.
        assertTrue(HttpUtil.doPost("social/querySocialUserList.html", members).getMessage().contains("看客"));
    }

    @Test
    public void onlyTheOwnerChangesACircleAndCantQuitItAndHotPostsGoByPraise() {
        // No screens here; the rules are checked straight against the server as first the owner
        // and then a member.
        HomeJobTest.logIn("13999990061", "社长", "1");
        String club = HomeJobTest.circle("棋社", "1");
        HomeJobTest.post(club, "先发的残局");
        HomeJobTest.post(club, "后发的开局");
        Map<String, String> circle = new HashMap<>();
        circle.put("socialId", club);
        // The owner cannot quit their own circle.
        assertFalse(HttpUtil.doPost("social/quitSocial.html", circle).isSuccess());
        // Copies are used so that the base map keeps only socialId for the later join and details
        // calls.
        Map<String, String> rename = new HashMap<>(circle);
        rename.put("socialTitle", "围棋社");
        rename.put("socialDesc", "");
        assertTrue(HttpUtil.doPost("social/updateSocial.html", rename).isSuccess());

        HomeJobTest.logIn("13999990062", "棋友", "1");
        rename.put("socialTitle", "象棋社");
        // The same update from a member is refused.
        assertFalse(HttpUtil.doPost("social/updateSocial.html", rename).isSuccess());
        Map<String, String> hot = new HashMap<>(circle);
        // The new-posts list puts the later post first.
        List<Map<String, String>> newest = HttpUtil.doPost("social/queryNewPublishList.html", hot).getResultList();
        assertEquals("后发的开局", newest.get(0).get("publishContent"));
        Map<String, String> praise = new HashMap<>();
        // Praising the older post, index 1 of the new list, moves it to the top of the hot list.
        praise.put("publishId", newest.get(1).get("publishId"));
        HttpUtil.doPost("userPraise/praisePublish.html", praise);
        assertEquals("先发的残局", HttpUtil.doPost("social/queryHotPublishList.html", hot).getResultList().get(0).get("publishContent"));

        // After the join, the details report the stored title and hasJoin 1. Their socialUser
        // field is a JSON list with the owner first, marked isMaster 1, and the new member after.
        HttpUtil.doPost("social/joinSocial.html", circle);
        Map<String, String> details = HttpUtil.doPost("social/getSocialDetails.html", circle).getMapList();
        assertEquals("围棋社", details.get("socialTitle"));
        assertEquals("1", details.get("hasJoin"));
        List<Map<String, String>> members = ToolUtil.jsonToList(details.get("socialUser"));
        assertEquals("社长", members.get(0).get("userName"));
        assertEquals("1", members.get(0).get("isMaster"));
        assertEquals("棋友", members.get(1).get("userName"));
    }
}
