/*
 * Robolectric tests of the home screen's jobs, each set up by helpers that register and log in
 * users and create circles, posts and products directly over HTTP. The tests then build
 * DefaultPageActivity and reach into its nested ViewPagers: shownPage finds a page by reading each
 * child's ViewPager.LayoutParams.position by reflection. logIn sets the static
 * SysConstant.userInfo and ACCESS_TOKEN, so every later HTTP helper call runs as the last user
 * logged in. The order of helper calls therefore decides who owns the data; the search test, for
 * one, creates content as one user and searches as another.
 */
package com.dorvofen.app.hapu.activity.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvofen.app.hapu.activity.JobTest;
import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.main.defaultPageView.DefaultCityView;
import com.dorvofen.app.hapu.activity.dynamic.search.DynamicSearchActivity;
import com.dorvofen.app.hapu.activity.dynamic.search.DynamicSearchResultActivity;
import com.dorvofen.app.hapu.activity.product.CityProductSearchActivity;
import com.dorvofen.app.hapu.activity.util.SelectAreaActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.network.OSSUploadUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the 首页 tab, as the tab's screen offers them to a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends JobTest {

    /**
     * Unlike the chat tests' logIn, this one also sends themeIds, sets ACCESS_TOKEN and opens no
     * screen, so the caller builds the activity it needs.
     */
    static ActionResult logIn(String mobile, String nickName, String themeIds) {
        Map<String, String> register = new HashMap<>();
        register.put("mobile", mobile);
        register.put("nickName", nickName);
        register.put("themeIds", themeIds);
        register.put("sex", "1");
        ActionResult user = HttpUtil.doPost("user/register.html", register);
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, user.getMessage());
        SysConstant.userInfo = null;
        SysConstant.ACCESS_TOKEN = user.getMapList().get("token");
        return user;
    }

    /**
     * Creates a circle under the given theme id and returns its "socialId" for post.
     */
    static String circle(String title, String themeId) {
        Map<String, String> circle = new HashMap<>();
        circle.put("socialTitle", title);
        circle.put("themeId", themeId);
        return HttpUtil.doPost("social/createSocial.html", circle).getMapList().get("socialId");
    }

    /**
     * Publishes a text post into the circle and fails the test at once if the server refuses it.
     */
    static void post(String socialId, String text) {
        Map<String, String> mood = new HashMap<>();
        mood.put("text", text);
        mood.put("socialId", socialId);
        assertTrue(HttpUtil.doPost("publish/publishMood.html", mood).isSuccess());
    }

    /**
     * Depth first, in child order, it collects the text of every shown TextView with non-empty
     * text, so the result follows the on-screen order of tabs.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match, minus footer views such as the load-more row; unlike
                // ChatJobTest.waitFor, a list that overshoots never satisfies it.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    @Test
    public void themeFeedsFollowTheThemesAsTheEditorOrdersThem() throws Exception {
        // Three themes give the tab bar "推荐" plus one tab per theme.
        logIn("13966660001", "主题迷", "1,2,3");
        String travel = circle("环球旅行", "2");
        String pets = circle("萌宠之家", "3");
        post(travel, "旅行帖");
        // 21 pet posts are one more than a first page of 20, so loading more must add exactly one
        // row.
        for (int i = 1; i <= 21; i++) {
            post(pets, "萌宠帖" + i);
        }
        final DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        final View tabs = home.findViewById(R.id.tabLayout);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tabs, new ArrayList<String>()).contains("萌宠");
            }
        });
        assertEquals("[推荐, 美食, 旅行, 萌宠]", texts(tabs, new ArrayList<String>()).toString());

        Finger.tap(home.findViewById(R.id.btnAll));
        // The theme editor is the latest popup window the application shows.
        View editor = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup mine = editor.findViewById(R.id.gridView);
        // Tapping the remove icon at index 1 twice removes two themes: if the grid lists the tabs
        // in order, "美食" goes first and then "旅行", which has moved into index 1.
        Finger.tap(mine.getChildAt(1).findViewById(R.id.imgJian));
        Finger.tap(mine.getChildAt(1).findViewById(R.id.imgJian));
        // Adding "旅行" back puts it last, which gives the order 推荐, 萌宠, 旅行.
        Finger.tap(((View) Finger.text(editor, "旅行").getParent()).findViewById(R.id.btnAdd));
        Finger.tap(Finger.text(editor, "关闭"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tabs, new ArrayList<String>()).toString().equals("[推荐, 萌宠, 旅行]");
            }
        });
        // The new order must also be saved on the server; themeNames puts "推荐" before the server's
        // themes to match the tab text.
        assertEquals("推荐,萌宠,旅行", themeNames(HttpUtil.doPost("index/getIndexAll.html", new HashMap<String, String>())));

        Finger.tap(Finger.text(tabs, "萌宠"));
        ViewPagerPage petPage = new ViewPagerPage(home, 1);
        waitForRows(petPage.list, 20);
        assertTrue(Finger.shows(petPage.list, "萌宠帖21") && !Finger.shows(petPage.list, "旅行帖"));
        // the end of the list reached: the refresh layout loads the next page
        petPage.refresh.autoLoadMore();
        // The one extra row is the 21st post, so pages are 20 rows and the second page holds one.
        waitForRows(petPage.list, 21);
        Finger.tap(Finger.text(tabs, "旅行"));
        ViewPagerPage travels = new ViewPagerPage(home, 2);
        waitForRows(travels.list, 1);
        assertTrue(Finger.shows(travels.list, "旅行帖"));
    }

    @Test
    public void aNewerVersionIsOfferedAndTheInstalledOneIsNot() throws Exception {
        logIn("13966660002", "升级者", "1");
        Robolectric.buildActivity(DefaultPageActivity.class).setup();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && Finger.shows(ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate).getRootView(), "修复了已知问题");
            }
        });
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the same check on a phone that has the current version installed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1.0";
        Robolectric.buildActivity(DefaultPageActivity.class).setup();
        // Only wall time is awaited here: after 2.5 s the latest dialog, which is still the
        // cancelled one if no new dialog opened, must not be showing.
        final long checked = System.currentTimeMillis() + 2500;
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > checked;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theNewsListOpensAnArticle() throws Exception {
        // The reader's userNo is kept to query the reading log at the end.
        final String reader = logIn("13966660003", "读者", "1").getMapList().get("userNo");
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        Finger.tap(Finger.text(home, "资讯"));
        Intent toNews = Finger.started(home);
        JiaZiXunListActivity news = Robolectric.buildActivity(JiaZiXunListActivity.class, toNews).setup().get();
        final ListView list = news.findViewById(R.id.listView);
        // Exactly two articles are listed, and each must show.
        waitForRows(list, 2);
        assertTrue(Finger.shows(list, "三月的江南") && Finger.shows(list, "接猫回家之前"));
        Finger.tap(Finger.text(news, "三月的江南，最适合一场慢悠悠的旅行。"));
        final Intent toArticle = Finger.started(news);
        final NewsInfoActivity article = Robolectric.buildActivity(NewsInfoActivity.class, toArticle).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(article.getWindow().getDecorView(), "春季出游指南");
            }
        });
        assertEquals("三月的江南，最适合一场慢悠悠的旅行。", ((TextView) article.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("关注", ((TextView) article.findViewById(R.id.btnGuanZhu)).getText().toString());
        // the reading is logged, though an article has no theme
        final Map<String, String> query = new HashMap<>();
        query.put("userNo", reader);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the log until it holds one entry whose publishId is the one the list
                // passed to the article screen.
                List<Map<String, String>> read = HttpUtil.doPost("UserLog/queryUserLogByUserNo.html", query).getResultList();
                return read.size() == 1 && read.get(0).get("publishId").equals(toArticle.getStringExtra("publishId"));
            }
        });
    }

    /**
     * Creates a product at fixed coordinates with an empty image array; "kind" is the category
     * code that the city page filters on.
     */
    static void product(String description, String price, String city, String kind) {
        Map<String, String> product = new HashMap<>();
        product.put("productDes", description);
        product.put("productPrice", price);
        product.put("publishCity", city);
        product.put("publishGps", "31.23,121.47");
        product.put("kind", kind);
        product.put("productImg", "[]");
        assertTrue(HttpUtil.doPost("product/addProduct.html", product).isSuccess());
    }

    @Test
    public void aSearchFindsTheMatchingCircleUserAndProductAndIsRemembered() throws Exception {
        // All content is created by the cycling user; logging in as a second user makes that user
        // the searcher, and both users then match by name only as expected.
        logIn("13966660005", "骑行达人", "1");
        circle("户外骑行", "6");
        circle("美食探店", "1");
        product("山地骑行车", "680", "上海市", "201");
        product("机械键盘", "299", "上海市", "102");
        logIn("13966660004", "读书人", "1");
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        Finger.tap(Finger.text(home, "搜索"));
        final DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class, Finger.started(home)).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(search.findViewById(R.id.contentHot), "自行车") && Finger.shows(search.findViewById(R.id.contentQQList), "户外骑行");
            }
        });
        View cycling = (View) Finger.text(search.findViewById(R.id.contentQQList), "户外骑行").getParent();
        // Joining and then leaving the circle is checked against the server's list of the user's
        // circles, not only the toast.
        Finger.tap(cycling.findViewById(R.id.btnJoinNo));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "加入圈圈成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("户外骑行", HttpUtil.doPost("social/getMySocial.html", new HashMap<String, String>()).getResultList().get(0).get("socialTitle"));
        Finger.tap(cycling.findViewById(R.id.btnJoinYes));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "退出圈圈成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, HttpUtil.doPost("social/getMySocial.html", new HashMap<String, String>()).getResultList().size());

        ((EditText) search.findViewById(R.id.txtSearch)).setText("骑行");
        Finger.tap(Finger.text(search, "搜索"));
        // The query is added to the history as soon as the search is tapped.
        assertTrue(Finger.shows(search.findViewById(R.id.contentHistory), "骑行"));
        final DynamicSearchResultActivity results = Robolectric.buildActivity(DynamicSearchResultActivity.class, Finger.started(search)).setup().get();
        final View pager = results.findViewById(R.id.viewPager);
        // Each row is a tab label, a name that tab's page must show, and a name that must not show
        // because it does not contain "骑行".
        String[][] expected = {{"圈圈", "户外骑行", "美食探店"}, {"用户", "骑行达人", "读书人"}, {"好物", "山地骑行车", "机械键盘"}};
        for (int tab = 0; tab < expected.length; tab++) {
            Finger.tap(Finger.text(results.findViewById(R.id.tabLayout), expected[tab][0]));
            // Result tabs and pager pages share the same index.
            final View page = shownPage(pager, tab);
            final String found = expected[tab][1];
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Finger.shows(page, found);
                }
            });
            assertFalse(Finger.shows(page, expected[tab][2]));
        }

        // the keyboard's search key searches as the button does
        EditText query = search.findViewById(R.id.txtSearch);
        query.setText("键盘");
        // Firing IME_ACTION_SEARCH on the field must record "键盘" in the history just like the
        // button.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Finger.shows(search.findViewById(R.id.contentHistory), "键盘"));
    }

    /** The texts of a grid's items in the order of the items. */
    private static String order(RecyclerView grid, String... names) {
        // Keyed by adapter position, the TreeMap sorts the names shown by their place in the grid;
        // names not on screen are left out, and a child matching several names keeps the last.
        java.util.TreeMap<Integer, String> shown = new java.util.TreeMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (String name : names) {
                if (Finger.shows(grid.getChildAt(i), name)) {
                    shown.put(grid.getChildAdapterPosition(grid.getChildAt(i)), name);
                }
            }
        }
        return String.join(",", shown.values());
    }

    /** The home screen, on its city tab once the located city shows there. */
    private static DefaultPageActivity openCity() throws Exception {
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        // The located city is shown in tab_home; waiting for "上海市" makes sure location has
        // finished before the tap.
        final View tabs = home.findViewById(R.id.tab_home);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(tabs, "上海市");
            }
        });
        Finger.tap(Finger.text(tabs, "上海市"));
        return home;
    }

    @Test
    public void theCityPageListsAKindsProductsByPriceInTheChosenCity() throws Exception {
        // Location permission lets the home screen locate the phone, which openCity waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        logIn("13966660006", "卖车人", "1");
        // Three products of kind 201: two in Shanghai and one in Hangzhou; the 101 product must
        // stay out of the kind's list.
        product("旧山地车", "680", "上海市", "201");
        product("公路车", "1200", "上海市", "201");
        product("二手手机", "999", "上海市", "101");
        product("杭州折叠车", "300", "杭州市", "201");
        final DefaultPageActivity home = openCity();
        final View tabs = home.findViewById(R.id.tab_home);
        // The city page is page 2 of the home pager; its "有货" tab is page 1 of the city page's own
        // pager.
        final View city = shownPage(home.findViewById(R.id.viewPager), 2);
        Finger.tap(Finger.text(city.findViewById(R.id.tab_home), "有货"));
        final View goods = shownPage(city.findViewById(R.id.viewPager), 1);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(goods.findViewById(R.id.contentLeft), "运动");
            }
        });
        Finger.tap(Finger.text(goods.findViewById(R.id.contentLeft), "运动"));
        final RecyclerView grid = goods.findViewById(R.id.recycleView);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds once exactly two of the four names show, which the next line narrows to
                // the two Shanghai bikes.
                return order(grid, "旧山地车", "公路车", "二手手机", "杭州折叠车").split(",").length == 2;
            }
        });
        assertFalse(Finger.shows(grid, "二手手机") || Finger.shows(grid, "杭州折叠车"));

        Finger.tap(Finger.text(grid, "自行车"));
        final CityProductSearchActivity bikes = Robolectric.buildActivity(CityProductSearchActivity.class, Finger.started(home)).setup().get();
        final RecyclerView sorted = bikes.findViewById(R.id.recycleView);
        // The first tap on "价格" sorts 680 before 1200, the second reverses it.
        for (final String expected : new String[]{"旧山地车,公路车", "公路车,旧山地车"}) {
            Finger.tap(Finger.text(bikes, "价格"));
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return order(sorted, "旧山地车", "公路车", "杭州折叠车").equals(expected);
                }
            });
        }

        Finger.tap(Finger.text(tabs, "上海市"));
        Intent toArea = Finger.started(home);
        final SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, toArea).setup().get();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(area.findViewById(R.id.contentList), "杭州市");
            }
        });
        // the hot city
        Finger.tap(Finger.text(area.findViewById(R.id.contentList), "杭州市"));
        // Robolectric does not deliver results between activities, so the picker's result code and
        // intent are handed to the home screen by hand.
        shadowOf(home).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After switching to Hangzhou the tab shows the new city and the same grid lists
                // only the Hangzhou product.
                return Finger.shows(tabs, "杭州市") && order(grid, "旧山地车", "公路车", "杭州折叠车").equals("杭州折叠车");
            }
        });
    }

    @Test
    public void theCityMapPinsThePostsPublishedInTheCity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        logIn("13966660008", "夜游人", "1");
        Map<String, String> picture = new HashMap<>();
        picture.put("text", "外滩的夜景");
        // The uploaded photo's key is joined to SysConstant.SERVER_URL_SHOW_IMAGE to form the
        // picture URL.
        picture.put("picture", SysConstant.SERVER_URL_SHOW_IMAGE + OSSUploadUtil.upload("publish/img/", Gallery.photos("#1F3F7F").get(0)));
        picture.put("addressCity", "上海市");
        picture.put("addressGPS", "31.2400,121.4900");
        assertTrue(HttpUtil.doPost("publish/publishPicture.html", picture).isSuccess());
        // The second post reuses the same map, changing only text, city and coordinates, so it
        // lands in Hangzhou.
        picture.put("text", "西湖的断桥");
        picture.put("addressCity", "杭州市");
        picture.put("addressGPS", "30.2600,120.1500");
        assertTrue(HttpUtil.doPost("publish/publishPicture.html", picture).isSuccess());
        final DefaultPageActivity home = openCity();
        // the map stand-in draws nothing: the pins are the markers that the page keeps
        final java.lang.reflect.Field pins = DefaultCityView.class.getDeclaredField("markerList");
        pins.setAccessible(true);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // One marker means only the Shanghai post was pinned for the located city.
                return ((List<?>) pins.get(home.defaultCityView)).size() == 1;
            }
        });
        // the first tab under the map lists the city's posts
        final View posts = shownPage(shownPage(home.findViewById(R.id.viewPager), 2).findViewById(R.id.viewPager), 0);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(posts, "外滩的夜景");
            }
        });
        // The Hangzhou post must not appear in the Shanghai list either.
        assertFalse(Finger.shows(posts, "西湖的断桥"));
    }

    @Test
    public void withoutALocationFixTheCityPickerSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The property is set for this test only and cleared in the finally block so later tests
        // locate as usual.
        System.setProperty("hapu.location", "");
        try {
            SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
            // Waits 1.5 s of wall time for the location attempt before tapping.
            final long located = System.currentTimeMillis() + 1500;
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return System.currentTimeMillis() > located;
                }
            });
            Finger.tap(Finger.text(area, "当前城市"));
            assertEquals("未获取到您的位置信息", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("hapu.location");
        }
    }

    private static String themeNames(ActionResult themes) {
        // "推荐" comes first, then each theme name from the server in order, joined with commas.
        String names = "推荐";
        for (Map<String, String> theme : themes.getResultList()) {
            names += "," + theme.get("themeName");
        }
        return names;
    }

    /**
     * The page at the given index, once the pager has it as its current page (Robolectric draws
     * nothing, so the pager's scroll to it is not run: the page is known by its position).
     */
    public static View shownPage(View view, final int index) throws Exception {
        // The view must be a ViewPager, or the cast throws ClassCastException.
        final androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) view;
        final View[] page = new View[1];
        // ViewPager.LayoutParams keeps each child's adapter position in a private "position"
        // field, read here by reflection.
        final java.lang.reflect.Field position = androidx.viewpager.widget.ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Children are only scanned while the pager's current item is the index, so a page
                // is returned only after the pager has switched to it.
                for (int i = 0; pager.getCurrentItem() == index && i < pager.getChildCount(); i++) {
                    if (position.getInt(pager.getChildAt(i).getLayoutParams()) == index) {
                        page[0] = pager.getChildAt(i);
                    }
                }
                return page[0] != null;
            }
        });
        return page[0];
    }

    /** The list of the theme page that is on screen. */
    static class ViewPagerPage {
        final ListView list;
        final SmartRefreshLayout refresh;

        ViewPagerPage(DefaultPageActivity home, int index) throws Exception {
            // The theme pager is found through the tab bar's grandparent, which tells it apart
            // from the other views with the viewPager id on the home screen.
            View themes = ((View) home.findViewById(R.id.tabLayout).getParent().getParent()).findViewById(R.id.viewPager);
            View page = shownPage(themes, index);
            list = page.findViewById(R.id.listView);
            refresh = page.findViewById(R.id.refreshLayout);
        }
    }
}
