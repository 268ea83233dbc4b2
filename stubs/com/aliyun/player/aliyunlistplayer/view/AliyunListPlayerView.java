package com.aliyun.player.aliyunlistplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.player.AliListPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.aliyunlistplayer.bean.VideoListBean;
import com.aliyun.player.source.StsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Aliyun list-player demo module: a pager of videos, one page each (its cover
 * address as text: nothing is drawn), playing the page's source in one list player. Reaching the
 * last page asks the listener for more.
 */
public class AliyunListPlayerView extends FrameLayout {
    public final ViewPager viewPager;
    private final AliListPlayer player;
    private final List<VideoListBean> videos = new ArrayList<VideoListBean>();
    private SparseArray<String> correlationTable = new SparseArray<String>();
    private OnRefreshDataListener onRefreshDataListener;

    public interface OnRefreshDataListener {
        void onRefresh();

        void onLoadMore();
    }

    public AliyunListPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = AliPlayerFactory.createAliListPlayer(context);
        player.setAutoPlay(true);
        player.setLoop(true);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return videos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(getContext());
                page.setText(videos.get(position).getCoverUrl());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                play(position);
                if (position == videos.size() - 1 && onRefreshDataListener != null) {
                    onRefreshDataListener.onLoadMore();
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void play(int position) {
        String key = correlationTable.get(position);
        if (key != null) {
            player.moveTo(key);
        }
    }

    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        onRefreshDataListener = listener;
    }

    public void setData(List<VideoListBean> data) {
        videos.clear();
        videos.addAll(data);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0);
    }

    public void addMoreData(List<VideoListBean> data) {
        videos.addAll(data);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public SparseArray<String> getCorrelationTable() {
        return correlationTable;
    }

    public void setCorrelationTable(SparseArray<String> table) {
        correlationTable = table;
        play(viewPager.getCurrentItem());
    }

    public void addUrl(String url, String key) {
        player.addUrl(url, key);
    }

    /**
     * The credentials are dropped here, so only plain URLs given to addUrl ever play.
     */
    public void setStsInfo(StsInfo stsInfo) {
    }

    /**
     * This stub has no refresh control, so there is nothing to hide.
     */
    public void hideRefresh() {
    }

    public void setOnBackground(boolean background) {
        if (background) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void destroy() {
        player.release();
    }
}
