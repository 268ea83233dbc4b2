/*
 * Fetches the order-cancellation options for a given kind from the server and hands them to the
 * caller's listener. Nothing is cached, so each call posts again.
 */
package com.dorvofen.app.hapu.cache;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCacheManager {

    BaseActivity baseActivity;

    public OrderCacheManager(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public interface OnResultListener {
        void onResult(List<Map<String, String>> mapList);
    }

    public void getOrderCancelSelectList(String kind, final OnResultListener onResultListener) {
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("kind", kind);
        HttpUtil.doPost("Order/cancelOrderSelection.html", parmMap, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                // On failure the server's message is shown as a toast and the listener is never
                // called, so callers must not wait on it.
                if (actionResult.isSuccess()) {
                    onResultListener.onResult(actionResult.getResultList());
                }else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });
    }

}
