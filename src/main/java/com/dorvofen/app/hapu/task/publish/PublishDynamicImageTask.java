/*
 * Publishes a picture post: uploads each image to OSS one after another, collects their display
 * URLs, then posts them with the form data to publish/publishPicture.html. execute sets the byte
 * total and counters and starts the chain on a new thread. Each successful upload's callback runs
 * on the UI thread, records the URL and calls upload again for the next index. The hook view's
 * progress combines bytes already finished with the current file's bytes; a failed image stops the
 * chain with a toast.
 */
package com.dorvofen.app.hapu.task.publish;

import android.app.Activity;

import com.dorvofen.app.hapu.activity.MainActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.network.OSSUploadUtil;
import com.dorvofen.app.hapu.task.network.UploadProgressListener;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.DrawHookView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishDynamicImageTask {

    /**
     * 发动态-图文动态
     */
    MainActivity mainActivity;
    Activity activity;
    Map<String, String> data;
    List<String> images;
    long maxSize = 0;
    List<String> serverIds = new ArrayList<>();
    int uploadIndex = 0;
    int currentTap = 0;

    DrawHookView hookView;


    public PublishDynamicImageTask(MainActivity mainActivity, Map<String, String> data, List<String> images) {
        this.mainActivity = mainActivity;
        this.activity = mainActivity;
        this.hookView = mainActivity.hookView;
        this.data = data;
        this.images = images;
    }

    /**
     * With a plain Activity hookView stays null, so no progress is drawn, and toasts appear only
     * if the activity is a BaseActivity.
     */
    public PublishDynamicImageTask(Activity activity, Map<String, String> data, List<String> images) {
        this.activity = activity;
        this.data = data;
        this.images = images;
    }

    public void execute() {
        for (int i = 0; i < images.size(); i++) {
            maxSize += new File(images.get(i)).length();
        }
        serverIds.clear();
        uploadIndex = 0;
        currentTap = 0;
        new Thread() {
            @Override
            public void run() {
                upload(images);
            }
        }.start();
    }

    private void upload(final List<String> images) {
        // Once every image has a URL their list goes into "picture"; with an empty images list
        // this branch is taken at once.
        if (serverIds.size() == images.size()) {
            data.put("picture", ToolUtil.listToString(serverIds));
            HttpUtil.doPost("publish/publishPicture.html", data, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("发布成功");
                    } else {
                        showToast(result.getMessage());
                    }
                    if (hookView != null) {
                        hookView.setProgress(100);
                    }
                }
            });
        } else {
            OSSUploadUtil.uploadAsync(OssFolderEnum.PUBLISH_IMG.getFilePath(), new File(images.get(uploadIndex)) , new OSSUploadUtil.OnUploadListener() {
                @Override
                public void onResult(boolean success, final String content) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                // Must read the length before uploadIndex moves on, since it looks
                                // up the image just uploaded.
                                currentTap += new File(images.get(uploadIndex)).length();
                                uploadIndex++;
                                serverIds.add(SysConstant.SERVER_URL_SHOW_IMAGE+content);
                                // The next upload's setup runs on the UI thread, but its transfer
                                // does not wait here, as uploadAsync returns at once.
                                upload(images);
                            } else {
                                if (hookView != null) {
                                    hookView.setProgress(100);
                                }
                                showToast("上传图片失败");
                            }
                        }
                    });
                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long total, final long current) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hookView != null) {
                                // Percent of all bytes: with files of 300 and 700 bytes, 350 bytes
                                // into the second gives (350 + 300) * 100 / 1000 = 65, drawn as
                                // 64; subtracting 1 keeps the bar below 100 until the post's
                                // answer sets it.
                                int p = (int) ((current + currentTap) * 100 / maxSize);
                                hookView.setProgress(p - 1);
                            }
                        }
                    });
                }
            });
        }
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
