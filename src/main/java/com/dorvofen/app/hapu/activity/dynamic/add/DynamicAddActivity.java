/*
 * Builds a post from data handed in by the Intent, which is either a video (path and cover) or a
 * list of image paths, plus text typed here, a circle picked from one bottom sheet and a location
 * picked from another. refreshImage redraws the preview whenever the images or video change,
 * reusing fixed slot children of contentImage rather than creating views. submit checks text,
 * circle and location in that order and returns everything through setResult, with a code that
 * tells the caller whether a video or images were posted. Leaving with content, by the back key or
 * finish(View), first asks for confirmation.
 */
package com.dorvofen.app.hapu.activity.dynamic.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.SelectLocationBottomView;
import com.dorvofen.app.hapu.activity.dynamic.view.SelectQQBottomView;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicAddActivity extends BaseActivity {
    LinearLayout contentImage;
    /**
     * Filled from the "images" extra in onCreate; when no videoPath is given it must not be null,
     * because refreshImage and the exit checks call images.size() directly.
     */
    ArrayList<String> images = null;
    EditText txtContent;
    /**
     * Set to false when the caller supplies socialId, which locks the circle so selectQQ returns
     * at once.
     */
    boolean isUpdateSocial = true;
    String socialId;
    String socialTitle;
    /**
     * Map from the location picker; submit reads its "city", "lat" and "lng" keys and treats a
     * null or empty map as no location chosen.
     */
    Map<String, String> location;
    AsyncLoader loader;

    /**
     * Result codes returned by submit: RESULT_CODE_ADD_VIDEO when videoPath is set, otherwise
     * RESULT_CODE_ADD_IMAGE.
     */
    public static final int RESULT_CODE_ADD_IMAGE = 3422221;
    public static final int RESULT_CODE_ADD_VIDEO = 34222299;
    /**
     * Whether videoPath is set decides between video mode and image mode in refreshImage, submit
     * and the exit checks.
     */
    String videoPath;
    String cover;
    String width;
    String height;
    String duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add);
        images = getIntent().getStringArrayListExtra("images");
        videoPath = getIntent().getStringExtra("videoPath");
        cover = getIntent().getStringExtra("cover");
        width = getIntent().getStringExtra("width");
        height = getIntent().getStringExtra("height");
        duration = getIntent().getStringExtra("duration");

        socialId = getIntent().getStringExtra("socialId");
        socialTitle = getIntent().getStringExtra("socialTitle");
        if (ToolUtil.stringNotNull(socialId)) {
            setTextView(R.id.txtQQ, socialTitle);
            isUpdateSocial = false;
        }

        contentImage = findViewById(R.id.contentImage);
        loader = new AsyncLoader(DynamicAddActivity.this, R.drawable.default_image_01, false);

        txtContent = findViewById(R.id.txtContent);
        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 1000; for example, 12 typed characters
                // show "12/1000".
                setTextView(R.id.txtTip, txtContent.getText().toString().length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Must run after contentImage and loader are assigned, since refreshImage uses both.
        refreshImage();
    }

    @Override
    public void finish(View target) {
        // Content counts as present when there is a video, text that ToolUtil.stringNotNull
        // accepts, or at least one image; because || short-circuits, images is only read when
        // there is no video and no such text.
        if (ToolUtil.stringNotNull(videoPath) || ToolUtil.stringNotNull(txtContent.getText().toString()) || images.size() > 0) {
            showDialog("确定要退出发布吗？退出发布将清空已经写好的内容", new onDialogClick() {
                @Override
                public void onClick() {
                    // Calls the no-argument Activity.finish rather than this overload, so
                    // confirming does not run the check again.
                    finish();
                }
            });
        } else {
            super.finish(target);
        }
    }

    /**
     * Validates text, then circle, then location, and stops at the first failure with a toast; the
     * caller gets no result until all three pass.
     */
    public void submit(View target) {
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("说点什么吧");
            return;
        }

        if (ToolUtil.stringIsNull(socialId)) {
            showToast("请选择圈圈");
            return;
        }


        Intent intent = new Intent();
        // The result Intent already exists here, but it is dropped on this early return.
        if (location == null || location.size() <= 0) {
            showToast("请选择地点");
            return;
        } else {
            intent.putExtra("addressCity", location.get("city"));
            // Latitude and longitude are joined as "lat,lng"; for example, 30.5 and 114.3 give
            // "30.5,114.3".
            intent.putExtra("addressGPS", location.get("lat") + "," + location.get("lng"));
        }
        // Video mode sends the cover as "picture" plus the video path; image mode sends the image
        // list instead. Both modes carry socialId and text.
        if (ToolUtil.stringNotNull(videoPath)) {
            intent.putExtra("picture", cover);
            intent.putExtra("socialId", socialId);
            intent.putExtra("text", txtContent.getText().toString());
            intent.putExtra("video", videoPath);
            setResult(RESULT_CODE_ADD_VIDEO, intent);
        } else {
            intent.putStringArrayListExtra("images", images);
            intent.putExtra("socialId", socialId);
            intent.putExtra("text", txtContent.getText().toString());
            setResult(RESULT_CODE_ADD_IMAGE, intent);
        }
        finish();
    }

    public void toAddImage(View target) {

        // Allows up to 9 images and passes the current list to the picker; the callback swaps in
        // the returned list, which must be an ArrayList for the cast to succeed, and redraws.
        selectImage(9, images, new OnImageSelectListener() {
            @Override
            public void onSelect(List<String> pathList) {
                images = (ArrayList<String>) pathList;
                refreshImage();
            }
        });
    }

    /**
     * Hides the video box and every image slot, then shows either the video cover (hiding the
     * image row's parent) or one slot per image. Slot i is child i of contentImage, so the image
     * slots must come before btnAdd and number at least 9.
     */
    private void refreshImage() {
        findViewById(R.id.contentVideo).setVisibility(View.GONE);
        clearImage();
        if (ToolUtil.stringNotNull(videoPath)) {
            findViewById(R.id.contentVideo).setVisibility(View.VISIBLE);
            ((View) contentImage.getParent()).setVisibility(View.GONE);
            ImageView imgLogo = findViewById(R.id.imgCover);
            loader.displayImageWithFile(cover, imgLogo);
        } else {
            for (int i = 0; i < images.size(); i++) {
                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                ImageView imgLogo = contentImage.getChildAt(i).findViewById(R.id.imgLogo);
                ImageView imgClose = contentImage.getChildAt(i).findViewById(R.id.imgClose);
                loader.displayImageWithFile(images.get(i), imgLogo);
                // Copied to an effectively final local so that each close listener removes the
                // position of its own slot.
                int index = i;
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last remaining image cannot be removed; at least one must stay.
                        if (images.size() <= 1) {
                            showToast("至少需要上传一张图片");
                        } else {
                            images.remove(index);
                            // rebuild so the remaining slots match the shifted list positions
                            refreshImage();
                        }
                    }
                });
            }
            // The add button hides once 9 images are shown, the same limit toAddImage passes to
            // the picker.
            if (images.size() >= 9) {
                findViewById(R.id.btnAdd).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hides every child except the add button; refreshImage then shows only the slots it fills, so
     * slots left over from removed images disappear.
     */
    private void clearImage() {
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.btnAdd) {
                contentImage.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public void selectQQ(View target) {
        // The circle cannot be changed when it came from the caller.
        if (!isUpdateSocial) {
            return;
        }
        SelectQQBottomView selectQQBottomView = new SelectQQBottomView(this, new SelectQQBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> itemData) {
                // Only socialId is stored; the title is only displayed and the icon value is
                // handed to the loader.
                socialId = itemData.get("socialId");
                setTextView(R.id.txtQQ, itemData.get("socialTitle"));
                ImageView imgQQHead = findViewById(R.id.imgQQHead);
                loader.displayImage(itemData.get("socialIco"), imgQQHead);
                imgQQHead.setVisibility(View.VISIBLE);
            }
        });
        selectQQBottomView.show();
    }

    public void selectLocation(View target) {
        SelectLocationBottomView selectLocationBottomView = new SelectLocationBottomView(this, new SelectLocationBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> itemData) {
                // The whole map is kept because submit reads several keys from it.
                location = itemData;
                setTextView(R.id.txtLocation, location.get("name"));
                ImageView imgDingWei = findViewById(R.id.imgDingWei);
                imgDingWei.setVisibility(View.VISIBLE);
            }
        });
        selectLocationBottomView.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key press-down only when there is content; returning true stops the
        // default back handling, which would close the screen without asking.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && (ToolUtil.stringNotNull(videoPath) || ToolUtil.stringNotNull(txtContent.getText().toString()) || images.size() > 0)
        ) {

            showDialog("确定要退出发布吗？退出发布将清空已经写好的内容", new onDialogClick() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
