/*
 * Updates an existing product whose media is one video plus one cover picture. The constructor
 * copies map entries into a ProductAddModel, and execute starts a background chain: resolve the
 * video, then the cover, then post the model. Each stage either uploads a local file through
 * OSSUploadUtil or, when no file exists at the path, treats the string as an address already on
 * the server. The resulting entry is appended to the shared imageModels list on the UI thread, so
 * the video entry always precedes the cover entry and submit only runs once both are in.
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

public class UpdateProductVideoTask {

    /**
     * Receives the final outcome: true with an empty message once the server accepts the change,
     * or false with the text of the first failure, after which the chain stops.
     */
    private OnUpdateListener onUpdateListener;
    /**
     * Written only from UI-thread runnables and handed whole to the model in submit; it is never
     * cleared, so a second execute on the same instance would append further entries.
     */
    List<ProductAddImageModel> imageModels = new ArrayList<ProductAddImageModel>();
    BaseActivity mainActivity;
    String video;
    String picture;
    ProductAddModel model;

    public interface OnUpdateListener {
        void onResult(boolean success, String msg);
    }

    /**
     * Numeric fields are parsed strictly, so a missing or malformed productId, productPrice,
     * productStockNum or socialId throws out of the constructor. Only productTransportPrice
     * tolerates bad input: any parse failure, for example an empty string or a missing key, sets
     * it to 0.0.
     */
    public UpdateProductVideoTask(BaseActivity mainActivity, Map<String, String> map, OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
        this.mainActivity = mainActivity;

        // A null video or picture is not caught here; it fails later, when new File(null) is built
        // on the worker thread.
        video = map.get("video");
        picture = map.get("picture");

        model = new ProductAddModel();
        model.setProductId(Integer.parseInt(map.get("productId")));
        model.setProductDes(map.get("productDes"));
        model.setProductName(map.get("productName"));
        model.setProductPrice(Double.parseDouble(map.get("productPrice")));
        model.setProductStockNum(Integer.parseInt(map.get("productStockNum")));
        try {
            model.setProductTransportPrice(Double.parseDouble(map.get("productTransportPrice")));
        } catch (Exception e) {
            model.setProductTransportPrice(0d);
        }
        model.setPublishCity(map.get("publishCity"));
        model.setPublishGps(map.get("publishGps"));
        model.setSocialId(Integer.parseInt(map.get("socialId")));
        model.setKind(map.get("kind"));
    }

    /**
     * Returns at once; the listener is the only way to learn the result.
     */
    public void execute() {
        new Thread() {
            @Override
            public void run() {
                uploadVideo(video);
            }
        }.start();
    }

    private void uploadVideo(final String video) {
        final File file = new File(video);
        if (!file.exists()) {
            //已经是服务器物理地址
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ProductAddImageModel imageModel = new ProductAddImageModel();
                    imageModel.setImgId(0);
                    if (video.startsWith("http")) {
                        imageModel.setUrl(video);
                    } else {
                        imageModel.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + video);
                    }
                    // The video entry is tagged urlType 2 and isMaster 1, distinct from the cover
                    // entry's 1 and 0.
                    imageModel.setUrlType(2);
                    imageModel.setIsMaster(1);
                    imageModels.add(imageModel);
                    new Thread() {
                        @Override
                        public void run() {
                            uploadCover(picture); //上传封面
                        }
                    }.start();
                }
            });
            return;
        }
        // On success content carries the stored object path, which gets the display prefix. On
        // failure the user is toasted, the listener gets false, and the cover is never processed.
        OSSUploadUtil.uploadAsync(OssFolderEnum.PRODUCT_VIDEO.getFilePath(), file, new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(final boolean success, final String content) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            final ProductAddImageModel imageModel = new ProductAddImageModel();
                            imageModel.setImgId(0);
                            imageModel.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + content);
                            imageModel.setUrlType(2);
                            imageModel.setIsMaster(1);
                            imageModels.add(imageModel);
                            new Thread() {
                                @Override
                                public void run() {
                                    uploadCover(picture); //上传封面
                                }
                            }.start();
                        } else {
                            mainActivity.showToast("上传视频失败");
                            onUpdateListener.onResult(false, "上传视频失败");
                        }
                    }
                });
            }
        }, new UploadProgressListener() {
            @Override
            public void onProgress(final long currentSize, final long totalSize) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Mirrors uploadVideo for the cover, using the cover folder and urlType 1. Both of its success
     * paths finish by calling submit on the UI thread.
     */
    private void uploadCover(final String picture) {
        File pictureFile = new File(picture);
        if (!pictureFile.exists()) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ProductAddImageModel imageModelCover = new ProductAddImageModel();
                    imageModelCover.setImgId(0);
                    if (picture.startsWith("http")) {
                        imageModelCover.setUrl(picture);
                    } else {
                        imageModelCover.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + picture);
                    }
                    imageModelCover.setUrlType(1);
                    imageModelCover.setIsMaster(0);
                    imageModels.add(imageModelCover);
                    // By now the list holds the video entry followed by this cover entry.
                    submit();
                }
            });
            return;
        }
        //上传视频封面
        OSSUploadUtil.uploadAsync(OssFolderEnum.PRODUCT_VIDEO_COVER.getFilePath(), pictureFile, new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(final boolean success, final String content) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            final ProductAddImageModel imageModelCover = new ProductAddImageModel();
                            imageModelCover.setImgId(0);
                            imageModelCover.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + content);
                            imageModelCover.setUrlType(1);
                            imageModelCover.setIsMaster(0);
                            imageModels.add(imageModelCover);
                            submit();
                        } else {
                            mainActivity.showToast("上传视频封面失败");
                            onUpdateListener.onResult(false, "上传视频封面失败");
                        }
                    }
                });
            }
        }, new UploadProgressListener() {
            @Override
            public void onProgress(final long currentSize, final long totalSize) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Serialises the whole model, media list included, with Gson and posts it to
     * product/modProduct.html. On failure the server's message is both toasted and passed to the
     * listener.
     */
    private void submit() {
        model.setProductImg(imageModels);
        Gson gson = new Gson();
        HttpUtil.doPost("product/modProduct.html", gson.toJson(model), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    mainActivity.showToast("商品修改成功");
                    onUpdateListener.onResult(true, "");
                } else {
                    mainActivity.showToast(result.getMessage());
                    onUpdateListener.onResult(false, result.getMessage());
                }
            }
        });
    }

    private void showToast(String msg) {
        if (mainActivity != null) {
            mainActivity.showToast(msg);
        }
    }
}
