package com.dorvofen.app.hapu.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.qq.myqq.MyQQListActivity;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The circle jobs, as the Mine tab and the 圈圈 tab offer them.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobTest {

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

    @Test
    public void myCirclesListTheMadeAndTheJoinedEachInTheirTab() throws Exception {
        HomeJobTest.logIn("13999990001", "书友", "1");
        String club = HomeJobTest.circle("读书会", "1");
        HomeJobTest.logIn("13999990002", "摄影师", "1");
        HomeJobTest.circle("摄影圈", "6");
        Map<String, String> join = new HashMap<>();
        join.put("socialId", club);
        HttpUtil.doPost("social/joinSocial.html", join);

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的圈圈"));
        MyQQListActivity circles = Robolectric.buildActivity(MyQQListActivity.class, Finger.started(mine)).setup().get();
        View made = page(circles, 0, "摄影圈");
        assertFalse(Finger.shows(made, "读书会"));
        ImageView review = made.findViewById(R.id.imgStatus);
        assertEquals(R.drawable.icon_qq_shenhe_ing, shadowOf(review.getDrawable()).getCreatedFromResId());

        Finger.tap(Finger.text(circles.findViewById(R.id.tab_home), "我加入的"));
        View joined = page(circles, 1, "读书会");
        assertFalse(Finger.shows(joined, "摄影圈"));
        Finger.tap(Finger.text(joined, "读书会"));
        Intent toCircle = Finger.started(circles);
        assertEquals(QQInfoActivity.class.getName(), toCircle.getComponent().getClassName());
        assertEquals(club, toCircle.getStringExtra("socialId"));
    }
}
