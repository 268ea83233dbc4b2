/*
 * Lets the user rate and review an order's product: it shows the product passed in the intent,
 * collects a star rating, text and up to six local photos, then submits them in the background.
 * The photo strip is driven by the images list: toAddImage and each slot's close button change the
 * list and then call refreshImage, which rebuilds the visible slots from it. SubmitTask uploads
 * the photos one by one, posts the comment with their joined URLs, and on success opens
 * OrderPingSuccessActivity for a result. When that screen returns RESULT_CODE_PING_SUCCESS this
 * screen finishes too, handing the same code to its own caller.
 */
package com.dorvofen.app.hapu.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.StarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论界面
 */
public class OrderPingActivity extends BaseActivity {
    StarView starView;
    AsyncLoader loader;
    /**
     * Intent extras; the keys productDes, crtime, productImgUrl and orderNo are read from it.
     */
    Map<String, String> data;
    EditText txtContent;
    LinearLayout contentImage;

    /**
     * Local file paths of the chosen photos; entry i is shown in child i of contentImage.
     */
    ArrayList<String> images = new ArrayList<String>();

    /**
     * Set as this screen's result on success, and also the code OrderPingSuccessActivity returns,
     * which onActivityResult checks.
     */
    public static final int RESULT_CODE_PING_SUCCESS = 34347772;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_ping);

        data = getIntentData();
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        txtContent = (EditText) findViewById(R.id.txtContent);

        //显示商品信息
        setTextView(R.id.txtProductTitle, data.get("productDes"));
        setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(data.get("crtime")));

        ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
        try {
            // Only the first URL from splitUrl is shown; any exception, such as a missing URL, is
            // caught so the screen still opens.
            loader.displayImage(ToolUtil.splitUrl(data.get("productImgUrl"))[0], imgProductLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //显示图片
        contentImage = (LinearLayout) findViewById(R.id.contentImage);

        //设置星评
        starView = (StarView) findViewById(R.id.starView);
        starView.setItemClickable(true);
        // The rating starts at 5, so submitting without touching the stars sends level 5.
        starView.setValue(5f);
        starView.setOnSelectListener(new StarView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                // Indexes 1 to 5 map to the tip texts; any other index leaves the tip unchanged.
                if (index == 5) {
                    setTextView(R.id.txtStarTip, "非常好");
                } else if (index == 4) {
                    setTextView(R.id.txtStarTip, "较好");
                } else if (index == 3) {
                    setTextView(R.id.txtStarTip, "一般");
                } else if (index == 2) {
                    setTextView(R.id.txtStarTip, "较差");
                } else if (index == 1) {
                    setTextView(R.id.txtStarTip, "非常差");
                }
            }
        });

        // The list is empty here, so this hides every slot and shows the add button.
        refreshImage();

    }

    public void toAddImage(View v) {
        // Passes a limit of 6 and the current list; the callback replaces the whole list with the
        // returned paths rather than appending to it.
        selectImage(6, images, new OnImageSelectListener() {
            @Override
            public void onSelect(List<String> filePaths) {
                images = (ArrayList<String>) filePaths;
                refreshImage();
            }
        });
    }

    private void clearImage() {
        // Every child except the add button is hidden, so slots past the list size disappear after
        // a removal.
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.btnAdd) {
                contentImage.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private void refreshImage() {
        clearImage();
        // Child i of contentImage is used as the slot for photo i, so the layout's first children
        // must be the photo slots.
        for (int i = 0; i < images.size(); i++) {
            (contentImage.getChildAt(i)).setVisibility(View.VISIBLE);

            ImageView imgLogo = (ImageView) (contentImage.getChildAt(i)).findViewById(R.id.imgLogo);
            ImageView imgClose = (ImageView) (contentImage.getChildAt(i)).findViewById(R.id.imgClose);
            loader.displayImageWithFile(images.get(i), imgLogo);
            // The captured index stays correct because every removal reruns refreshImage, which
            // rebinds each listener to its new position.
            final int index = i;
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    images.remove(index);
                    // 重新排列剩余图片，使各位置与列表下标保持一致
                    refreshImage();
                }
            });
        }

        // At six photos the add button is hidden, matching the limit passed to selectImage.
        if (images.size() >= 6) {
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
        }
    }


    public void submit(View v) {
        // Empty text blocks the submit; a rating or photos alone are not enough.
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入评论内容");
            return;
        }

        SubmitTask submitTask = new SubmitTask();
        showWaitTranslate("正在提交评论...");
        submitTask.execute();

    }


    class SubmitTask extends AsyncTask {

        @Override
        public String doInBackground(String[] params) {
            // This local shadows the field and collects the uploaded URLs joined by commas.
            String images = "";

            for (int i = 0; i < OrderPingActivity.this.images.size(); i++) {
                Map<String, Object> values = new HashMap<>();
                values.put("file", new File(OrderPingActivity.this.images.get(i)));
                // Uploads run one after another; the first failure returns its message and the
                // comment is not posted.
                ActionResult result = HttpUtil.doPostFile(OssFolderEnum.ORDER_COMMENT_IMG.getFilePath(), values);
                if (!result.isSuccess()) {
                    return result.getMessage();
                }
                // For example, URLs a and b build "a,b,", which the trim below turns into "a,b";
                // with no photos the string stays empty and imgUrl is sent empty.
                images += (String) result.getMapList().get("url") + ",";
            }

            if (ToolUtil.stringNotNull(images)) {
                images = images.substring(0, images.length() - 1);
            }


            Map<String, String> values = new HashMap<>();
            values.put("content", OrderPingActivity.this.txtContent.getText().toString());
            values.put("imgUrl", images);
            // The float rating is cut to an int, so 4.0 is sent as "4".
            values.put("orderCommentLeavel", "" + (int) starView.getValue());
            values.put("userNo", getCurrentUserId());
            values.put("orderNo", data.get("orderNo"));
            values.put("videoUrl", "");
            ActionResult actionResult = HttpUtil.doPost("Order/orderComment.html", ToolUtil.mapToJson(values));
            if (actionResult.isSuccess()) {
                // "success" is the marker onPostExecute looks for; any other return value is shown
                // as a toast.
                return "success";
            } else {
                return actionResult.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {

            hideWait();
            if (s.equals("success")) {
                Intent intent = new Intent(OrderPingActivity.this,
                        OrderPingSuccessActivity.class);
                // Request code 100 is not checked; onActivityResult only looks at the result code.
                startActivityForResult(intent, 100);
                // The result is set now so that when this screen finishes after the success
                // screen, its caller receives the success code.
                setResult(RESULT_CODE_PING_SUCCESS);
            } else {
                showToast(s);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success screen sets this code in its onCreate, so leaving it in any way also closes
        // this screen.
        if (resultCode == RESULT_CODE_PING_SUCCESS) {
            finish();
        }
    }
}
