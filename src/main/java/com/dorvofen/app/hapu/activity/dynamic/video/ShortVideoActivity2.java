/*
 * Plays a single short video passed in through the intent. It uses the same QQPagerView page as
 * the 圈圈 feed, set in a one-page vertical pager. The activity owns one AliListPlayer: it builds
 * the player here, lends it to the page, exposes it through getPlayer, and releases it when
 * destroyed.
 */
package com.dorvofen.app.hapu.activity.dynamic.video;

import android.os.Bundle;

import com.aliyun.player.AliListPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.qqPageView.QQPagerView;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.VerticalPagerAdapter;
import com.dorvofen.app.hapu.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 单条短视频：和圈圈里一样的视频页（左滑看详情），数据由 intent 传入，自动播放
 */
public class ShortVideoActivity2 extends BaseActivity implements IVideoInterface {
    AliListPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_short_video2);
        // Loop and autoplay are set on the player before the page receives it, so playback repeats
        // and starts without a tap.
        player = AliPlayerFactory.createAliListPlayer(this);
        player.setLoop(true);
        player.setAutoPlay(true);
        VerticalViewPager viewPager = findViewById(R.id.viewPager);
        QQPagerView view = new QQPagerView(this).setVerticalViewPager(viewPager).setModel(getIntentData()).setPlayer(player);
        view.setAutoPlay(true);
        List<BaseView> views = new ArrayList<>();
        views.add(view);
        // The adapter holds just this one view, so the vertical pager has nothing else to swipe
        // to.
        viewPager.setAdapter(new VerticalPagerAdapter(views));
    }

    @Override
    public AliListPlayer getPlayer() {
        return player;
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy, because this activity created it and
        // nothing else frees it.
        player.release();
        super.onDestroy();
    }
}
