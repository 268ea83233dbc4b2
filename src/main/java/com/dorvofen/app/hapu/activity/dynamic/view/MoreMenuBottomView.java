/*
 * Bottom sheet of actions for a published item, driven by the item's data map, which it shares
 * with the caller. show decides from the author id whether the current user owns the item: owners
 * see delete, others see block and report. Share opens ContentInfoShareActivity with the map, and
 * report opens JuBaoBottomView for the item's publishId. Delete asks for confirmation, posts the
 * publishId, and on success notifies the optional OnMenuListener. showShareMenu opens the share
 * screen directly, without the sheet.
 */
package com.dorvofen.app.hapu.activity.dynamic.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoShareActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class MoreMenuBottomView {
    BaseActivity baseActivity;
    /**
     * Held by reference, so the authorUserNo written in show is visible to whoever passed the map
     * in.
     */
    Map<String, String> data;
    /**
     * Optional; if it is left null, a successful delete only shows the toast.
     */
    private OnMenuListener onMenuListener;

    public MoreMenuBottomView(BaseActivity baseActivity, Map<String, String> data) {
        this.baseActivity = baseActivity;
        this.data = data;
    }

    public void show() {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_more_menu_bottom_view, null);

        // When userNo is present it overwrites authorUserNo, so maps carrying either key work for
        // the ownership check below.
        if (ToolUtil.stringNotNull(data.get("userNo"))) {
            data.put("authorUserNo", data.get("userNo"));
        }
        // A missing author id counts as not owned, which shows block and report instead of delete.
        if (data.get("authorUserNo") != null && data.get("authorUserNo").equals(baseActivity.getCurrentUserId())) {
            view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnPingBi).setVisibility(View.GONE);
            view.findViewById(R.id.btnJuBao).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
            view.findViewById(R.id.btnPingBi).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnJuBao).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                Intent intent = new Intent(baseActivity, ContentInfoShareActivity.class);
                intent = baseActivity.putIntent(intent, data);
                baseActivity.startActivity(intent);
            }
        });

        // Blocking only closes the sheet and shows a toast; no request is sent.
        view.findViewById(R.id.btnPingBi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                baseActivity.showToast("已屏蔽相似内容");
            }
        });

        view.findViewById(R.id.btnJuBao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
                // Report type "2" is passed, with the item's publishId as the reported content id.
                new JuBaoBottomView(baseActivity, data.get("publishId"), "2").show();
            }
        });

        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet stays open while the confirmation dialog is up and closes only after
                // the user confirms.
                baseActivity.showDialog("确定删除吗？",
                        new BaseActivity.onDialogClick() {
                            @Override
                            public void onClick() {
                                baseActivity.hidePop();

                                Map<String, String> map = new HashMap<>();
                                map.put("publishId", data.get("publishId"));
                                // Sent as a plain parameter map, whereas the report sheets send
                                // JSON.
                                HttpUtil.doPost("publish/deleteActivity.html", map,
                                        new OnHttpResultListener() {
                                            @Override
                                            public void onResult(ActionResult res) {
                                                if (res.isSuccess()) {
                                                    baseActivity.showToast("删除成功");
                                                    // Called only after the server reports success, and
                                                    // with the same map, so the listener can drop that
                                                    // item.
                                                    if (onMenuListener != null) {
                                                        onMenuListener.onDelete(data);
                                                    }
                                                } else {
                                                    baseActivity.showToast(res.getMessage());
                                                }
                                            }
                                        });
                            }
                        });
            }
        });

        baseActivity.showBottomView(view);
    }

    /**
     * Same action as the sheet's share button but with no sheet to close, for callers that skip
     * the menu.
     */
    public void showShareMenu() {
        Intent intent = new Intent(baseActivity, ContentInfoShareActivity.class);
        intent = baseActivity.putIntent(intent, data);
        baseActivity.startActivity(intent);
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    /**
     * A concrete class with an empty onDelete, so callers override only what they need.
     */
    public static class OnMenuListener {
        public void onDelete(Map<String, String> data) {
        }
    }
}
