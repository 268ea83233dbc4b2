/*
 * Tests the 关注 page of the home screen under Robolectric. A user who follows no one sees a list of
 * recommended users and follows one of them. After a refresh, the feed holds that user's posts
 * along with a row of recommendation cards. Two cards are dismissed and the followed user is then
 * unfollowed from their card, with server queries confirming what remains each time. The helpers
 * find the recommendation row by its adapter item and a card by the nickname on it, moving the
 * list or the pager there first.
 */
package com.dorvofen.app.hapu.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.app.hapu.activity.JobTest;
import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The 关注 feed of the 首页 tab, in a class of its own so that its users are the only ones the
 * server recommends.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowJobTest extends JobTest {

    /**
     * Waits for the most recent toast to have exactly this text; an earlier toast with the same
     * text would satisfy it at once.
     */
    private static void waitForToast(final String text) throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The row of recommended users in the feed, scrolled to. */
    private static CustViewPager recommendationRow(ListView feed) throws Exception {
        // Adapter items are scanned rather than views, so the row is found even while it is off
        // screen; it is the Map item whose viewType is tuijian.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object row = feed.getAdapter().getItem(i);
            if (row instanceof Map && "tuijian".equals(((Map<?, ?>) row).get("viewType"))) {
                // setSelection brings the row on screen, and the waitFor with an always-true
                // condition gives Finger.waitFor one pass before the pager is looked up among the
                // laid-out rows.
                feed.setSelection(i);
                Finger.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return true;
                    }
                });
                return feed.findViewById(R.id.tuijianViewPager);
            }
        }
        // Thrown when the feed has no such row.
        throw new AssertionError("no row of recommended users");
    }

    /** The card of the recommended user, swiped to in the recommendation pager. */
    private static View card(CustViewPager pager, String nickName) throws Exception {
        // ViewPager keeps each child's page index in the non-public position field of its
        // LayoutParams, and child order need not match page order, so the index is read by
        // reflection to select the card's page.
        java.lang.reflect.Field position = androidx.viewpager.widget.ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        // Only the children the pager currently holds are searched, so a card that is not among
        // them counts as missing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (nickName.equals(((TextView) page.findViewById(R.id.txtNickName)).getText().toString())) {
                pager.setCurrentItem(position.getInt(page.getLayoutParams()), false);
                Finger.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return true;
                    }
                });
                return page;
            }
        }
        // This AssertionError also serves the test's waits as the signal that a card has gone.
        throw new AssertionError("no card of " + nickName);
    }

    @Test
    public void followingARecommendedUserBringsTheirPostsAndUnfollowingTakesThemOut() throws Exception {
        // Only the first user posts. The next two exist to be recommended alongside the first, and
        // the last user to log in is the one who follows.
        HomeJobTest.logIn("13966670001", "摄影师B", "1");
        HomeJobTest.post("", "B的第一条");
        HomeJobTest.post("", "B的第二条");
        HomeJobTest.logIn("13966670002", "旅人C", "1");
        HomeJobTest.logIn("13966670003", "厨师D", "1");
        HomeJobTest.logIn("13966670004", "关注者", "1");
        DefaultPageActivity home = Robolectric.buildActivity(DefaultPageActivity.class).setup().get();
        Finger.tap(Finger.text(home, "关注"));
        View follow = HomeJobTest.shownPage(home.findViewById(R.id.viewPager), 0);
        final ListView feed = follow.findViewById(R.id.listView);
        final ListView recommended = follow.findViewById(R.id.listViewTuiJian);
        SmartRefreshLayout refresh = follow.findViewById(R.id.refreshLayout);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recommended.isShown() && Finger.shows(recommended, "厨师D");
            }
        });
        // The follow button sits in the same row as the name and is found through the parent of
        // the name's view.
        Finger.tap(((View) Finger.text(recommended, "摄影师B").getParent()).findViewById(R.id.btnGuanZhuNo));
        waitForToast("关注成功");

        // The refresh reloads the feed, which then shows the followed user's posts and their entry
        // in contentHeadList.
        refresh.autoRefresh();
        final View followed = follow.findViewById(R.id.contentHeadList);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.isShown() && Finger.shows(feed, "B的第一条") && Finger.shows(followed, "摄影师B");
            }
        });
        final CustViewPager cards = recommendationRow(feed);
        // Three cards: the followed user and the other two.
        assertEquals(3, cards.getAdapter().getCount());
        for (final String user : new String[]{"旅人C", "厨师D"}) {
            Finger.tap(card(cards, user).findViewById(R.id.btnNoTuiJian));
            // Each dismissal is awaited until card throws, that is, until the card has left the
            // pager.
            Finger.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        card(cards, user);
                        return false;
                    } catch (AssertionError gone) {
                        return true;
                    }
                }
            });
        }
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Finger.shows(feed, "旅人C") && !Finger.shows(feed, "厨师D");
            }
        });
        Map<String, String> page = new HashMap<>();
        // With two users dismissed, the server recommends only one.
        assertEquals(1, HttpUtil.doPost("userFollow/recommendUser.html", page).getResultList().size());

        // On the followed user's card, btnGuanZhu unfollows.
        Finger.tap(card(recommendationRow(feed), "摄影师B").findViewById(R.id.btnGuanZhu));
        waitForToast("已取消关注");
        refresh.autoRefresh();
        // With no follows left, the refresh brings back the recommended list, the feed loses the
        // posts, and the server lists no follows.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recommended.isShown();
            }
        });
        assertFalse(Finger.shows(feed, "B的第一条"));
        assertEquals(0, HttpUtil.doPost("userFollow/queryMyFollowsIndex.html", page).getResultList().size());
    }
}
