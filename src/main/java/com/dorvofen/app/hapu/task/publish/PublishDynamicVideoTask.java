/*
 * Publishes a short video post in three steps: upload the video, then its cover picture, then post
 * both display URLs with the form data to publish/publishShortVideo.html. Each step starts from
 * the previous step's success callback, which runs on the UI thread, and the cover upload starts
 * on a fresh thread. maxSize holds the combined size of both files and currentTap the bytes of
 * finished uploads, so the hook view shows one percentage across both. A failed upload shows a
 * toast, sets progress to 100 and ends without posting.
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
import com.dorvofen.app.hapu.view.DrawHookView;

import java.io.File;
import java.util.Map;

public class PublishDynamicVideoTask {
    /**
     * 发动态-短视频
     */
    MainActivity mainActivity;
    Activity activity;
    DrawHookView hookView;
    String video;
    String picture;
    int currentTap = 0;
    long maxSize = 0;
    String serverVideo;
    String serverPicture;

    Map<String, String> data;


    public PublishDynamicVideoTask(MainActivity mainActivity,  Map<String, String> data,String video, String picture) {
        this.mainActivity = mainActivity;
        this.activity = mainActivity;
        this.data = data;
        this.video = video;
        this.picture = picture;
        this.hookView = mainActivity.hookView;
    }

    /**
     * With a plain Activity hookView stays null, so no progress is drawn, and toasts appear only
     * for a BaseActivity.
     */
    public PublishDynamicVideoTask(Activity activity,  Map<String, String> data,String video, String picture) {
        this.activity = activity;
        this.data = data;
        this.video = video;
        this.picture = picture;
    }

    public void execute() {
        // Both sizes are added before any upload so each progress value divides by the total of
        // the two files.
        maxSize += new File(picture).length();
        maxSize += new File(video).length();
        currentTap = 0;

        new Thread() {
            @Override
            public void run() {
                uploadVideo(video);
            }
        }.start();
    }

    private void uploadVideo(final String video) {
        OSSUploadUtil.uploadAsync(OssFolderEnum.PUBLISH_VIDEO.getFilePath(), new File(video), new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(boolean success, final String content) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            currentTap += new File(video).length();
                            // The video URL takes the same SERVER_URL_SHOW_IMAGE prefix as images.
                            serverVideo = SysConstant.SERVER_URL_SHOW_IMAGE+content;
                            // Moves the cover upload's client setup off the UI thread that runs
                            // this callback.
                            new Thread() {
                                @Override
                                public void run() {
                                    uploadCover(picture);
                                }
                            }.start();

                        } else {
                            if (hookView != null) {
                                hookView.setProgress(100);
                            }
                            showToast("上传视频失败");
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
                            // For a 9000-byte video and 1000-byte cover, 4500 video bytes give
                            // 4500 * 100 / 10000 = 45, drawn as 44.
                            int p = (int) ((current + currentTap) * 100 / maxSize);
                            hookView.setProgress(p - 1);
                        }
                    }
                });
            }
        });
    }

    private void uploadCover(final String picture) {
        OSSUploadUtil.uploadAsync(OssFolderEnum.PUBLISH_VIDEO_COVER.getFilePath(), new File(picture), new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(boolean success, final String content) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            currentTap += new File(picture).length();
                            serverPicture = SysConstant.SERVER_URL_SHOW_IMAGE+content;
                            // The local cover is deleted only after its upload succeeds and before
                            // the post is sent; the video file is left in place.
                            new File(picture).delete();
                            submit();
                        } else {
                            if (hookView != null) {
                                hookView.setProgress(100);
                            }
                            showToast("上传视频封面失败");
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
                            // currentTap already holds the video size here, so with the sizes
                            // above 500 cover bytes give (500 + 9000) * 100 / 10000 = 95, drawn as
                            // 94.
                            int p = (int) ((current + currentTap) * 100 / maxSize);
                            hookView.setProgress(p - 1);
                        }
                    }
                });
            }
        });
    }

    private void submit() {
        // Both URLs were set by earlier callbacks, since submit is reached only after both uploads
        // succeed.
        data.put("picture", serverPicture);
        data.put("video", serverVideo);
        HttpUtil.doPost("publish/publishShortVideo.html", data, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("发布成功");
                } else {
                    showToast(result.getMessage());
                }
                if(hookView!=null){
                    // Progress reaches 100 only here or on a failure, since each upload callback
                    // draws one less than its percent.
                    hookView.setProgress(100);
                }
            }
        });
    }

    /**
     * Prefers mainActivity; otherwise the message shows only if activity is a BaseActivity and is
     * dropped for any other activity.
     */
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
