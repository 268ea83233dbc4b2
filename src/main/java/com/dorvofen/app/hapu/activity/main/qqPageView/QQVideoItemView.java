/*
 * Shows one video card. setModel must run before onCreate, which wraps the map in a DynamicVideo,
 * inflates the layout, points the player at the model's video path behind a fixed host prefix and
 * loads a thumbnail. guanzhu toggles following for the card's user through two endpoints chosen by
 * "isFocus", and updates that flag only on success. onResume records the card as the current one
 * and starts playback only from certain player states.
 */
package com.dorvofen.app.hapu.activity.main.qqPageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.DynamicVideo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.JCViewDynamicInfo;

import java.util.HashMap;
import java.util.Map;

public class QQVideoItemView extends BaseView {

    Map<String, String> data;
    AsyncLoader loaderImage, loaderUserHead, loaderVideo;
    JCViewDynamicInfo jcView;
    DynamicVideo model;
    BaseActivity baseActivity;
    /**
     * Static, so it is shared by all cards; it holds whichever card was resumed last.
     */
    public static QQVideoItemView currentItemView;

    public QQVideoItemView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;

    }

    /**
     * Keeps the map itself for guanzhu's isFocus updates and builds the model that onCreate reads.
     */
    public QQVideoItemView setModel(Map<String, String> d) {
        data = d;
        model = new DynamicVideo(d);

        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_video_item_view, this);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        jcView = findViewById(R.id.jcView);
        jcView.setUp("https://media.example/" + model.getVideoUrl(), "");
        try {
            // The thumbnail is the first entry of a comma-separated image list; any failure, such
            // as a missing list, is ignored and no thumbnail is requested.
            loaderVideo.displayImage("https://media.example/" + model.getSmdImgs().split(",")[0], jcView.thumbImageView);
        } catch (Exception ex) {

        }
        jcView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        jcView.setBottomVisible(View.GONE);
        initView();
    }

    private void initView() {

    }

    /**
     * A missing isFocus, or any value but "1", counts as not following, so the follow endpoint is
     * called; both requests send the card's userId and the current user's id.
     */
    public void guanzhu(View v) {
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {  //已关注，则取消

            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("取消关注成功");
                        // The flag changes only after a successful reply, so a failed request
                        // leaves the next tap taking the same branch.
                        data.put("isFocus", "0");
                        initView();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });

        } else {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the player check, so the card counts as current even when playback is not
        // started.
        currentItemView = this;
        if (jcView != null) {
            // Playback starts only when the player state is 0 or 7; in any other state the player
            // is left as it is.
            if (jcView.state == 0 || jcView.state == 7) {
                jcView.startVideoAfterPreloading();
            }
        }

    }
}
