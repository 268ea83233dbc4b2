/*
 * Publishes a text-only post by sending the form data to publish/publishMood.html through HttpUtil
 * in one request. The outcome is shown as a toast, and progress as a percentage on the hook view
 * when one exists.
 */
package com.dorvofen.app.hapu.task.publish;

import android.app.Activity;
import android.view.View;

import com.dorvofen.app.hapu.activity.MainActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.DrawHookView;

import java.util.Map;

public class PublishDynamicTextTask {

    /**
     * 发动态-文字动态
     */
    MainActivity mainActivity;
    Activity activity;
    Map<String, String> data;
    DrawHookView hookView;


    public PublishDynamicTextTask(MainActivity mainActivity, Map<String, String> data) {
        this.mainActivity = mainActivity;
        this.activity = mainActivity;
        this.hookView = mainActivity.hookView;
        this.data = data;
    }

    /**
     * With a plain Activity hookView stays null, so no progress is drawn and a failure hides
     * nothing.
     */
    public PublishDynamicTextTask(Activity activity, Map<String, String> data) {
        this.activity = activity;
        this.data = data;
    }

    public void execute() {
        HttpUtil.doPost("publish/publishMood.html", data, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("发布成功");
                } else {
                    showToast(result.getMessage());
                    if(hookView!=null) {
                        // On failure the hook view's parent is hidden; the cast assumes that
                        // parent is a View.
                        View draw = (View)hookView.getParent();
                        draw.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onProgress(final long total, final long current) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hookView != null) {
                            // Whole percent of the reported total, e.g. 250 of 1000 gives 25; no 1
                            // is subtracted here, so the bar can reach 100 from progress alone.
                            int p = (int) (current * 100 / total);
                            hookView.setProgress(p);
                        }
                    }
                });
            }
        });
    }

    private void showToast(String msg){
        if(mainActivity!=null){
            mainActivity.showToast(msg);
        }else{
            if(activity!=null&&activity instanceof BaseActivity){
                ((BaseActivity) activity).showToast(msg);
            }
        }
    }
}
