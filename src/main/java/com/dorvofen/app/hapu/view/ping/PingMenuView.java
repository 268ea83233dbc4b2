/*
 * Shows a bottom menu of actions for one comment, held as a string map, and carries out the chosen
 * entry. show picks the third label by whether the comment is the user's own. The callback then
 * maps index 0 to the listener's onHuiFu and index 1 to copying the comment text to the clipboard.
 * The last entry either runs deleteComment or opens a JuBaoCommentBottomView for the comment. show
 * stores type and isSelf before the menu appears, and deleteComment relies on that stored type.
 */
package com.dorvofen.app.hapu.view.ping;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.JuBaoCommentBottomView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class PingMenuView {

    /**
     * Comment map handed unchanged to every listener call; the menu reads its "content" and
     * "commentId" keys.
     */
    Map<String, String> data;

    BaseActivity baseActivity;

    private OnMenuListener onMenuListener;

    /**
     * Type codes compared in the copy and delete branches and passed on to JuBaoCommentBottomView
     * together with the comment id.
     */
    public static int TYPE_CONTENT = 1;

    public static int TYPE_PRODUCT = 2;

    private int type;

    public interface OnMenuListener {

        void onHuiFu(Map<String, String> data);

        void onDelete(Map<String, String> data);

    }

    public PingMenuView(BaseActivity baseActivity, Map<String, String> data, OnMenuListener onMenuListener) {
        this.data = data;
        this.baseActivity = baseActivity;
        this.onMenuListener = onMenuListener;
    }

    /**
     * Set by show; the menu callback reads the captured parameter of show, which holds the same
     * value.
     */
    boolean isSelf = false;

    public void show(final int type, boolean isSelf) {
        this.type = type;
        this.isSelf = isSelf;
        String[] ss;
        if (isSelf) {
            ss = new String[]{"回复", "复制", "删除"};
        } else {
            ss = new String[]{"回复", "复制", "匿名举报此评论"};
        }

        this.baseActivity.showBottomMenu("选择操作", ss, new BaseActivity.OnMenuSelectListener() {
                    @Override
                    public void onSelect(int index, String value) {
                        // Indexes 0 and 1 match the first two labels of both arrays; index 2, or
                        // any higher index, takes the final branch.
                        if (index == 0) {
                            onMenuListener.onHuiFu(data);
                        } else if (index == 1) {
                            // Only these two type codes copy anything, and both copy the "content"
                            // value; the toast below is shown whatever the type.
                            if (type == TYPE_CONTENT) {
                                ToolUtil.copy(baseActivity, data.get("content"));
                            } else if (type == TYPE_PRODUCT) {
                                ToolUtil.copy(baseActivity, data.get("content"));
                            }
                            baseActivity.showToast("已复制到剪贴板");
                        } else {
                            if (isSelf) {
                                deleteComment();
                            } else {
                                new JuBaoCommentBottomView(baseActivity,
                                        data.get("commentId"), type).show();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Reads the type stored by show, so it must run after show. Both branches post the same
     * endpoint with the same commentId. On success the listener's onDelete receives the original
     * map so the caller can drop the comment. On failure only the server message is shown and the
     * listener is not called.
     */
    private void deleteComment() {
        if (type == TYPE_CONTENT) {

            Map<String, String> params = new HashMap<>();
            params.put("commentId", data.get("commentId"));
            HttpUtil.doPost("userComment/deleteComment.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        baseActivity.showToast("删除成功");
                        onMenuListener.onDelete(data);
                    } else {
                        baseActivity.showToast(actionResult.getMessage());
                    }
                }
            });

        } else {

            Map<String, String> params = new HashMap<>();
            params.put("commentId", data.get("commentId"));
            HttpUtil.doPost("userComment/deleteComment.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        baseActivity.showToast("删除成功");
                        onMenuListener.onDelete(data);
                    } else {
                        baseActivity.showToast(actionResult.getMessage());
                    }
                }
            });


        }
    }
}
