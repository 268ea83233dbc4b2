/*
 * Shows an order's existing review read-only: the product comes from the intent, then the stored
 * text, rating, time and photos are fetched from the server by order number. The fetch result
 * fills the images list, and refreshImage maps it onto the child slots of contentImage with the
 * close buttons hidden, loading each image from its URL.
 */
package com.dorvofen.app.hapu.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.StarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderPingInfoActivity extends BaseActivity {
    StarView starView;
    AsyncLoader loader;
    Map<String, String> data;
    TextView txtContent;
    LinearLayout contentImage;

    ArrayList<String> images = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_ping_info);

        data = getIntentData();
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        txtContent = (TextView) findViewById(R.id.txtContent);


        ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);

        // As on the edit screen, a missing product image URL leaves the default image in place.
        try {
            loader.displayImage(ToolUtil.splitUrl(data.get("productImgUrl"))[0], imgProductLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTextView(R.id.txtProductTitle, data.get("productDes"));

        contentImage = (LinearLayout) findViewById(R.id.contentImage);
        starView = (StarView) findViewById(R.id.starView);


        // The request body carries only the order number from the intent.
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", data.get("orderNo"));


        HttpUtil.doPost("Order/orderCommentDetails.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    // The server time is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd
                    // HH:mm", dropping the seconds.
                    setTextView(R.id.txtCreateTime, ToolUtil.convertTime((String) actionResult.getMapList().get("crtime"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
                    txtContent.setText((CharSequence) actionResult.getMapList().get("content"));

                    try {
                        // A missing or non-numeric orderCommentLeavel is ignored, leaving the star
                        // view as the layout set it.
                        starView.setValue(Integer.parseInt((String) actionResult.getMapList().get("orderCommentLeavel")));
                    } catch (Exception he) {

                    }

                    try {

                        // imgUrl is split on commas, the separator SubmitTask uses when posting;
                        // an empty value means no photos.
                        if (ToolUtil.stringNotNull((String) actionResult.getMapList().get("imgUrl"))) {
                            String[] strings = ((String) actionResult.getMapList().get("imgUrl")).split(",");
                            for (int i = 0; i < strings.length; i++) {
                                images.add(strings[i]);
                            }
                        }

                        // Any exception while splitting or binding the slots is only logged, so
                        // the text and rating already shown stay.
                        refreshImage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // On failure only the server message is shown; the product details from the
                    // intent remain.
                    showToast(actionResult.getMessage());
                }
            }
        });

        // Hides every image slot up front; refreshImage repeats this before showing the loaded
        // photos.
        clearImage();
    }


    /**
     * Hides every child except btnAdd.
     */
    private void clearImage() {
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.btnAdd) {
                contentImage.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private void refreshImage() {
        clearImage();
        for (int i = 0; i < images.size(); i++) {
            (contentImage.getChildAt(i)).setVisibility(View.VISIBLE);

            ImageView imgLogo = (ImageView) (contentImage.getChildAt(i)).findViewById(R.id.imgLogo);
            ImageView imgClose = (ImageView) (contentImage.getChildAt(i)).findViewById(R.id.imgClose);
            // The close button is hidden so photos cannot be removed on this read-only screen.
            imgClose.setVisibility(View.GONE);
            loader.displayImage(images.get(i), imgLogo);
        }

    }
}
