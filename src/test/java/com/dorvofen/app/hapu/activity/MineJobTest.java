/*
 * Exercises the 我的 tab's screens against the server. Each test logs users in and seeds posts,
 * products, follows, likes and visits through direct server calls. It then drives the screens and
 * checks both what they show and what the server holds afterwards. The helpers here read the app's
 * stored user (me) and the server's copy (held), post text, check the blacklist and wait for a
 * server field to take a value. Each logIn switches the user that the direct calls act as, so the
 * order of the logIn calls decides who did what.
 */
package com.dorvofen.app.hapu.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.main.DefaultPageActivity;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.activity.user.EditContentActivity;
import com.dorvofen.app.hapu.activity.user.UserFollowFansListActivity;
import com.dorvofen.app.hapu.activity.user.UserPraiseListActivity;
import com.dorvofen.app.hapu.activity.user.EditNickNameActivity;
import com.dorvofen.app.hapu.activity.user.UserEditBackgroundActivity;
import com.dorvofen.app.hapu.activity.user.UserInfoEditActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.user.visitor.VisitorActivity;
import com.dorvofen.app.hapu.activity.util.SelectAreaActivity;
import com.dorvofen.app.hapu.activity.util.SelectCityActivity;
import com.dorvofen.app.hapu.activity.util.SelectProvinceActivity;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 tab's jobs: the hub, the profile and its background, a user's homepage, and the lists
 * of follows, fans, friends, visitors, liked posts and viewed posts.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest extends JobTest {

    /** The stored user, as the app keeps it. */
    static Map<String, String> me() {
        // Parses the JSON that the app saved under its user-info key; the tests read the
        // just-logged-in user's userNo from it.
        return ToolUtil.jsonToMap(DataUtil.getString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO));
    }

    static String post(String text) {
        // Publishes a post as the user logged in last and returns the id from the response's
        // publishId.
        return OrderJobTest.call("publish/publishMood.html", "text", text).get("publishId");
    }

    /** Logs in again and opens the home tab, which refreshes the stored user from the server. */
    static void reopen(String mobile, String nickName, final String field, final String value) throws Exception {
        PublishJobTest.logIn(mobile, nickName);
        // Setting up the home screen is what refreshes the stored user; the wait ends when the
        // stored field equals the expected value, e.g. fansNum becomes "1" after one follow.
        Robolectric.buildActivity(DefaultPageActivity.class).setup();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(me().get(field));
            }
        });
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theHubCountsWhatTheServerHoldsAndItsTabsListTheUsersOwnPostsAndProducts() throws Exception {
        // The first user posts and lists a product. The second user then posts, follows the first,
        // and likes and collects the first user's post, leaving the first user with one fan.
        PublishJobTest.logIn("13958880001", "山野");
        String userNo = me().get("userNo");
        String morning = post("山里的清晨");
        ProductJobTest.product("", "竹编篮", "30", "0", "杭州市");
        PublishJobTest.logIn("13958880002", "路人甲");
        post("路人的动态");
        OrderJobTest.call("userFollow/addFollow.html", "followUserNo", userNo);
        OrderJobTest.call("userPraise/praisePublish.html", "publishId", morning);
        OrderJobTest.call("userCollect/collectPublish.html", "publishId", morning);

        // Waits for fansNum "1" in the stored user before the hub opens, so its counts are not
        // taken from the copy stored at login.
        reopen("13958880001", "山野", "fansNum", "1");
        final MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        ProductJobTest.waitShows(mine.findViewById(R.id.txtZanCount), "1");
        assertEquals("0", text(mine, R.id.txtFollowNum));
        assertEquals("1", text(mine, R.id.txtFansNum));
        assertEquals("Hapu号：" + userNo, text(mine, R.id.txtUserNo));
        Finger.tap(mine.findViewById(R.id.txtZanCount));
        // The dialog opened from the like count must show "1" in all three of its values.
        View counts = OrderJobTest.dialog();
        assertEquals("1", ((TextView) counts.findViewById(R.id.txtValue1)).getText().toString());
        assertEquals("1", ((TextView) counts.findViewById(R.id.txtValue2)).getText().toString());
        assertEquals("1", ((TextView) counts.findViewById(R.id.txtValue3)).getText().toString());
        Finger.tap(counts.findViewById(R.id.btnOk));

        View pages = mine.findViewById(R.id.viewPager);
        ProductJobTest.waitShows(pages, "山里的清晨");
        // The other user's post must not appear among the hub owner's posts.
        assertFalse(Finger.shows(pages, "路人的动态"));
        Finger.tap(Finger.text(mine.findViewById(R.id.tab_home), "有货"));
        ProductJobTest.waitShows(pages, "竹编篮");
    }

    /** The user as the server holds it now. */
    static Map<String, String> held(String userNo) {
        return OrderJobTest.call("user/queryUserByNo.html", "userNo", userNo);
    }

    @Test
    public void editsOfTheProfileAndTheBackgroundAreWhatTheHubAndTheServerShowAfterwards() throws Exception {
        PublishJobTest.logIn("13958880011", "旧名字");
        final String userNo = me().get("userNo");
        // The gallery is seeded before the picks below, which take their photos from it.
        Gallery.photos("#3366FF");
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(mine.findViewById(R.id.imgHead2));
        UserInfoEditActivity edit = OrderJobTest.next(mine, UserInfoEditActivity.class);

        Finger.tap(Finger.text(edit, "选择图片"));
        Gallery.pick(edit);
        // The head picture is checked on the server before the other edits start, so a slow upload
        // cannot mix with them.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ToolUtil.stringNotNull(held(userNo).get("headPortrait"));
            }
        });
        Finger.tap(Finger.text(edit, "选择性别"));
        // Picking 女 is what the server is later checked to hold as sex "2".
        Finger.tap(Finger.text(OrderJobTest.sheet(), "女"));
        Finger.tap(Finger.text(edit, "选择生日"));
        // The birthday dialog is accepted as it opens, so the server's birthday is later compared
        // with the edit screen's text rather than with a fixed date.
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        Finger.tap(Finger.text(edit, "选择地区"));
        android.app.Activity area = OrderJobTest.next(edit, SelectAreaActivity.class);
        OrderJobTest.pickRegion(area, SelectProvinceActivity.class, "浙江省");
        OrderJobTest.pickRegion(area, SelectCityActivity.class, "杭州市");
        // Each sub-screen is closed through back with the edit screen as its starter, so the
        // choice made there returns to the edit screen.
        OrderJobTest.back(edit, area);
        Finger.tap(Finger.text(edit, "编辑简介"));
        EditContentActivity bio = OrderJobTest.next(edit, EditContentActivity.class);
        ((EditText) bio.findViewById(R.id.txtInput)).setText("爱爬山的人");
        Finger.tap(Finger.text(bio, "确定"));
        OrderJobTest.back(edit, bio);
        Finger.tap(Finger.text(edit, "修改昵称"));
        EditNickNameActivity nick = OrderJobTest.next(edit, EditNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.txtInput)).setText("新名字");
        Finger.tap(Finger.text(nick, "确定"));
        OrderJobTest.back(edit, nick);
        Finger.tap(Finger.text(edit, "返回"));
        OrderJobTest.back(mine, edit);

        // Waits for the hub to show the new nickname before reading the server, so every edit has
        // been sent by then.
        ProductJobTest.waitShows(mine.findViewById(R.id.txtNickName), "新名字");
        Map<String, String> user = held(userNo);
        assertEquals("新名字", user.get("nickName"));
        assertEquals("2", user.get("sex"));
        assertEquals("爱爬山的人", user.get("personalProfile"));
        assertEquals("杭州市", user.get("cityName"));
        assertEquals(text(edit, R.id.txtBirthday), user.get("birthday"));
        assertEquals("杭州市", text(mine, R.id.txtCityName));
        assertTrue(Finger.shows(mine.findViewById(R.id.txtPersonalProfile), "爱爬山的人"));
        // the line ends with its edit icon, which the code names by its number
        android.text.Spanned profile = (android.text.Spanned) ((TextView) mine.findViewById(R.id.txtPersonalProfile)).getText();
        android.text.style.ImageSpan[] icon = profile.getSpans(0, profile.length(), android.text.style.ImageSpan.class);
        // The first ImageSpan's drawable must have been created from user_page_edit_content_icon.
        assertEquals(R.drawable.user_page_edit_content_icon, shadowOf(icon[0].getDrawable()).getCreatedFromResId());

        Finger.tap(mine.findViewById(R.id.bgMine));
        UserEditBackgroundActivity background = OrderJobTest.next(mine, UserEditBackgroundActivity.class);
        final android.widget.ListView defaults = background.findViewById(R.id.listView);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four adapter items and at least three rows laid out, so the row tapped next
                // already exists.
                return defaults.getAdapter().getCount() == 4 && defaults.getChildCount() >= 3;
            }
        });
        // below the header: 天空, then 草地
        Finger.tap(defaults.getChildAt(2));
        // Choosing that default row sets the server's background to the meadow image's default
        // path.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "user/background/default/meadow.png".equals(held(userNo).get("background"));
            }
        });
        Finger.tap(Finger.text(background, "选择图片"));
        android.app.Activity picker = OrderJobTest.next(background, com.lzy.imagepicker.ui.ImageGridActivity.class);
        // the picker's grid, below its 完成
        final android.view.ViewGroup grid = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        // Takes the first photo in the grid.
        Finger.tap(grid.getChildAt(0));
        OrderJobTest.back(background, picker);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload must give a path under user/background/ that is not a default one,
                // and the app's stored user must hold the same path.
                String background = held(userNo).get("background");
                return background.startsWith("user/background/") && !background.contains("default") && background.equals(me().get("background"));
            }
        });
        Finger.tap(Finger.text(background, "返回"));
        OrderJobTest.back(mine, background);
    }

    /** Whether the caller has the user on the blacklist, as the server holds it. */
    static boolean blocked(String userNo) {
        // Walks the caller's blacklist as the server returns it, comparing each userNo; an empty
        // list gives false.
        for (Map<String, String> user : com.dorvofen.app.hapu.task.network.HttpUtil.doPost("userBlacklist/myBlacklist.html", new java.util.HashMap<String, String>()).getResultList()) {
            if (user.get("userNo").equals(userNo)) {
                return true;
            }
        }
        return false;
    }

    static void waitHeld(final String userNo, final String field, final String value) throws Exception {
        // Polls the server's copy rather than the app's, so a change counts only once the server
        // has applied it.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(held(userNo).get(field));
            }
        });
    }

    @Test
    public void aUsersHomepageListsTheirPostsAndProductsAndIsFollowedChargedBlockedAndUnblocked() throws Exception {
        PublishJobTest.logIn("13958880021", "花匠");
        final String owner = me().get("userNo");
        post("月季开了");
        ProductJobTest.product("", "多肉盆栽", "25", "0", "南京市");
        // From here on the direct calls and the taps act as the second user, who visits the first
        // user's homepage.
        PublishJobTest.logIn("13958880022", "邻居");
        String visitor = me().get("userNo");
        post("邻居的动态");

        ProductInfoActivity product = ProductJobTest.open("南京市", "多肉盆栽");
        Finger.tap(Finger.text(product, "主页"));
        UserPageActivity page = OrderJobTest.next(product, UserPageActivity.class);
        ProductJobTest.waitShows(page.findViewById(R.id.txtNickName), "花匠");
        View pages = page.findViewById(R.id.viewPager);
        ProductJobTest.waitShows(pages, "月季开了");
        assertFalse(Finger.shows(pages, "邻居的动态"));
        Finger.tap(Finger.text(page.findViewById(R.id.tab_home), "有货"));
        ProductJobTest.waitShows(pages, "多肉盆栽");

        // The button reads 关注 because the visitor does not follow the owner yet.
        assertEquals("关注", ((TextView) page.findViewById(R.id.btnGuanZhu)).getText().toString());
        Finger.tap(page.findViewById(R.id.btnGuanZhu));
        // One follow must raise the owner's fansNum and the visitor's followNum to 1 each.
        waitHeld(owner, "fansNum", "1");
        assertEquals("1", held(visitor).get("followNum"));
        Finger.tap(Finger.text(page, "充电"));
        ProductJobTest.waitShows(page.findViewById(R.id.txtElectricityQuantity), "1");
        // One charge must leave the owner with power "1" on the server.
        assertEquals("1", held(owner).get("power"));

        Finger.tap(Finger.text(page, "更多"));
        Finger.tap(Finger.text(OrderJobTest.sheet(), "拉黑"));
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        // Blocking is checked on the server; the menu then has to offer 取消拉黑, which must clear the
        // block again.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return blocked(owner);
            }
        });
        Finger.tap(Finger.text(page, "更多"));
        ProductJobTest.waitShows(OrderJobTest.sheet(), "取消拉黑");
        Finger.tap(Finger.text(OrderJobTest.sheet(), "取消拉黑"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !blocked(owner);
            }
        });
        Finger.tap(Finger.text(page, "更多"));
        Finger.tap(Finger.text(OrderJobTest.sheet(), "举报"));
        Finger.tap(Finger.text(OrderJobTest.sheet(), "色情低俗"));
        // The latest report must name the owner as tipOffContentId with tipOffType "1"; while the
        // list is empty the wait keeps polling.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<?> reports = (List<?>) System.getProperties().get("hapu.server.tipOffs");
                Map<?, ?> report = reports.isEmpty() ? null : (Map<?, ?>) reports.get(reports.size() - 1);
                return report != null && owner.equals(report.get("tipOffContentId")) && "1".equals(report.get("tipOffType"));
            }
        });
    }

    /** The page of the tabbed screen, once it shows the text. */
    static View page(android.app.Activity screen, int tabs, String tab, int index, String shows) throws Exception {
        // Taps the tab by its text, takes the pager's page at that index, and returns it once it
        // shows the given text.
        Finger.tap(Finger.text(screen.findViewById(tabs), tab));
        View page = com.dorvofen.app.hapu.activity.main.HomeJobTest.shownPage(screen.findViewById(R.id.viewPager), index);
        ProductJobTest.waitShows(page, shows);
        return page;
    }

    @Test
    public void followsFansFriendsVisitsLikedPostsAndViewedPostsAreListed() throws Exception {
        // 主人 is the hub owner. 粉丝甲 only follows the owner, while 好友乙 follows the owner, charges
        // the owner's homepage and is followed back, which makes 好友乙 both a fan and a friend. The
        // owner likes both posts, collects only 好友的歌, and finally opens that post.
        PublishJobTest.logIn("13958880031", "主人");
        String me = me().get("userNo");
        PublishJobTest.logIn("13958880032", "粉丝甲");
        OrderJobTest.call("userFollow/addFollow.html", "followUserNo", me);
        String painting = post("粉丝的画");
        PublishJobTest.logIn("13958880033", "好友乙");
        final String friend = me().get("userNo");
        OrderJobTest.call("userFollow/addFollow.html", "followUserNo", me);
        OrderJobTest.call("userPraiseHomepage/createPraiseHomepage.html", "userNo", friend, "userNoHomepage", me);
        String song = post("好友的歌");
        PublishJobTest.logIn("13958880031", "主人");
        OrderJobTest.call("userFollow/addFollow.html", "followUserNo", friend);
        OrderJobTest.call("userPraise/praisePublish.html", "publishId", painting);
        OrderJobTest.call("userPraise/praisePublish.html", "publishId", song);
        OrderJobTest.call("userCollect/collectPublish.html", "publishId", song);
        com.dorvofen.app.hapu.activity.main.PostJobTest.open("好友的歌");

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(mine.findViewById(R.id.txtFansNum));
        UserFollowFansListActivity lists = OrderJobTest.next(mine, UserFollowFansListActivity.class);
        // Fans lists both users. Follows lists 好友乙 without 粉丝甲, and friends lists 好友乙 alone.
        View fans = page(lists, R.id.tab_home, "粉丝", 1, "粉丝甲");
        assertTrue(Finger.shows(fans, "好友乙"));
        assertFalse(Finger.shows(page(lists, R.id.tab_home, "关注", 0, "好友乙"), "粉丝甲"));
        View friends = page(lists, R.id.tab_home, "好友", 2, "好友乙");
        assertFalse(Finger.shows(friends, "粉丝甲"));
        Finger.tap(Finger.text(page(lists, R.id.tab_home, "粉丝", 1, "粉丝甲"), "粉丝甲"));
        // Opening 粉丝甲's homepage from the fans list is the visit that both sides' visitor screens
        // must later show with today's date.
        Robolectric.buildActivity(UserPageActivity.class, Finger.started(lists)).setup();

        // Today's date in the MM-dd form that the visit rows are checked for.
        String today = new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date());
        Thread.sleep(700);
        Finger.tap(mine.findViewById(R.id.txtVisitCount));
        VisitorActivity visits = OrderJobTest.next(mine, VisitorActivity.class);
        View seen = page(visits, R.id.tabLayout, "我看过谁", 1, "粉丝甲");
        assertTrue(Finger.shows(seen, today));

        Finger.tap(Finger.text(mine, "赞和收藏"));
        UserPraiseListActivity liked = OrderJobTest.next(mine, UserPraiseListActivity.class);
        View praised = page(liked, R.id.tabLayout, "点亮", 0, "粉丝的画");
        ProductJobTest.waitShows(praised, "好友的歌");
        // Turns on edit mode and ticks the first row's box. The post in that row depends on the
        // list order, so the test derives which post goes from the row itself, e.g. if the row
        // shows 粉丝的画, that post is removed and 好友的歌 is kept.
        Finger.tap(liked.findViewById(R.id.txtEdit1));
        View checkbox = praised.findViewById(R.id.checkbox);
        Finger.tap(checkbox);
        String picked = Finger.shows((View) checkbox.getParent(), "粉丝的画") ? "粉丝的画" : "好友的歌";
        final String kept = picked.equals("粉丝的画") ? "好友的歌" : "粉丝的画";
        Finger.tap(liked.findViewById(R.id.btnDelete1));
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        final View praisedAfter = praised;
        final String gone = picked;
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Finger.shows(praisedAfter, gone) && Finger.shows(praisedAfter, kept);
            }
        });
        // the post that stays is not taken for a second removal
        assertFalse(((com.dorvofen.app.hapu.widget.CustCheckBox) praised.findViewById(R.id.checkbox)).isChecked());
        // The collected song must be listed on the 收藏 tab.
        assertTrue(page(liked, R.id.tabLayout, "收藏", 1, "好友的歌") != null);

        Finger.tap(Finger.text(mine, "主题色"));
        android.app.Activity colours = OrderJobTest.next(mine, com.dorvofen.app.hapu.activity.user.userColour.UserColourListActivity.class);
        ProductJobTest.waitShows(colours.findViewById(R.id.txtSum), "1");

        Finger.tap(mine.findViewById(R.id.txtElectricityQuantity));
        android.app.Activity power = OrderJobTest.next(mine, com.dorvofen.app.hapu.activity.user.electric.UserElectricActivity.class);
        // The power screen must list the charge, and 好友乙 as the one who made it through the
        // homepage call above.
        ProductJobTest.waitShows(power.findViewById(R.id.content), "充电");
        // and who charged
        assertTrue(Finger.shows(power.findViewById(R.id.content), "好友乙"));

        // Logs in as 粉丝甲 to check the other side of the same visit under 谁看过我.
        PublishJobTest.logIn("13958880032", "粉丝甲");
        MineActivity5 fan = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(fan.findViewById(R.id.txtVisitCount));
        VisitorActivity fanVisits = OrderJobTest.next(fan, VisitorActivity.class);
        View sawMe = page(fanVisits, R.id.tabLayout, "谁看过我", 0, "主人");
        assertTrue(Finger.shows(sawMe, today));
    }

    @Test
    public void theRecommendationsShownForEmptyListsStayOnceAfterAPull() throws Exception {
        // The first login only makes sure another user exists to recommend; the second user
        // follows nobody and has no fans, so each tab is empty and shows recommendations.
        PublishJobTest.logIn("13958880052", "被推荐的人");
        PublishJobTest.logIn("13958880051", "新来的人");
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(mine.findViewById(R.id.txtFollowNum));
        UserFollowFansListActivity lists = OrderJobTest.next(mine, UserFollowFansListActivity.class);
        String[] tabs = {"关注", "粉丝", "好友"};
        // For each tab the test waits for more than one recommended row, pulls to refresh, waits
        // for the refresh to settle, and then requires the same count, e.g. 3 before the pull must
        // still be 3 after it.
        for (int index = 0; index < tabs.length; index++) {
            Finger.tap(Finger.text(lists.findViewById(R.id.tab_home), tabs[index]));
            View page = com.dorvofen.app.hapu.activity.main.HomeJobTest.shownPage(lists.findViewById(R.id.viewPager), index);
            final android.widget.ListView recommended = page.findViewById(R.id.listViewTuiJian);
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return recommended.isShown() && recommended.getAdapter().getCount() > 1;
                }
            });
            final int shown = recommended.getAdapter().getCount();
            final com.scwang.smart.refresh.layout.SmartRefreshLayout pull = page.findViewById(R.id.refreshLayout);
            pull.autoRefresh();
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The state returns to None once the refresh has finished.
                    return pull.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
                }
            });
            assertEquals(tabs[index], shown, recommended.getAdapter().getCount());
        }
    }

    @Test
    public void theProfileAndHomepageCallsRefuseWhatTheyMust() {
        PublishJobTest.logIn("13958880041", "占名者");
        String taken = me().get("userNo");
        PublishJobTest.logIn("13958880042", "改名者");
        String userNo = me().get("userNo");
        // A rename to a nickname another user holds is refused with the message; the mobile sent
        // in the same call must not change either.
        ActionResult rename = HttpUtil.doPost("user/updateUser.html", ToolUtil.mapToJson(ToolUtil.createMap(new String[]{"nickName", "mobile"}, new String[]{"占名者", "13958880099"})));
        assertEquals("该昵称已被使用", rename.getMessage());
        // A profile update that also carries a mobile changes only the profile: the nickname and
        // the mobile stay as they were.
        HttpUtil.doPost("user/updateUser.html", ToolUtil.mapToJson(ToolUtil.createMap(new String[]{"personalProfile", "mobile"}, new String[]{"新简介", "13958880099"})));
        assertEquals("改名者", held(userNo).get("nickName"));
        assertEquals("新简介", held(userNo).get("personalProfile"));
        assertEquals("13958880042", held(userNo).get("mobile"));

        // Charging one's own homepage is refused and leaves power at "0".
        assertFalse(HttpUtil.doPost("userPraiseHomepage/createPraiseHomepage.html", ToolUtil.mapToJson(ToolUtil.createMap("userNoHomepage", userNo))).isSuccess());
        assertEquals("0", held(userNo).get("power"));
        // Recording a visit to oneself is refused.
        assertFalse(HttpUtil.doPost("Visitor/createVisitRecord.html", ToolUtil.createMap("userNo", userNo)).isSuccess());
        // a second visit moves the first one's time, and counts once
        HttpUtil.doPost("Visitor/createVisitRecord.html", ToolUtil.createMap("userNo", taken));
        HttpUtil.doPost("Visitor/createVisitRecord.html", ToolUtil.createMap("userNo", taken));
        assertEquals("1", held(taken).get("visitorNum"));
        // The caller has seen exactly one user, despite the two calls.
        assertEquals(1, HttpUtil.doPost("Visitor/whoIHaveSeen.html", new java.util.HashMap<String, String>()).getTotal());
        // An empty pubIds is refused with the message 请选择内容.
        assertEquals("请选择内容", HttpUtil.doPost("userPraise/cancelPraisePublishes.html", ToolUtil.createMap("pubIds", "")).getMessage());
    }
}
