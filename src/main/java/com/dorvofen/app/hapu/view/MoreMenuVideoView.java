/*
 * Builds a bottom sheet of actions for one video item described by a string map and shows it
 * through the host activity. Which buttons appear depends on whether the item's userNo matches the
 * current user: the author gets delete, anyone else gets collect, block and report, and share is
 * always there. Each handler closes the popup, does its work, and reports collect, block or delete
 * back through the optional MenuView.OnMenuListener with the same map, which the collect handler
 * changes in place.
 */
package com.dorvofen.app.hapu.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoShareActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.JuBaoBottomView;
import com.dorvofen.app.hapu.activity.main.view.MenuView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.FavUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频长按菜单（底部弹出）：作者本人可删除，其他人可收藏、屏蔽、举报；都可分享
 */
public class MoreMenuVideoView {
    BaseActivity baseActivity;
    /**
     * The item's fields, read by the handlers and written after a collect; the caller's own map
     * object is used, so the caller sees those changes.
     */
    Map<String, String> data;
    private MenuView.OnMenuListener onMenuListener;

    public MoreMenuVideoView(BaseActivity baseActivity, Map<String, String> data) {
        this.baseActivity = baseActivity;
        this.data = data;
    }

    public void setOnMenuListener(MenuView.OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    public void show() {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_more_menu_bottom_view, null);
        // A missing userNo counts as someone else's item, so the delete button stays hidden.
        boolean mine = data.get("userNo") != null && data.get("userNo").equals(baseActivity.getCurrentUserId());
        view.findViewById(R.id.btnDelete).setVisibility(mine ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnPingBi).setVisibility(mine ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btnJuBao).setVisibility(mine ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btnCollect).setVisibility(mine ? View.GONE : View.VISIBLE);
        // Read once when the menu is built: both the label and the direction of the toggle come
        // from this value, even if the map changes before the tap.
        final boolean collected = "1".equals(data.get("hasCollect"));
        ((TextView) view.findViewById(R.id.txtCollect)).setText(collected ? "取消收藏" : "收藏");

        view.findViewById(R.id.btnCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                FavUtil.doCollectContent(baseActivity, data, new FavUtil.OnFavListener() {
                    @Override
                    public void onResult(boolean isSuccess, Map<String, String> result) {
                        if (!isSuccess) {
                            baseActivity.showToast("操作失败");
                            return;
                        }
                        // A missing or non-numeric collectNum is taken as 0, because parseInt
                        // throws and the catch swallows it.
                        int collectNum = 0;
                        try {
                            collectNum = Integer.parseInt(data.get("collectNum"));
                        } catch (Exception e) {
                        }
                        data.put("hasCollect", collected ? "0" : "1");
                        // Moves the count one way and clamps it at 0: "5" not yet collected
                        // becomes "6", while "0" already collected stays "0" rather than "-1".
                        data.put("collectNum", Math.max(collectNum + (collected ? -1 : 1), 0) + "");
                        baseActivity.showToast(collected ? "已取消收藏" : "已收藏");
                        if (onMenuListener != null) {
                            onMenuListener.onCollect(data);
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                baseActivity.startActivity(baseActivity.putIntent(new Intent(baseActivity, ContentInfoShareActivity.class), data));
            }
        });
        view.findViewById(R.id.btnPingBi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                // Blocking here is only a toast and the listener callback; this method sends no
                // request.
                baseActivity.showToast("已屏蔽相似内容");
                if (onMenuListener != null) {
                    onMenuListener.onPingBi(data);
                }
            }
        });
        view.findViewById(R.id.btnJuBao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                new JuBaoBottomView(baseActivity, data.get("publishId"), "2").show();
            }
        });
        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation first, and the popup is hidden only once the user
                // confirms.
                baseActivity.showDialog("确定删除吗？", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        baseActivity.hidePop();
                        Map<String, String> params = new HashMap<>();
                        params.put("publishId", data.get("publishId"));
                        HttpUtil.doPost("publish/deleteActivity.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult result) {
                                // On failure the server's message is shown and the listener is not
                                // called; the map is left unchanged either way.
                                if (result.isSuccess()) {
                                    baseActivity.showToast("删除成功");
                                    if (onMenuListener != null) {
                                        onMenuListener.onDelete(data);
                                    }
                                } else {
                                    baseActivity.showToast(result.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
        // Every handler is attached before the sheet is shown.
        baseActivity.showBottomView(view);
    }
}
