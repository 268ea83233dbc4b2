/*
 * Publishes a video product in three chained steps: upload the video, upload the cover picture,
 * then post the product. execute totals both file sizes and starts the video upload on a new
 * thread. The video's success callback, run on the UI thread, adds a video entry (urlType 2) and
 * starts the cover upload on another thread. The cover's success callback adds the master image
 * entry (urlType 1) and calls submit. A failure at either upload stops the chain with a message
 * and sets the progress to 100. Progress during both uploads is the bytes of the finished video
 * plus the current file's bytes, over the total of both files.
 */
package com.dorvofen.app.hapu.task.publish;

import android.app.Activity;

import com.google.gson.Gson;
import com.dorvofen.app.hapu.activity.MainActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.ProductAddImageModel;
import com.dorvofen.app.hapu.model.ProductAddModel;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.network.OSSUploadUtil;
import com.dorvofen.app.hapu.task.network.UploadProgressListener;
import com.dorvofen.app.hapu.view.DrawHookView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishProductVideoTask {
    ProductAddModel model;
    Activity activity;
    MainActivity mainActivity;
    DrawHookView hookView;
    long maxSize = 0;
    /**
     * Filled in step order, so at submit it holds the video entry followed by the cover entry.
     */
    List<ProductAddImageModel> imageModels=new ArrayList<>();
    /**
     * Local path of the video file, taken from the "video" parameter.
     */
    String video;
    /**
     * Local path of the cover picture, taken from the "picture" parameter.
     */
    String picture;

    /**
     * Display URL of the uploaded video, set when the video upload succeeds.
     */
    String serverVideo;
    /**
     * Raw storage key of the uploaded cover, without the display prefix.
     */
    String serverPicture;

    /**
     * Bytes already uploaded; it holds the video size while the cover is uploading.
     */
    int currentTap=0;

    /**
     * productPrice, productStockNum and socialId must be numeric or parsing throws, while the
     * transport price falls back to 0.0.
     */
    public PublishProductVideoTask(MainActivity activity, Map<String, String> params) {
        this.mainActivity = activity;
        this.activity = activity;

        video=params.get("video");
        picture=params.get("picture");
        //region 构造商品实体
        model = new ProductAddModel();
        model.setProductDes(params.get("productDes"));
        model.setProductName(params.get("productName"));
        model.setProductPrice(Double.parseDouble(params.get("productPrice")));
        model.setProductStockNum(Integer.parseInt(params.get("productStockNum")));
        try {
            model.setProductTransportPrice(Double.parseDouble(params.get("productTransportPrice")));
        } catch (Exception ex) {
            model.setProductTransportPrice(0.0);
        }
        model.setPublishCity(params.get("publishCity"));
        model.setPublishGps(params.get("publishGps"));
        model.setSocialId(Integer.parseInt(params.get("socialId")));
        model.setKind(params.get("kind"));
        //endregion

        hookView = activity.hookView;
    }

    /**
     * mainActivity stays null, so messages are shown only if the activity is a BaseActivity.
     */
    public PublishProductVideoTask(Activity activity, Map<String, String> params) {

        this.activity = activity;
        video=params.get("video");
        picture=params.get("picture");
        //region 构造商品实体
        model = new ProductAddModel();
        model.setProductDes(params.get("productDes"));
        model.setProductName(params.get("productName"));
        model.setProductPrice(Double.parseDouble(params.get("productPrice")));
        model.setProductStockNum(Integer.parseInt(params.get("productStockNum")));
        try {
            model.setProductTransportPrice(Double.parseDouble(params.get("productTransportPrice")));
        } catch (Exception ex) {
            model.setProductTransportPrice(0.0);
        }
        model.setPublishCity(params.get("publishCity"));
        model.setPublishGps(params.get("publishGps"));
        model.setSocialId(Integer.parseInt(params.get("socialId")));
        model.setKind(params.get("kind"));
        //endregion
    }

    /**
     * Both paths must be non-null, because new File(null) throws a NullPointerException before any
     * upload starts.
     */
    public void execute(){
        File fPicture = new File(picture);
        maxSize += fPicture.length();

        File fVideo = new File(video);
        maxSize += fVideo.length();

        currentTap=0;
        imageModels.clear();

        // The video upload is started from a background thread rather than the caller's thread.
        new Thread(){
            @Override
            public void run() {
                uploadVideo(video);
            }
        }.start();
    }

    private void uploadVideo(final String video) {

        OSSUploadUtil.uploadAsync(OssFolderEnum.PRODUCT_VIDEO.getFilePath(), new File(video), new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(final boolean success, final String content) {
                // Results are applied on the UI thread, where currentTap, the model list and the
                // next step are handled.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {

                            File file = new File(video);
                            // Counting the whole video here lets the cover's progress continue
                            // from where the video's ended.
                            currentTap += file.length();

                            serverVideo = SysConstant.SERVER_URL_SHOW_IMAGE + content;

                            ProductAddImageModel imageModel = new ProductAddImageModel();
                            imageModel.setImgId(0);
                            imageModel.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + content);
                            // urlType 2 marks this entry as the video, and it is never the master.
                            imageModel.setUrlType(2);
                            imageModel.setIsMaster(0);
                            imageModels.add(imageModel);

                            //开始封面上传线程
                            new Thread(){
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
            public void onProgress(long size, final long currentSize) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hookView != null) {
                            // With a 9000-byte video and a 1000-byte cover, maxSize is 10000; 4500
                            // bytes into the video gives 4500 * 100 / 10000 - 1 = 44.
                            hookView.setProgress((int) (((currentSize + currentTap) * 100) / maxSize) - 1);
                        }
                    }
                });
            }
        });
    }

    private void uploadCover(final String picture) {
        OSSUploadUtil.uploadAsync(OssFolderEnum.PRODUCT_VIDEO_COVER.getFilePath(), new File(picture), new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(final boolean success, final String content) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {

                            File file = new File(picture);
                            currentTap += file.length();

                            serverPicture = content;

                            ProductAddImageModel imageModel = new ProductAddImageModel();
                            imageModel.setImgId(0);
                            imageModel.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + content);
                            imageModel.setUrlType(1);
                            // The cover picture is the master image of the product.
                            imageModel.setIsMaster(1);
                            imageModels.add(imageModel);

                            // Both uploads are done at this point, so the product is posted with
                            // both entries.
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
            public void onProgress(long size, final long currentSize) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hookView != null) {
                            // 500 bytes into the cover of the example above gives (500 + 9000) *
                            // 100 / 10000 - 1 = 94.
                            hookView.setProgress((int) (((currentSize + currentTap) * 100) / maxSize) - 1);
                        }
                    }
                });

            }
        });
    }

    /**
     * Serializes the model, with the video and cover entries attached, and posts it to the
     * add-product endpoint.
     */
    private void submit() {
        model.setProductImg(imageModels);
        Gson gson = new Gson();
        HttpUtil.doPost("product/addProduct.html", gson.toJson(model), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("发布成功");
                } else {
                    showToast(result.getMessage());
                }
                if (hookView != null) {
                    // The bar is set to 100 on any server reply, success or not.
                    hookView.setProgress(100);
                }
            }
        });
    }


    /**
     * Tries MainActivity first, then a BaseActivity; otherwise the message is not shown.
     */
    private void showToast(String str) {
        if (mainActivity != null) {
            mainActivity.showToast(str);
        } else {
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).showToast(str);
            }
        }
    }
}
