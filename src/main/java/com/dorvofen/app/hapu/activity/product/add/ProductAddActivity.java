/*
 * Collects a product listing on top of media passed in by the caller. The media is either a list
 * of image paths or a video path with its cover. Picker dialogs fill shared fields through
 * callbacks: productType, location, socialId, price and productTransportPrice. submit checks these
 * in a fixed order and returns them as intent extras. The result code differs between video and
 * image listings, and submit then finishes the activity. When the intent already carries a
 * socialId, the group is shown and locked, and selectQQ does nothing. refreshImage redraws the
 * media area from videoPath or images, with up to nine image slots and an add button.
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
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductAddActivity extends BaseActivity {
    AsyncLoader loader;

    EditText txtContent;

    /**
     * Image paths from the intent, replaced by toAddImage; refreshImage iterates this list
     * whenever videoPath is empty, so image mode needs it non-null.
     */
    ArrayList<String> images = null;

    Map<String, String> location;
    String socialId;
    String socialTitle;
    /**
     * Cleared when a group arrives through the intent, which blocks selectQQ from changing it.
     */
    boolean isUpdateSocial = true;
    /**
     * Null until the price dialog sets it; submit falls back to "0".
     */
    String productTransportPrice;

    TextView txtPrice;
    /**
     * Category chosen in ProductTypeSelectView; "kindName" is displayed and "id" is sent as the
     * kind extra.
     */
    Map<String, String> productType;

    /**
     * Row of image slots, where child i shows images[i], plus the btnAdd child that clearImage
     * never hides.
     */
    LinearLayout contentImage;
    String videoPath;
    String cover;
    String width;
    String height;
    String duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_add);
        images = getIntent().getStringArrayListExtra("images");
        videoPath = getIntent().getStringExtra("videoPath");
        cover = getIntent().getStringExtra("cover");
        width = getIntent().getStringExtra("width");
        height = getIntent().getStringExtra("height");
        duration = getIntent().getStringExtra("duration");

        socialId = getIntent().getStringExtra("socialId");
        socialTitle = getIntent().getStringExtra("socialTitle");


        // A group supplied by the caller is displayed and cannot be reselected.
        if (ToolUtil.stringNotNull(socialId)) {
            setTextView(R.id.txtQQ, socialTitle);
            isUpdateSocial = false;
        }

        contentImage = (LinearLayout) findViewById(R.id.contentImage);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        txtContent = (EditText) findViewById(R.id.txtContent);
        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays the current length against 1000, for example 12 characters gives
                // "12/1000"; it does not cut the text.
                setTextView(R.id.txtTip, "" + (txtContent.getText().toString().length()) + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtPrice = (TextView) findViewById(R.id.txtPrice);


        // Runs after contentImage and loader are assigned, since refreshImage uses both.
        refreshImage();
    }

    /**
     * Result codes that tell the caller whether the returned listing carries a video or a list of
     * images.
     */
    public static final int RESULT_CODE_ADD_IMAGE = 9422221;
    public static final int RESULT_CODE_ADD_VIDEO = 94222299;

    /**
     * Stops at the first missing field in this order: description, group, category, location,
     * price, each with its own toast. An empty transport price becomes "0". The description is
     * sent both as productDes and productName, the stock is fixed at "1", and the GPS is "lat,lng"
     * from the location map.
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
        if (ToolUtil.stringIsNull(productTransportPrice)) {
            productTransportPrice = "0";
        }


        Intent intent = new Intent();
        intent.putExtra("productDes", txtContent.getText().toString());//商品描述
        intent.putExtra("productName", txtContent.getText().toString());
        intent.putExtra("productPrice", txtPrice.getText().toString());//商品价格
        intent.putExtra("productStockNum", "1");//商品数量
        intent.putExtra("productTransportPrice", productTransportPrice);//运费
        intent.putExtra("publishCity", location.get("city"));//城市
        intent.putExtra("publishGps", location.get("lat") + "," + location.get("lng"));//gps
        intent.putExtra("socialId", socialId);//圈圈
        intent.putExtra("kind", productType.get("id"));//商品分类

        // A non-empty videoPath wins: cover and video are returned and the images list is ignored.
        if (ToolUtil.stringNotNull(videoPath)) {
            intent.putExtra("picture", cover);
            intent.putExtra("video", videoPath);
            setResult(RESULT_CODE_ADD_VIDEO, intent);
        } else {
            intent.putStringArrayListExtra("images", images);
            setResult(RESULT_CODE_ADD_IMAGE, intent);
        }


        finish();
    }

    public void selectProductType(View v) {
        new ProductTypeSelectView(this, new ProductTypeSelectView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> data) {
                productType = data;
                setTextView(R.id.txtProductType, data.get("kindName"));
            }
        }).show();
    }

    /**
     * The callback writes the price to txtPrice and uses "0" as transport price when isBaoYou is
     * set. The dialog is pre-filled after show() only when a price other than empty or "0.00" is
     * already present.
     */
    public void selectPrice(View v) {
        PriceInputView pv = new PriceInputView(this, new PriceInputView.OnInputListener() {
            @Override
            public void onInput(String price, String transportPrice, boolean isBaoYou) {
                txtPrice.setText(price);
                if (isBaoYou) {
                    productTransportPrice = "0";
                } else {
                    productTransportPrice = transportPrice;
                }
            }
        });
        pv.show();

        if (ToolUtil.stringNotNull(txtPrice.getText().toString()) && !txtPrice.getText().toString().equals("0.00")) {
            pv.setPrice(txtPrice.getText().toString());
            pv.setTransportPrice(productTransportPrice);
        }

    }

    public void toAddImage(View v) {
        // Allows up to 9 images and passes the current list as the starting selection; the
        // callback replaces the field and redraws.
        selectImage(9, images, new OnImageSelectListener() {
            @Override
            public void onSelect(List<String> images) {
                ProductAddActivity.this.images = (ArrayList<String>) images;
                refreshImage();
            }
        });
    }

    /**
     * Starts from a blank state each time: the video area and every image slot are hidden. Video
     * mode shows the cover, hides the whole image row through its parent, and returns early, so
     * the add button state is left as it was.
     */
    private void refreshImage() {

        findViewById(R.id.contentVideo).setVisibility(View.GONE);

        clearImage();

        if (ToolUtil.stringNotNull(videoPath)) {
            findViewById(R.id.contentVideo).setVisibility(View.VISIBLE);
            ((View) contentImage.getParent()).setVisibility(View.GONE);
            ImageView imgCover = findViewById(R.id.imgCover);
            loader.displayImageWithFile(cover, imgCover);
            return;
        }

        for (int i = 0; i < images.size(); i++) {
            // Slot i is reused for image i, so the slot order must match the list order.
            contentImage.getChildAt(i).setVisibility(View.VISIBLE);
            final ImageView img = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgLogo);
            ImageView imgClose = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgClose);

            loader.displayImageWithFile(images.get(i), img);

            final int index = i;
            final String imagePath = images.get(i);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last remaining image cannot be removed.
                    if (images.size() <= 1) {
                        showToast("至少需要上传一张图片");
                        return;
                    }

                    // remove by path: list positions shift after earlier removals
                    images.remove(imagePath);
                    contentImage.getChildAt(index).setVisibility(View.GONE);

                    // Recomputed after a removal so the add button comes back once the count drops
                    // below 9.
                    if (images.size() >= 9) {
                        findViewById(R.id.btnAdd).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The add button is hidden once 9 images are present, which matches the selectImage limit.
        if (images.size() >= 9) {
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides each child of contentImage except btnAdd, so stale slots from an earlier, longer list
     * disappear.
     */
    private void clearImage() {
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.btnAdd) {
                contentImage.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }


    public void selectQQ(View v) {
        // Locked when the group came from the intent.
        if (!isUpdateSocial) {
            return;
        }

        new SelectQQBottomView(this, new SelectQQBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> data) {
                // Stores the id used by submit and shows the group's title and icon.
                socialId = data.get("socialId");
                setTextView(R.id.txtQQ, data.get("socialTitle"));

                ImageView imgQQHead = (ImageView) findViewById(R.id.imgQQHead);
                loader.displayImage(data.get("socialIco"), imgQQHead);
                imgQQHead.setVisibility(View.VISIBLE);
            }
        }).show();
    }

    public void selectLocation(View v) {
        new SelectLocationBottomView(this, new SelectLocationBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> data) {
                // The map must hold "name" for display and "city", "lat" and "lng", which submit
                // reads.
                location = data;
                setTextView(R.id.txtLocation, data.get("name"));
                findViewById(R.id.imgDingWei).setVisibility(View.VISIBLE);
            }
        }).show();
    }
}
