/*
 * Wraps one video item in a horizontal pager with two pages: a QQAliPlayerView that shows the
 * video, and a QQVideoDetailView that is handed that same player view. The item map given to
 * setModel feeds both pages. setPlayer registers the item's "videoUrl" with a shared AliListPlayer
 * under a fresh UUID key. onResume then binds that player to the player page's texture, cover and
 * play button, and switches the list player to this item with moveTo. setModel must come before
 * setPlayer and onCreate, because both read the stored map, and setPlayer and onCreate must both
 * come before onResume.
 */
package com.dorvofen.app.hapu.activity.main.qqPageView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.player.AliListPlayer;
import com.aliyun.player.IPlayer;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.DynamicVideo;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QQPagerView extends BaseView {

    public CustViewPager viewPager;
    QQAliPlayerView itemView;
    VerticalViewPager verticalViewPager;
    List<BaseView> viewList = new ArrayList<BaseView>();
    BaseActivity baseActivity;
    Map<String, String> data;
    DynamicVideo model;
    TextureView mTextureView = null;
    Surface mSurface = null;
    AliListPlayer player;
    /**
     * Key under which this item's URL is added to the list player; moveTo uses the same key so
     * this pager plays its own source.
     */
    String random;
    ImageView imgCover, imgPlay;
    boolean autoPlay = false;

    public QQPagerView(Context context) {
        super(context);
        this.baseActivity = (BaseActivity) context;

    }

    public QQPagerView setModel(Map<String, String> data) {
        this.data = data;
        this.model = new DynamicVideo(data);
        // itemView exists only after onCreate, so a later setModel pushes the new map into the
        // existing player page instead of rebuilding the pages.
        if (itemView != null) {
            itemView.setData(data);

        }
        return this;
    }

    public QQPagerView setVerticalViewPager(VerticalViewPager verticalViewPager) {
        this.verticalViewPager = verticalViewPager;
        return this;
    }

    public Map<String, String> getData() {
        return data;
    }

    public QQPagerView setPlayer(AliListPlayer player) {
        this.player = player;
        // A new key is made per call, so calling setPlayer twice adds the URL twice and onResume
        // uses only the latest key.
        random = UUID.randomUUID().toString();
        player.addUrl(data.get("videoUrl"), random);
        return this;
    }

    @Override
    public void onRefresh() {
        if (this.itemView != null) {
            this.itemView.onRefresh();
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.qq_page_view, this);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        itemView = new QQAliPlayerView(getContext()).setData(data);
        viewList.add(itemView);
        viewList.add(new QQVideoDetailView(getContext()).setData(data).setItemView(itemView));
        viewPager.setPreCreate(false);
        viewPager.setIsQQActivity(true);
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(final int position) {
                // Back on the player page, the player is paused and the outer vertical pager may
                // scroll again; on the detail page vertical swiping is locked. verticalViewPager
                // must already be set when a page is selected.
                if (position == 0) {
                    //滑到定义视图
                    itemView.onPause();
                    verticalViewPager.canVertical = true;
                } else {
                    verticalViewPager.canVertical = false;
                }
            }
        });

        if (autoPlay) {
            // Posts the onResume call 500 ms later rather than calling it directly from onCreate.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    QQPagerView.this.onResume();
                }
            }.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mTextureView = itemView.mTextureView;
        imgCover = itemView.imgCover;
        imgPlay = itemView.imgPlay;
        imgCover.setVisibility(View.VISIBLE);
        // Listeners are set again on the shared player at every resume, so its callbacks drive
        // this pager's widgets.
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                imgPlay.setVisibility(View.GONE);
                player.start();
            }
        });
        //准备视频
        if (mTextureView.getSurfaceTexture() != null) {
            mSurface = new Surface(mTextureView.getSurfaceTexture());
            player.setSurface(mSurface);
        }
        //准备渲染
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                //渲染开始、渲染出第一帧
                imgCover.setVisibility(View.GONE);
            }
        });
        player.moveTo(random);
        imgPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.start();
                imgPlay.setVisibility(View.GONE);
            }
        });

        itemView.setClickable(true);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button's visibility doubles as the paused flag: visible means paused,
                // so a tap starts playback; otherwise a tap pauses and shows the button.
                if (imgPlay.getVisibility() == View.VISIBLE) {
                    player.start();
                    imgPlay.setVisibility(View.GONE);
                } else {
                    player.pause();
                    imgPlay.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

}
