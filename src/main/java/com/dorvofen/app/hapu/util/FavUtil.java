/*
 * Toggles a favourite on the server for a product or a published item, using the item's own map to
 * choose the direction. A hasCollect of "1" sends a cancel request, and anything else sends a
 * collect request. A shared static flag lets only one toggle from either method run at a time, and
 * the network callback reports the outcome to an OnFavListener. The product path also updates
 * hasCollect and collectNum in the map before handing it back.
 */
package com.dorvofen.app.hapu.util;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class FavUtil {
    /**
     * Set when a request starts and cleared only in its response callback. A call made while it is
     * set returns at once, and that call's listener is never invoked.
     */
    static boolean isCollecting = false;

    public static void doCollect(final BaseActivity baseActivity, final Map<String, String> data, final OnFavListener onFavListener) {
        if (isCollecting)
            return;
        isCollecting = true;
        // A missing hasCollect counts as not collected, so the collect branch is taken.
        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            Map<String, String> postData = new HashMap<>();
            postData.put("productId", data.get("productId"));
            HttpUtil.doPost("userCollect/cancelCollectProduct.html", postData, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasCollect", "0");
                        int collectNum = 0;
                        try {
                            // An absent or non-numeric collectNum leaves the count at 0, because
                            // the exception is swallowed.
                            collectNum = Integer.parseInt(data.get("collectNum"));
                        } catch (Exception e) {

                        }
                        collectNum--;
                        // The count is clamped at zero: an unparsable count gives 0, minus 1 gives
                        // -1, and 0 is stored.
                        if (collectNum < 0) collectNum = 0;
                        data.put("collectNum", collectNum + "");
                        // The same map instance, now changed, goes back to the listener. On
                        // failure the listener gets null and the server message is shown as a
                        // toast.
                        onFavListener.onResult(true, data);
                    } else {
                        baseActivity.showToast(result.getMessage());
                        onFavListener.onResult(false, null);
                    }
                    isCollecting = false;
                }
            });
        } else {
            Map<String, String> postData = new HashMap<>();
            postData.put("productId", data.get("productId"));
            HttpUtil.doPost("userCollect/collectProduct.html", postData, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasCollect", "1");
                        int collectNum = 0;
                        try {
                            collectNum = Integer.parseInt(data.get("collectNum"));
                        } catch (Exception e) {

                        }
                        // There is no upper clamp here, so "5" becomes "6".
                        collectNum++;
                        data.put("collectNum", collectNum + "");
                        onFavListener.onResult(true, data);
                    } else {
                        baseActivity.showToast(result.getMessage());
                        onFavListener.onResult(false, null);
                    }
                    isCollecting = false;
                }
            });
        }

    }

    public static void doCollectContent(BaseActivity activity,  Map<String, String> data, OnFavListener onResultListener) {
        if (isCollecting)
            return;
        isCollecting = true;
        // Unlike doCollect, this path never updates hasCollect and shows no toast; the listener
        // always receives the map unchanged.
        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            //取消收藏
            Map<String, String> postData = new HashMap<>();
            postData.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userCollect/cancelCollectPublish.html", postData, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        onResultListener.onResult(true,  data);
                    } else if (result.getMessage().startsWith("您已")) {
                        onResultListener.onResult(true,  data);
                    } else if (result.getMessage().equals("操作失败")) {
                        onResultListener.onResult(false,  data);
                    } else {
                        onResultListener.onResult(false,  data);
                    }
                    isCollecting = false;
                }
            });
        } else {
            //处理收藏
            Map<String, String> postData = new HashMap<>();
            postData.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userCollect/collectPublish.html", postData, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        onResultListener.onResult(true, data);
                    } else if (result.getMessage().startsWith("您已")) {
                        onResultListener.onResult(true, data);
                    } else if (result.getMessage().equals("操作失败")) {
                        onResultListener.onResult(false, data);
                    } else {
                        onResultListener.onResult(false, data);
                    }
                    isCollecting = false;
                }
            });
        }

    }

    public interface OnFavListener {
        public void onResult(boolean isSuccess, Map<String, String> data);
    }
}
