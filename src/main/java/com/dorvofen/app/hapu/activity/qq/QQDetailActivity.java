/*
 * Shows a detail screen for one social group and lets the user join it. The screen first renders
 * from the Intent's map and then posts socialId to the details endpoint, replacing that map with
 * the server's result and rendering again. The group owner is parsed once from the Intent's
 * socialUser JSON and is not refreshed from the server. Joining posts the same socialId, hides the
 * join button and opens a tip dialog that can also follow the owner. The data, socialUser and
 * dialog fields are shared between the render, join and tip steps.
 */
package com.dorvofen.app.hapu.activity.qq;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

import java.util.HashMap;
import java.util.Map;

/**
 * 圈圈详情;
 */
public class QQDetailActivity extends BaseActivity {

    Dialog dialog;
    Map<String, String> data;
    AsyncLoader         loader;
    Map<String, String> socialUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Image loader that uses the default image as a placeholder for the group icon and the
        // owner avatar.
        this.loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        setContentView(R.layout.qq_detail);

        data = this.getIntentData();
        try {
            // Takes the first element of the JSON list as the owner. Any failure (missing key, bad
            // JSON, empty list) leaves socialUser null, which hides the owner section and later
            // gets an empty map in showJoinTip.
            socialUser = (Map) ToolUtil.jsonToList(data.get("socialUser")).get(0);
        } catch (Exception e) {
        }

        // Renders the Intent data right away so the screen is filled before the network reply
        // arrives.
        initView();

        Map<String, String> params = new HashMap<String,
                String>();
        params.put("socialId", data.get("socialId"));
        HttpUtil.doPost("social/getSocialDetails.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // Replaces the whole map with the server's map. initView reads every field
                    // again, but the owner section still uses the Intent-derived socialUser.
                    data = result.getMapList();
                    initView();
                } else {
                    // On failure the screen keeps showing the Intent data.
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void initView() {
        //头像
        ImageView imgHead = (ImageView) this.findViewById(R.id.imgQQHead);
        this.loader.displayImage(data.get("socialIco"),
                imgHead);
        //圈圈名字
        this.setTextView(R.id.txtQQName, data.get("socialTitle"));
        // If the count key is absent, string concatenation renders the text null followed by the
        // suffix.
        this.setTextView(R.id.txtUserCount, data.get("totalUser") + "人加入");
        this.setTextView(R.id.txtDynamicCount, data.get("totalPublish") + "篇内容");

        this.setTextView(R.id.txtDesc, data.get("socialDesc"));

        // Hidden first and re-shown only for a non-empty owner map, so each initView call sets
        // visibility from the current state.
        findViewById(R.id.contentSocialUser).setVisibility(View.GONE);
        if (null != socialUser && socialUser.size() > 0) {
            findViewById(R.id.contentSocialUser).setVisibility(View.VISIBLE);
            ImageView imgUserHead = (ImageView) this.findViewById(R.id.imgHead);
            this.setTextView(R.id.txtNickName, socialUser.get("userName"));
            this.loader.displayImage(socialUser.get("userImg"), imgUserHead);
        }

        // Only the exact string "1" counts as joined; null or any other value shows the join
        // button.
        if (data.get("hasJoin") != null && data.get("hasJoin").equals("1")) {//已加入圈圈
            findViewById(R.id.btnJoin).setVisibility(View.GONE);
        } else {//未加入圈圈
            findViewById(R.id.btnJoin).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击加入
     */
    public void joinQQ(View view) {

        //发起请求
        Map<String, String> params = new HashMap<String, String>();
        // After the details reply, this socialId comes from the server's map, not the Intent.
        params.put("socialId", data.get("socialId"));
        HttpUtil.doPost("social/joinSocial.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // Marks the group as joined in the map, so a later initView call keeps the
                    // button hidden.
                    data.put("hasJoin", "1");
                    findViewById(R.id.btnJoin).setVisibility(View.GONE);

                    showJoinTip();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void showJoinTip() {
        if (null == socialUser) {
            // An empty map lets the tip text and the click check call get and size safely. In that
            // case the owner name renders as the text null.
            socialUser = new HashMap<String, String>();
        }
        View view = getLayoutInflater().inflate(
                R.layout.qq_info_join_qq_tip_view2, null);
        this.setTextView(R.id.txtTip, "同时关注圈主“" + socialUser.get("userName") + "”", view);

        final CustCheckBox checkBox2 = (CustCheckBox) view.findViewById(R.id.checkbox);
        view.findViewById(R.id.btnOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Sends a follow request only when the box is checked and an owner is
                        // known. Otherwise, even when checked with no owner, it just shows the
                        // join success toast.
                        if (checkBox2.isChecked() && socialUser.size() > 0) {
                            Map<String, String> params = new HashMap<String,
                                    String>();
                            params.put("followUserNo", socialUser.get("userNo"));
                            HttpUtil.doPost("userFollow/addFollow.html", params, new OnHttpResultListener() {
                                @Override
                                public void onResult(ActionResult result) {
                                    if (result.isSuccess()) {
                                        showToast("已关注圈主");
                                    } else {
                                        showToast(result.getMessage());
                                    }
                                }
                            });
                        } else {
                            showToast("加入圈圈成功");
                        }

                        // Runs right after the follow request is sent, without waiting for its
                        // reply; the reply's toast appears after the dialog is gone.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });

        // Kept in the field so the OK handler can dismiss this dialog.
        dialog = showDialog(view);
        // Clears the background of the view two levels above the tip view. Any exception is
        // ignored, so the dialog still shows with its default background.
        try {
            ((View) view.getParent().getParent()).setBackgroundColor(getResources().getColor(
                    R.color.transparent));
        } catch (Exception e) {

        }
    }

}
