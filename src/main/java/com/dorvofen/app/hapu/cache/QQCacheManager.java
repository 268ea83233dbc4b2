/*
 * Fetches social theme lists and per-theme pages from the server, caching some results so repeat
 * requests skip the network. The all-theme and default-theme lists are static and shared by every
 * instance, while page results are cached per instance under a themeId_page key. Each method
 * reports through OnResultListener; on failure it shows the server message as a toast and never
 * calls the listener. A cache hit calls the listener synchronously, while a miss calls it later
 * from the HTTP callback.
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

public class QQCacheManager {

    /**
     * Shared across instances; once a non-empty list has been fetched, it stays filled for the
     * life of the process.
     */
    private static List<Map<String, String>> qqTypeList = new ArrayList<>();
    private static List<Map<String, String>> defaultTypeList = new ArrayList<>();
    /**
     * Keyed by theme id and page joined with an underscore; for example, theme "7" page 2 is
     * stored as "7_2".
     */
    private Map<String, List<Map<String, String>>> qqMapList = new HashMap<>();

    BaseActivity baseActivity;

    public QQCacheManager(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public interface OnResultListener {
        void onResult(List<Map<String, String>> mapList);
    }

    public void getAllQQTypeList(final OnResultListener onResultListener) {
        // An empty cached list counts as a miss, so an empty server reply is requested again on
        // every call.
        if (qqTypeList != null && qqTypeList.size() > 0) {
            onResultListener.onResult(qqTypeList);
            return;
        }

        HttpUtil.doPost("social/getAllSocialTheme.html", new HashMap<String, String>(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    qqTypeList = actionResult.getResultList();
                    onResultListener.onResult(actionResult.getResultList());
                } else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });
    }


    public void getDefaultQQTypeList(final OnResultListener onResultListener) {

        if (defaultTypeList != null && defaultTypeList.size() > 0) {
            onResultListener.onResult(defaultTypeList);
            return;
        }

        HttpUtil.doPost("index/getIndexSocialTheme.html", new HashMap<String, String>(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    defaultTypeList = actionResult.getResultList();
                    onResultListener.onResult(actionResult.getResultList());
                } else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Not cached, so every call posts again.
     */
    public void getMineTypeList(final OnResultListener onResultListener) {

        HttpUtil.doPost("index/getIndexAll.html", new HashMap<String, String>(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    // Inserts a fixed entry with themeId 0 and its own name and color at the
                    // front, so on success the listener sees it first in the list.
                    actionResult.getResultList().add(0, ToolUtil.createMap(new String[]{"themeId", "themeName", "themeColor"},new String[]{"0", "推荐", "ff6fc2"}));
                    onResultListener.onResult(actionResult.getResultList());
                } else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });
    }

    public void getQQListById(final String themeId, final int page, final OnResultListener onResultListener) {
        // Pages already fetched for this theme and page are served from the instance cache without
        // another request.
        List<Map<String, String>> scl = qqMapList.get(themeId + "_" + page);
        if (scl != null && scl.size() > 0) {
            onResultListener.onResult(scl);
            return;
        }

        // theme ids containing "-2" are served by the recommendation endpoint with a JSON body
        if (themeId.contains("-2")) {
            // Unlike the other branch, this one puts the page size under pageSize and sends no
            // themeId; the other branch uses row and themeId. Both ask for 10 items per page.
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("pageSize", "10");
            HttpUtil.doPost("socialRecommend/socialRec.html", ToolUtil.mapToJson(map), new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        actionResult.getResultList();
                        qqMapList.put(themeId + "_" + page, actionResult.getResultList());
                        // The listener receives the list read back from the cache, which is the
                        // same list just stored.
                        onResultListener.onResult(qqMapList.get(themeId + "_" + page));
                    } else {
                        baseActivity.showToast(actionResult.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("row", "10");
            map.put("themeId", themeId);
            HttpUtil.doPost("social/getSocialByTheme.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        qqMapList.put(themeId + "_" + page, actionResult.getResultList());
                        onResultListener.onResult(qqMapList.get(themeId + "_" + page));
                    } else {
                        baseActivity.showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

}
