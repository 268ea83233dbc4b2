/*
 * Uploads a list of local image files to object storage one at a time, then posts a
 * product-creation request whose image list points at the uploaded files. A constructor builds the
 * ProductAddModel from string parameters. execute sums the file sizes and starts a chain in which
 * each successful upload callback, run on the UI thread, records the returned key, advances
 * uploadIndex and calls upload again. When every image has a key, the model is serialized with
 * Gson and posted. Progress goes to hookView as a percentage of all bytes, combining finished
 * files (currentTap) with the live byte count of the current file.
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

public class PublishProductImageTask {
    ProductAddModel model;
    /**
     * Total bytes of all images to upload, used as the denominator of the progress percentage.
     */
    long maxSize = 0;
    /**
     * One storage key per finished image; its size reaching images.size() ends the upload chain.
     */
    List<String> serverIds = new ArrayList<>();
    Activity activity;
    MainActivity mainActivity;
    DrawHookView hookView;
    List<String> images;
    /**
     * Index into images of the file currently being uploaded; it advances only after a successful
     * upload.
     */
    int uploadIndex = 0;
    /**
     * Sum of the sizes of images already uploaded, added to the current file's progress so the bar
     * covers the whole batch.
     */
    int currentTap = 0;
    /**
     * Image entries sent with the product, in upload order.
     */
    List<ProductAddImageModel> imageModels = new ArrayList<>();

    /**
     * productPrice, productStockNum and socialId must be present and numeric or parsing throws,
     * while a missing or malformed transport price falls back to 0.0.
     */
    public PublishProductImageTask(MainActivity activity, Map<String, String> params, List<String> images) {
        this.mainActivity = activity;
        this.activity = activity;
        // Only this constructor sets hookView; with the other one it stays null and every progress
        // update is skipped by the null checks.
        hookView = activity.hookView;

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

        this.images = images;

    }

    /**
     * Leaves mainActivity and hookView null, so messages reach the user only if the activity is a
     * BaseActivity and no progress is drawn.
     */
    public PublishProductImageTask(Activity activity, Map<String, String> params, List<String> images) {
        this.activity = activity;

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
        //endregion
        model.setKind(params.get("kind"));
        this.images = images;

    }

    /**
     * Sizes are read before any upload so the first progress callback already has the full total.
     */
    public void execute() {
        for (int i = 0; i < images.size(); i++) {
            File f = new File(images.get(i));
            maxSize += f.length();
        }
        serverIds.clear();
        imageModels.clear();
        uploadIndex = 0;
        currentTap = 0;
        upload(images);
    }

    private void upload(final List<String> images) {
        // Each successful upload adds exactly one key, so equal sizes mean all images are done; an
        // empty list posts the product with no images at once.
        if (serverIds.size() == images.size()) {
            //所有图片上传成功,提交数据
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
                        // Progress is forced to 100 after the server replies, whether or not
                        // publishing succeeded.
                        hookView.setProgress(100);
                    }
                }
            });
        } else {
            //上传图片
            OSSUploadUtil.uploadAsync(OssFolderEnum.PRODUCT_IMG.getFilePath(), new File(images.get(uploadIndex)), new OSSUploadUtil.OnUploadListener() {
                @Override
                public void onResult(final boolean success, final String content) {
                    // The result is handled on the UI thread, where the counters and lists are
                    // changed and the next upload is started.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                // This must run before uploadIndex++ so the size added to
                                // currentTap is that of the file just finished.
                                File f = new File(images.get(uploadIndex));
                                currentTap += f.length();
                                uploadIndex++;

                                ProductAddImageModel imageModel = new ProductAddImageModel();
                                imageModel.setImgId(0);
                                // The stored URL is the image-display prefix followed by the key
                                // returned by the upload.
                                imageModel.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + content);
                                imageModel.setUrlType(1);
                                // uploadIndex is already incremented, so a value of 1 marks the
                                // first image in the list as the master image.
                                if (uploadIndex == 1) {
                                    imageModel.setIsMaster(1);
                                } else {
                                    imageModel.setIsMaster(0);
                                }
                                imageModels.add(imageModel);

                                serverIds.add(content);
                                upload(images);
                            } else {
                                // A failed upload ends the chain: no further images are sent and
                                // nothing is posted.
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
                public void onProgress(long size, final long currentSize) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hookView != null) {
                                // With images of 300 and 700 bytes, maxSize is 1000; 350 bytes
                                // into the second file this gives (350 + 300) * 100 / 1000 = 65,
                                // minus 1 = 64, so 100 is set only on completion.
                                hookView.setProgress((int) (((currentSize + currentTap) * 100) / maxSize) - 1);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Prefers MainActivity, then any BaseActivity; with neither, the message is dropped.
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
