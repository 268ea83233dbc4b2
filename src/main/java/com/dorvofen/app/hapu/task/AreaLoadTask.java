/*
 * Loads region records from a bundled JSON asset into a static list shared by all instances and
 * filters them by code length. The callback form runs the filter on a new thread and delivers the
 * result on the activity's UI thread.
 */
package com.dorvofen.app.hapu.task;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AreaLoadTask {

    /**
     * The list is static, so later instances reuse it; the asset is parsed again whenever the list
     * is null or empty.
     */
    static List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();

    BaseActivity baseActivity;

    public AreaLoadTask(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


    public List<Map<String, String>> findByLevel(final int level) {

        if (areaList == null || areaList.size() <= 0) {
            initArea();
        }

        List<Map<String, String>> areaList2 = new ArrayList<Map<String, String>>();
        for (int i = 0; i < areaList.size(); i++) {
            Map<String, String> area = areaList.get(i);
            // A record is kept when its code length is twice the level: level 1 keeps 2-character
            // codes, level 2 keeps 4-character codes. Records without a code are skipped.
            if (area.get("code") != null && area.get("code").length() == level * 2)
                areaList2.add(area);
        }
        return areaList2;
    }

    public void findByLevel(final int level, final OnResultListener onResultListener) {

        new Thread() {
            @Override
            public void run() {

                final List<Map<String, String>> areaList2 = findByLevel(level);
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResultListener.onResult(areaList2);
                    }
                });
            }
        }.start();
    }

    private void initArea() {
        String jsonData = ToolUtil.readAssets(baseActivity, "regions.json");
        areaList = ToolUtil.jsonToList(jsonData);
    }

    public interface OnResultListener {
        void onResult(List<Map<String, String>> list);
    }
}
