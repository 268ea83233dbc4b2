/*
 * Loads product kinds once and keeps them, along with each kind's secondary kinds, in static
 * fields that every instance shares. getTypeList fills both caches from one server call, and
 * getListByType reads the child cache, so getTypeList must have succeeded first.
 */
package com.dorvofen.app.hapu.cache;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductTypeCacheManager {

    private static List<Map<String, String>> typeList = new ArrayList<>();
    private static Map<String, List<Map<String, String>>> childMap = new HashMap<>();
    BaseActivity baseActivity;

    public ProductTypeCacheManager(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public interface OnResultListener {
        void onResult(List<Map<String, String>> mapList);
    }

    public void getTypeList(final OnResultListener onResultListener) {
        // A cached non-empty list is returned synchronously. An empty result leaves the list
        // empty, so the next call fetches again.
        if (typeList != null && typeList.size() > 0) {
            onResultListener.onResult(typeList);
            return;
        }

        HttpUtil.doPost("productKind/queryAllKind.html", new HashMap<String, String>(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    typeList = actionResult.getResultList();
                    for (int i = 0; i < typeList.size(); i++) {
                        // Each kind carries its children as a JSON string under secondaryKind;
                        // that string is parsed and the result is stored under the kind's id.
                        List<Map<String, String>> mapList = ToolUtil.jsonToList(typeList.get(i).get("secondaryKind"));
                        childMap.put(typeList.get(i).get("id"), mapList);
                    }
                    onResultListener.onResult(actionResult.getResultList());
                } else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Returns null when the kinds have not been loaded yet or when the id is unknown.
     */
    public List<Map<String, String>> getListByType(String kindId) {
        return childMap.get(kindId);
    }
}
