/*
 * Updates an existing product by rebuilding its image list and posting it to the modify endpoint.
 * Each entry in images is either a local file, which is uploaded to storage, or a path with no
 * local file, which is treated as an existing server reference and reused. Entries are handled
 * strictly in order through a recursive upload method driven by uploadIndex. The chain ends by
 * posting the model and reporting the outcome both as a message and through OnUpdateListener.
 */
package com.dorvofen.app.hapu.task.publish;

import com.google.gson.Gson;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改商品照片
 */
public class UpdateProductImageTask {
    ProductAddModel model;
    long maxSize = 0;
    List<String> serverIds = new ArrayList<>();
    /**
     * Used both to run upload results on the UI thread and to show messages.
     */
    BaseActivity mainActivity;
    List<String> images;
    int uploadIndex = 0;
    List<ProductAddImageModel> imageModels = new ArrayList<>();
    /**
     * Called with no null check, so a null listener throws once a result arrives.
     */
    private OnUpdateListener onUpdateListener;

    /**
     * productId, productPrice, productStockNum and socialId must be numeric or parsing throws,
     * while the transport price falls back to 0.0.
     */
    public UpdateProductImageTask(BaseActivity activity, Map<String, String> params, List<String> images, OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
        this.mainActivity = activity;

        //region 构造商品实体
        model = new ProductAddModel();
        model.setProductId(Integer.parseInt(params.get("productId")));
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

    public void execute() {
        for (int i = 0; i < images.size(); i++) {
            File f = new File(images.get(i));
            maxSize += f.length();
        }
        serverIds.clear();
        imageModels.clear();
        uploadIndex=0;
        upload(images);
    }

    private void upload(final List<String> images) {
        // One key is added per entry, whether reused or uploaded, so equal sizes mean the list is
        // complete.
        if (serverIds.size() == images.size()) {
            //所有图片上传成功,提交数据
            model.setProductImg(imageModels);
            Gson gson = new Gson();
            HttpUtil.doPost("product/modProduct.html", gson.toJson(model), new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("修改成功");
                        // The listener gets true with an empty message on success, or false with
                        // the server's message.
                        onUpdateListener.onResult(true, "");
                    } else {
                        showToast(result.getMessage());
                        onUpdateListener.onResult(false, result.getMessage());
                    }
                }
            });
        } else {
            // Files that exist are uploaded, while missing ones fall through to the reuse branch
            // below.
            File file=new File(images.get(uploadIndex));
            // 本地不存在的图片视为已在服务器上,直接复用
            if(!file.exists()){
                // The entry's own string becomes the server reference, and the index advances at
                // once since no upload is needed.
                String serverId=images.get(uploadIndex);
                uploadIndex++;
                ProductAddImageModel imageModel = new ProductAddImageModel();
                imageModel.setImgId(0);
                // Full URLs are kept as given, while a bare key such as "a.jpg" becomes the
                // display prefix followed by "a.jpg".
                if(serverId.startsWith("http")){
                    imageModel.setUrl(serverId);
                }else{
                    imageModel.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + serverId);
                }
                imageModel.setUrlType(1);
                // The first entry of the list is master whether it was reused or uploaded.
                if (uploadIndex == 1) {
                    imageModel.setIsMaster(1);
                } else {
                    imageModel.setIsMaster(0);
                }
                imageModels.add(imageModel);
                serverIds.add(serverId);
                // Reused entries recurse immediately on the current thread, so a run of them is
                // handled in one call stack.
                upload(images);
                // Without this return, the reused entry would also be sent to the upload below.
                return;
            }
            //上传图片
            OSSUploadUtil.uploadAsync(OssFolderEnum.PRODUCT_IMG.getFilePath(), new File(images.get(uploadIndex)), new OSSUploadUtil.OnUploadListener() {
                @Override
                public void onResult(final boolean success, final String content) {
                    // Upload results are applied on the UI thread before the next entry is
                    // processed.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                uploadIndex++;

                                ProductAddImageModel imageModel = new ProductAddImageModel();
                                imageModel.setImgId(0);
                                imageModel.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + content);
                                imageModel.setUrlType(1);
                                if (uploadIndex == 1) {
                                    imageModel.setIsMaster(1);
                                } else {
                                    imageModel.setIsMaster(0);
                                }
                                imageModels.add(imageModel);

                                serverIds.add(content);
                                upload(images);
                            } else {
                                showToast("上传图片失败");
                                // A failed upload stops the chain; nothing is posted, and the
                                // listener gets false with the failure text.
                                onUpdateListener.onResult(false, "上传图片失败");
                            }
                        }
                    });
                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long size, final long currentSize) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        }
    }

    private void showToast(String str) {
        if (mainActivity != null) {
            mainActivity.showToast(str);
        }
    }

    /**
     * Receives the final outcome: success, or failure with the server message or the
     * upload-failure text.
     */
    public interface OnUpdateListener {
        void onResult(boolean success, String content);
    }
}
