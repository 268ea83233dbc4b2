/*
 * Lets the user edit an existing product: it reads a productId from the launching intent, fetches
 * the product's current details from the server, fills the form, lets the user change the
 * description, circle, category, location, price and images, and submits the result. The fields
 * socialId, productType, location, productTransportPrice, images, videoPath and cover are first
 * written by initView, then overwritten by the picker callbacks, and finally read by submit and
 * refreshImage. When videoPath is set, the cover and video go through UpdateProductVideoTask;
 * otherwise the image list goes through UpdateProductImageTask. Either task's success finishes the
 * screen with RESULT_CODE_UPDATE_SUCCESS.
 */
package com.dorvofen.app.hapu.activity.product.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.SelectLocationBottomView;
import com.dorvofen.app.hapu.activity.dynamic.view.SelectQQBottomView;
import com.dorvofen.app.hapu.activity.product.view.PriceInputView;
import com.dorvofen.app.hapu.activity.product.view.ProductTypeSelectView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.publish.UpdateProductImageTask;
import com.dorvofen.app.hapu.task.publish.UpdateProductVideoTask;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductUpdateActivity extends BaseActivity {


    public static final int RESULT_CODE_ADD_IMAGE = 9422221;
    public static final int RESULT_CODE_ADD_VIDEO = 94222299;
    /**
     * Passed to setResult once either upload task reports success, so the launching screen can
     * tell that the product changed.
     */
    public static final int RESULT_CODE_UPDATE_SUCCESS = 942222342;
    TextView txtPrice;
    LinearLayout contentImage;
    EditText txtContent;

    /**
     * Thumbnail sources, capped at nine by the picker and the add button. Each entry is loaded
     * from disk if a file exists at that path and as a URL otherwise.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Must be non-empty for submit to proceed; set from the product detail and replaced by
     * selectQQ.
     */
    String socialId;

    AsyncLoader loader;

    /**
     * Holds "id" and "kindName"; submit sends "id" as kind and the label shows "kindName".
     */
    Map<String, String> productType;
    /**
     * Submit reads "city", "lat" and "lng" from this map, so any map stored here, including the
     * one from selectLocation, needs those keys.
     */
    Map<String, String> location;
    /**
     * Stays empty when the product has no freight value; submit turns an empty value into "0".
     */
    String productTransportPrice;

    //多媒体路径
    String videoPath;
    //宽度
    String width;
    //高度
    String height;
    //长度
    String duration;
    /**
     * URL of the urlType "1" entry when the product is treated as a video product; shown as the
     * video thumbnail and sent as "picture".
     */
    String cover;

    /**
     * Starts as the intent extras and is replaced by the server's detail map once it arrives, so
     * submit takes productId from the server map after loading.
     */
    Map<String, String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_update);

        data = getIntentData();

        contentImage = (LinearLayout) findViewById(R.id.contentImage);

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        txtContent = (EditText) findViewById(R.id.txtContent);
        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters of the whole field, e.g. typing "abc" shows "3/1000".
                setTextView(R.id.txtTip, txtContent.getText().toString().length() + "/1000");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtPrice = (TextView) findViewById(R.id.txtPrice);

        // With no data yet, images is empty and videoPath null, so this hides the video area and
        // every slot except btnAdd, then shows btnAdd because 0 is below 9.
        refreshImage();
        Map<String, String> params = new HashMap<>();
        params.put("productId", data.get("productId"));
        // The form is filled only inside this callback; on failure it stays blank and only the
        // server message is shown.
        HttpUtil.doPost("product/productDetail.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();
                    initView();
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    private void initView() {
        setTextView(R.id.txtContent, data.get("productDes"));

        socialId = data.get("socialId");
        setTextView(R.id.txtQQ, data.get("socialName"));
        ImageView imgQQHead = (ImageView) findViewById(R.id.imgQQHead);
        loader.displayImage(data.get("socialImg"), imgQQHead);
        imgQQHead.setVisibility(View.VISIBLE);

        // Rebuilt in the same key shape the category picker returns, so submit reads "id" the same
        // way whichever source set it.
        productType = ToolUtil.createMap(new String[]{"id", "kindName"}, new String[]{data.get("kindId"), data.get("kindName")});
        setTextView(R.id.txtProductType, productType.get("kindName"));


        // createUserGps is split on the comma, e.g. "30.5,114.3" gives lat "30.5" and lng "114.3";
        // a value without a comma throws ArrayIndexOutOfBoundsException.
        location = ToolUtil.createMap(new String[]{"city", "lat", "lng"}, new String[]{data.get("createUserCity"), data.get("createUserGps").split(",")[0], data.get("createUserGps").split(",")[1]});
        setTextView(R.id.txtLocation, location.get("city"));
        ((ImageView) findViewById(R.id.imgDingWei)).setVisibility(View.VISIBLE);

        txtPrice.setText(data.get("productPrice"));
        productTransportPrice = ToolUtil.stringNotNull(data.get("productTransportPrice")) ? data.get("productTransportPrice") : "";

        // Each media entry has "url" and "urlType", where "1" marks an image. For [image, video],
        // isVideo is true, so cover gets the image and videoPath the video; for three images, all
        // three are appended to images.
        List<Map<String, String>> medias = ToolUtil.jsonToList(data.get("productImg"));
        if (isVideo(medias)) {
            for (int i = 0; i < medias.size(); i++) {
                if (medias.get(i).get("urlType").equals("1")) {
                    cover = medias.get(i).get("url");
                } else {
                    videoPath = medias.get(i).get("url");
                }
            }
        } else {
            for (int i = 0; i < medias.size(); i++) {
                if (medias.get(i).get("urlType").equals("1")) {
                    images.add(medias.get(i).get("url"));
                } else {
                    videoPath = medias.get(i).get("url");
                }
            }
        }

        // Redraws now that images, videoPath and cover hold the loaded media.
        refreshImage();

    }

    /**
     * True only when the list has exactly two entries and one of them has urlType "2": [1,2] gives
     * true, while [2] and [1,1,2] give false. An entry without urlType throws
     * NullPointerException.
     */
    private boolean isVideo(List<Map<String, String>> medias) {
        boolean result = false;
        for (int i = 0; i < medias.size(); i++) {
            if (medias.get(i).get("urlType").equals("2") && medias.size() == 2) {
                return true;
            }
        }
        return result;
    }


    /**
     * Checks the fields in form order and stops at the first one that is empty, showing a toast
     * for it; no request is sent unless every check passes.
     */
    public void submit(View v) {
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入商品描述内容");
            return;
        }
        if (ToolUtil.stringIsNull(socialId)) {
            showToast("请选择圈圈");
            return;
        }
        if (productType == null || productType.size() <= 0) {
            showToast("请选择商品分类");
            return;
        }
        if (location == null || location.size() <= 0) {
            showToast("请选择地点");
            return;
        }

        if (ToolUtil.stringIsNull(txtPrice.getText().toString())) {
            showToast("请输入商品价格");
            return;
        }

        if (ToolUtil.stringIsNull(productTransportPrice)) productTransportPrice = "0";

        // This local Intent shadows the field, so the loaded product map is reached as this.data;
        // the Intent serves only as a bag of extras that getIntentData turns into the request map.
        final Intent data = new Intent();
        data.putExtra("productId", this.data.get("productId"));
        data.putExtra("productDes", txtContent.getText().toString());
        // The description text is sent both as the description and as the name; stock is fixed at
        // "1".
        data.putExtra("productName", txtContent.getText().toString());
        data.putExtra("productPrice", txtPrice.getText().toString());
        data.putExtra("productStockNum", "1");
        data.putExtra("productTransportPrice", productTransportPrice);
        data.putExtra("publishCity", location.get("city"));
        data.putExtra("publishGps", location.get("lat") + "," + location.get("lng"));
        data.putExtra("socialId", socialId);
        data.putExtra("kind", productType.get("id"));

        // The choice of task depends only on videoPath, so a product loaded with a video is always
        // resubmitted as a video product, with the image list left out.
        if (ToolUtil.stringNotNull(videoPath)) {
            data.putExtra("picture", cover);
            data.putExtra("video", videoPath);

            final Map<String, String> params = getIntentData(data);
            UpdateProductVideoTask task = new UpdateProductVideoTask(this, params, new UpdateProductVideoTask.OnUpdateListener() {
                @Override
                public void onResult(boolean success, String message) {
                    // A failed update leaves the screen open, and this callback does not show the
                    // message.
                    if (success) {
                        setResult(RESULT_CODE_UPDATE_SUCCESS);
                        finish();
                    }
                }
            });
            task.execute();
        } else {
            final Map<String, String> params = getIntentData(data);
            UpdateProductImageTask updateProductImageTask = new UpdateProductImageTask(this, params, images, new UpdateProductImageTask.OnUpdateListener() {
                @Override
                public void onResult(boolean success, String message) {
                    if (success) {
                        setResult(RESULT_CODE_UPDATE_SUCCESS);
                        finish();
                    }
                }
            });
            updateProductImageTask.execute();
        }

    }

    /*
    选择分类
     */
    public void selectProductType(View v) {
        // The picker's map replaces productType wholesale, so it must carry "id" and "kindName".
        ProductTypeSelectView view = new ProductTypeSelectView(this, new ProductTypeSelectView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> productType) {
                ProductUpdateActivity.this.productType = productType;
                setTextView(R.id.txtProductType, productType.get("kindName"));
            }
        });
        view.show();
    }

    //价格
    public void selectPrice(View v) {
        // The price goes straight into txtPrice, which is what submit reads and validates.
        PriceInputView priceInputView = new PriceInputView(this, new PriceInputView.OnInputListener() {
            @Override
            public void onInput(String price, String transport, boolean haveInvoice) {
                txtPrice.setText(price);
                // 包邮 sends no freight, as on the publish screen
                productTransportPrice = haveInvoice ? "0" : transport;
            }
        });
        priceInputView.show();
    }

    public void toAddImage(View v) {
        // The picked list replaces images, and the cast requires the picker to hand back an
        // ArrayList.
        selectImage(9, images, new OnImageSelectListener() {
            @Override
            public void onSelect(List<String> imgList) {
                images = (ArrayList<String>) imgList;
                refreshImage();
            }
        });
    }

    /**
     * Hides everything first, then shows either the video cover, hiding the image row's parent, or
     * one slot per image. Slot i is child i of contentImage, so the layout needs at least
     * images.size() children holding imgLogo and imgClose.
     */
    private void refreshImage() {
        findViewById(R.id.contentVideo).setVisibility(View.GONE);
        clearImage();
        if (ToolUtil.stringNotNull(videoPath)) {
            findViewById(R.id.contentVideo).setVisibility(View.VISIBLE);
            ((View) contentImage.getParent()).setVisibility(View.GONE);
            ImageView imgCover = (ImageView) findViewById(R.id.imgCover);
            // The cover is read from disk only when both the video and the cover exist as local
            // files; otherwise it is loaded as a URL.
            if (new File(videoPath).exists() && new File(cover).exists()) {
                loader.displayImageWithFile(cover, imgCover);
            } else {
                loader.displayImage(cover, imgCover);
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                ImageView img = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgLogo);
                ImageView imgClose = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgClose);
                if (new File(images.get(i)).exists()) {
                    loader.displayImageWithFile(images.get(i), img);
                } else {
                    loader.displayImage(images.get(i), img);
                }
                // A final copy of i is needed because the listener captures it; each redraw
                // rebinds it, so it matches the slot's current position.
                final int index = i;
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        images.remove(index);
                        // rebind the remaining thumbnails so their close buttons use current positions
                        refreshImage();
                    }
                });
            }
            // Nine images matches the limit passed to selectImage, so the add button disappears
            // once that many are shown.
            if (images.size() >= 9) {
                findViewById(R.id.btnAdd).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * btnAdd is skipped here; refreshImage decides its visibility separately.
     */
    private void clearImage() {
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.btnAdd) {
                contentImage.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }


    /**
     * The picker's keys differ from the detail map's: "socialTitle" and "socialIco" here versus
     * "socialName" and "socialImg" in initView.
     */
    public void selectQQ(View v) {
        SelectQQBottomView bottomView = new SelectQQBottomView(this, new SelectQQBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> select) {
                socialId = select.get("socialId");
                setTextView(R.id.txtQQ, select.get("socialTitle"));
                ImageView imgQQHead = (ImageView) findViewById(R.id.imgQQHead);
                loader.displayImage(select.get("socialIco"), imgQQHead);
                imgQQHead.setVisibility(View.VISIBLE);
            }
        });
        bottomView.show();
    }

    public void selectLocation(View v) {
        SelectLocationBottomView bottomView = new SelectLocationBottomView(this, new SelectLocationBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> select) {
                // The label uses "name", while submit later reads "city", "lat" and "lng" from
                // this same map.
                location = select;
                setTextView(R.id.txtLocation, select.get("name"));
                ((ImageView) findViewById(R.id.imgDingWei)).setVisibility(View.VISIBLE);
            }
        });
        bottomView.show();
    }
}
