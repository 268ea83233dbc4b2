/*
 * Builds a bottom menu for another user's profile with share, report, block and unblock actions,
 * and shows it through the hosting BaseActivity. show inflates the view, wires each button so it
 * closes the popup before acting, and then asks the server for the caller's blacklist. When that
 * reply arrives, initBlackMenu shows either the block or the unblock button, depending on whether
 * the profile's userNo is in the list. The list is held in a static field, so every instance
 * shares it.
 */
package com.dorvofen.app.hapu.activity.user.userPage;

import android.view.LayoutInflater;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.JuBaoBottomView;
import com.dorvofen.app.hapu.activity.user.UserShareActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreMenuBottomView {
    BaseActivity baseActivity;
    Map<String, String> user;
    String userId;
    View view;

    public MoreMenuBottomView(BaseActivity context, Map<String, String> user) {
        baseActivity = context;
        this.user = user;
    }

    public View show() {
        // userId is read from the map on each show call; the click handlers below use this field,
        // not the map.
        userId = (String) user.get("userNo");
        view = LayoutInflater.from(baseActivity).inflate(R.layout.user_page_more_menu_bottom_view, null);
        view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                UserShareActivity.start(baseActivity, user);
            }
        });
        view.findViewById(R.id.btnJuBao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                new JuBaoBottomView(baseActivity, userId, "1").show();
            }
        });
        view.findViewById(R.id.btnBlack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                // Blocking needs a confirmation; the request is sent only from the dialog
                // callback, and its outcome is shown as a toast.
                baseActivity.showDialog("确定加入黑名单", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        Map<String, String> map = new HashMap<>();
                        map.put("blacklistUserNo", userId);
                        HttpUtil.doPost("userBlacklist/addBlacklist.html", map, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    baseActivity.showToast("拉黑成功");
                                } else {
                                    baseActivity.showToast(result.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
        view.findViewById(R.id.btnBlackCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                // Unblocking sends its request right away, with no confirmation step.
                Map<String, String> map = new HashMap<>();
                map.put("blacklistUserNo", userId);
                HttpUtil.doPost("userBlacklist/delBlacklist.html", map, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            baseActivity.showToast("取消黑名单成功");
                        } else {
                            baseActivity.showToast(result.getMessage());
                        }
                    }
                });
            }
        });
        // The sheet is shown before the blacklist loads, so the block and unblock buttons start in
        // their layout state and are adjusted once the reply arrives.
        baseActivity.showBottomView(view);
        initBlackUser();
        return view;
    }

    private void initBlackUser() {
        // always reload the blacklist before building the menu
        blackList = null;
        if (blackList == null) {
            Map<String, String> map = new HashMap<>();
            map.put("page", "1");
            // A single request for page 1 with up to 1000 rows; a blocked user beyond those rows
            // is not found, and the block button stays visible.
            map.put("row", "1000");
            HttpUtil.doPost("userBlacklist/myBlacklist.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        blackList = result.getResultList();
                    }
                    // Called on failure as well, with blackList left null, so the menu falls back
                    // to offering only the block action.
                    initBlackMenu();
                }
            });
        } else {
            initBlackMenu();
        }
    }

    private void initBlackMenu() {
        // Reset to the default state first, so a cleared or empty list always shows block and
        // hides unblock.
        view.findViewById(R.id.btnBlack).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnBlackCancel).setVisibility(View.GONE);
        if (blackList != null && blackList.size() > 0) {
            for (int i = 0; i < blackList.size(); i++) {
                Map<String, String> map = blackList.get(i);
                try {
                    // An entry without userNo throws here; the catch skips just that entry and the
                    // scan carries on.
                    if (map.get("userNo").equals(userId)) {
                        view.findViewById(R.id.btnBlack).setVisibility(View.GONE);
                        view.findViewById(R.id.btnBlackCancel).setVisibility(View.VISIBLE);
                        return;

                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Static, so it is shared by all instances and replaced whenever any menu loads the list
     * again.
     */
    public static List<Map<String, String>> blackList;
}
