/*
 * Shows a vertically paged list of short videos in an Aliyun list player, fetched page by page
 * from a recommendation endpoint, and opens other screens from click handlers named in the layout.
 * onCreate hands STS credentials to the player and loads the first page; pull-to-refresh resets
 * the page counter and reloads, while load-more appends. Each fetched video gets a random UUID key
 * registered with the player, and a position-to-key table is kept in step with the list. Lifecycle
 * callbacks tell the player when it is in the background and release it on destroy, and back
 * navigation first returns the pager from its second item to its first.
 */
package com.dorvofen.app.hapu.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.aliyun.player.aliyunlistplayer.bean.VideoListBean;
import com.aliyun.player.aliyunlistplayer.view.AliyunListPlayerView;
import com.aliyun.player.source.StsInfo;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.QQDetailActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoShareActivity;
import com.dorvofen.app.hapu.activity.qq.QQUserListActivity;
import com.dorvofen.app.hapu.activity.qq.add.QQAddPreActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QQActivity extends BaseActivity {

    private AliyunListPlayerView mListPlayerView;

    /**
     * Decides in getDatas whether a successful response replaces the list or is appended to it;
     * the refresh listener sets it before each fetch.
     */
    private boolean mIsLoadMore = false;

    /**
     * Last page requested; getDatas increments it before the request and decrements it on failure,
     * so 0 means no page has loaded yet.
     */
    int currentPage = 0;

    /**
     * Maps each list position to the UUID key that was passed to addUrl for the video at that
     * position.
     */
    SparseArray<String> mSparseArray = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_qq);
        mListPlayerView = (AliyunListPlayerView) findViewById(R.id.listView);

        // Passing true makes initSts also fetch the first page, but only if the list view was
        // found in the layout.
        initSts(true);

        mListPlayerView.setOnRefreshDataListener(new AliyunListPlayerView.OnRefreshDataListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                currentPage = 0;
                // False here because getDatas follows directly; passing true would send the same
                // page request twice.
                initSts(false);
                getDatas();
            }

            @Override
            public void onLoadMore() {
                mIsLoadMore = true;
                getDatas();
            }
        });
    }

    /**
     * Requests page currentPage + 1 with the shared page size, turns each result map into a
     * VideoListBean, and feeds the player either a fresh list or an appended batch.
     */
    private void getDatas() {
        currentPage++;
        Map<String, String> maps = new HashMap<>();
        maps.put("page", "" + currentPage);
        maps.put("row", SysConstant.PAGE_LIMIT);
        HttpUtil.doPost("index/RecommendedShortVideoList.html", maps, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    List<Map<String, String>> datas = result.getResultList();
                    List<VideoListBean> videoListBean = new ArrayList<>();
                    VideoListBean bean;
                    Map<String, String> map;
                    for (int i = 0; i < datas.size(); i++) {
                        map = datas.get(i);
                        bean = new VideoListBean(map);
                        bean.setVideoUrl(map.get("videoUrl"));
                        bean.setCoverUrl(map.get("imgUrl"));
                        // Every item is marked as passing review; no status from the response is
                        // read.
                        bean.setCensorStatus("success");
                        videoListBean.add(bean);
                    }
                    if (mListPlayerView != null) {
                        if (!mIsLoadMore) {
                            // On refresh the table starts empty so keys begin at position 0; on
                            // load-more the player's current table is reused so new keys follow
                            // the existing ones.
                            mSparseArray = new SparseArray<>();
                            mListPlayerView.setData(videoListBean);
                        } else {
                            mSparseArray = mListPlayerView.getCorrelationTable();
                            mListPlayerView.addMoreData(videoListBean);
                        }
                        // 为每个视频生成唯一key，并按列表位置记录对应关系
                        int size = mSparseArray.size();
                        // Positions continue from the table size: with 10 keys stored and 10 new
                        // videos, the new keys go to positions 10 through 19.
                        for (int i = 0; i < videoListBean.size(); i++) {
                            String key = UUID.randomUUID().toString();
                            mListPlayerView.addUrl(videoListBean.get(i).getVideoUrl(), key);
                            mSparseArray.put((size + i), key);
                        }
                        mListPlayerView.setCorrelationTable(mSparseArray);
                    }
                } else {
                    // Undoes the increment so the next refresh or load-more asks for the same page
                    // again.
                    currentPage--;
                    showToast(result.getMessage());
                }
                // Runs after success and failure alike, so the refresh indicator is cleared either
                // way.
                if (mListPlayerView != null) {
                    mListPlayerView.hideRefresh();
                }
            }
        });
    }

    /**
     * Builds an StsInfo from three values collected in a map and gives it to the player; nothing
     * happens when the view is null.
     */
    private void initSts(boolean isLoadingData) {
        if (mListPlayerView != null) {
            Map<String, String> stsMap = new HashMap<>();
            stsMap.put("accessKeyId", "YOUR_STS_ACCESS_KEY_ID");
            stsMap.put("securityToken", "YOUR_STS_SECURITY_TOKEN");
            stsMap.put("accessKeySecret", "YOUR_STS_ACCESS_KEY_SECRET");
            StsInfo mStsInfo = new StsInfo();
            mStsInfo.setAccessKeyId(stsMap.get("accessKeyId"));
            mStsInfo.setSecurityToken(stsMap.get("securityToken"));
            mStsInfo.setAccessKeySecret(stsMap.get("accessKeySecret"));

            mListPlayerView.setStsInfo(mStsInfo);

            if (isLoadingData) {
                getDatas();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mListPlayerView != null) {
            // onStart is the only callback that clears the background flag set by onPause and
            // onStop.
            mListPlayerView.setOnBackground(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mListPlayerView != null) {
            mListPlayerView.setOnBackground(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mListPlayerView != null) {
            mListPlayerView.setOnBackground(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mListPlayerView != null) {
            mListPlayerView.destroy();
        }
    }

    public void showQQInfo(View v) {
        startActivity(new Intent(QQActivity.this, QQInfoActivity.class));
    }

    public void showQQDetail(View v) {
        startActivity(new Intent(QQActivity.this, QQDetailActivity.class));
    }

    public void toAddQQ(View v) {
        startActivity(new Intent(QQActivity.this, QQAddPreActivity.class));
    }

    public void toUserPage(View v) {
        UserPageActivity.start(QQActivity.this, "");
    }

    public void toQQDetail(View v) {
        startActivity(new Intent(QQActivity.this, QQDetailActivity.class));
    }

    public void toShare(View v) {
        startActivity(new Intent(QQActivity.this, QQInfoShareActivity.class));
    }

    public void showSysNotice(View v) {
        View layout = getLayoutInflater().inflate(R.layout.qq_info_sys_notice, null);
        showBottomView(layout);
    }

    public void toUserList(View v) {
        startActivity(new Intent(QQActivity.this, QQUserListActivity.class));
    }

    /**
     * Kept so the OK button's listener can dismiss the join tip; reset to null once dismissed.
     */
    Dialog dialog;

    public void showJoinQQTip(View v) {
        View layout = getLayoutInflater().inflate(R.layout.qq_info_join_qq_tip_view, null);
        CustCheckBox checkBox = (CustCheckBox) layout.findViewById(R.id.checkbox);
        layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        dialog = showDialog(layout);
        // Makes the container two levels above the inflated layout transparent; a null parent or a
        // parent that is not a View throws, and the catch lets the dialog stay shown unchanged.
        try {
            View parent = (View) layout.getParent().getParent();
            int color = getResources().getColor(R.color.transparent);
            parent.setBackgroundColor(color);
        } catch (Exception e) {
        }
    }

    @Override
    public void finish(View v) {
        // While the pager shows its second item, this moves it back to the first item instead of
        // closing the screen.
        if (mListPlayerView.viewPager.getCurrentItem() == 1) {
            mListPlayerView.viewPager.setCurrentItem(0);
            return;
        }
        super.finish(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while on the second item is consumed, not just back, and returns the
        // pager to item 0.
        if (mListPlayerView.viewPager.getCurrentItem() == 1) {
            mListPlayerView.viewPager.setCurrentItem(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
