/*
 * Toggles a like on a published item through the server and reports success or failure to the
 * caller. doPraise reads hasPraise and publishId from the given map. It posts to the cancel
 * endpoint when hasPraise is "1" and to the like endpoint otherwise, then maps the reply to a
 * boolean. A static flag lets only one toggle run at a time across all callers; it is set before
 * the post and cleared only inside the reply handler.
 */
package com.dorvofen.app.hapu.util;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ZanUtil {

    /**
     * Shared by every caller; while it is true, doPraise returns at once without calling its
     * listener.
     */
    static boolean isPraiseing = false;

    public interface OnResultListener {
        /**
         * @param flag true为操作成功  false为操作失败
         */
        public void onResult(boolean flag);
    }

    public static void doPraise(BaseActivity baseActivity, Map<String, String> remap, final OnResultListener onResultListener) {
        // A call made while another is in flight is dropped silently, so the caller gets no result
        // for it.
        if (isPraiseing) {
            return;
        }
        isPraiseing = true;
        // A missing hasPraise, or any value other than "1", takes the like branch. Example:
        // {hasPraise: "1", publishId: "42"} posts publishId 42 to the cancel endpoint.
        if (remap.get("hasPraise") != null && remap.get("hasPraise").equals("1")) {
            //已经点赞 需要取消
            Map<String, String> map = new HashMap<>();
            // Only publishId is sent; a missing key puts a null value into the request map.
            map.put("publishId", remap.get("publishId"));
            HttpUtil.doPost("userPraise/cancelPraisePublish.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(final ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        // onResultListener is called without a null check, so callers must pass
                        // one.
                        onResultListener.onResult(true);
                    } else {
                        // A failure whose message starts with this prefix still reports true.
                        // Every other failure message, including the exact one checked next,
                        // reports false.
                        if (actionResult.getMessage().startsWith("您已")) {
                            //已处于目标状态，视为成功
                            onResultListener.onResult(true);
                        } else if (actionResult.getMessage().equals("操作失败")) {
                            onResultListener.onResult(false);

                        } else {
                            onResultListener.onResult(false);
                        }
                    }
                    // Cleared after the listener runs, so a doPraise started from inside the
                    // listener is dropped as still in progress.
                    isPraiseing = false;
                }
            });

        } else {
            Map<String, String> map = new HashMap<>();
            map.put("publishId", remap.get("publishId"));
            // Same request and reply handling as the cancel branch, sent to the like endpoint.
            HttpUtil.doPost("userPraise/praisePublish.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(final ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        onResultListener.onResult(true);

                    } else {
                        if (actionResult.getMessage().startsWith("您已")) {
                            //已处于目标状态，视为成功
                            onResultListener.onResult(true);
                        } else if (actionResult.getMessage().equals("操作失败")) {
                            onResultListener.onResult(false);
                        } else {
                            onResultListener.onResult(false);
                        }
                    }
                    isPraiseing = false;
                }
            });

        }
    }
}
