/*
 * Collects a feedback type, a text of at least five characters and up to three images, then
 * submits them. submit checks the input and runs SubmitTask. SubmitTask uploads each picked image
 * to the OPINION folder one at a time, joins the returned urls with commas and posts the feedback
 * with the app version, user id and device type. The picked paths live in imageList, which
 * refreshImageList shows in the fixed child slots of contentImage. The static selection set in
 * ImageSelectorActivity2 is cleared on start and kept in step when an image is removed.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.donkingliang.imageselector.ImageSelectorActivity2;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

    EditText txtContent;
    LinearLayout contentImage;
    AsyncLoader loader;
    CustCheckBox checkbox1, checkbox2;
    String type;

    List<String> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);

        // Clears picks left from an earlier use of the picker so it starts empty. Any exception
        // here is ignored.
        try {
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception e) {

        }

        txtContent = (EditText) findViewById(R.id.txtContent);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        contentImage = (LinearLayout) findViewById(R.id.contentImage);
        checkbox1 = (CustCheckBox) findViewById(R.id.checkbox1);
        checkbox2 = (CustCheckBox) findViewById(R.id.checkbox2);
        // The two checkboxes work as a radio pair: checking one stores its type and unchecks the
        // other.
        checkbox1.setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    type = "1";
                    checkbox2.setChecked(false);
                }
            }
        });
        checkbox2.setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    type = "2";
                    checkbox1.setChecked(false);
                }
            }
        });
    }


    public void submit(View view) {
        // The checks run in this order: type, empty text, then length. For example, "abcd" passes
        // the first two and fails the length check with 4 characters.
        if (ToolUtil.stringIsNull(type)) {
            showToast("请选择反馈类型");
            return;
        }
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入反馈信息");
            return;
        }
        if (txtContent.getText().toString().length() < 5) {
            showToast("反馈信息不能少于5个字");
            return;
        }
        SubmitTask submitTask = new SubmitTask();
        // The wait dialog is hidden in onPostExecute whatever the outcome.
        showWaitTranslate("正在提交反馈...");
        submitTask.execute();
    }

    public void addImage(View view) {
        // At most 3 images can be picked. Each callback replaces the whole list with the new
        // selection instead of appending to it.
        selectImage(3, new OnImageSelectListener() {
            @Override
            public void onSelect(List<String> pathList) {
                imageList.clear();
                for (int i = 0; i < pathList.size(); i++) {
                    imageList.add(pathList.get(i));
                }
                refreshImageList();
            }
        });
    }

    private void refreshImageList() {
        // Every slot is hidden first, then slot i is shown for imageList entry i. Child 0 of a
        // slot is the preview and child 1 is its delete button, so removed images leave no visible
        // slots behind.
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < imageList.size(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.imgAdd) {
                ImageView imageView = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(0);
                final int index = i;
                ((ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removes the path from both imageList and the picker's static set, so a
                        // reopened picker no longer shows it. It then redraws, and later images
                        // shift down one slot.
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });
                contentImage.getChildAt(i).setVisibility(View.VISIBLE);
                loader.displayImageWithFile(imageList.get(i), imageView);
            }
        }
        // The add button stays visible until three images are present.
        findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
        if (imageList.size() >= 3) {
            findViewById(R.id.imgAdd).setVisibility(View.GONE);
        }
    }



    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String args[]) {
            String imageIds = "";
            try {
                Map<String, String> param = new HashMap<String, String>();

                param.put("appVersion", ToolUtil.getVersionCode(FeedBackActivity.this) + "");


                param.put("feedbackContent", txtContent.getText().toString());
                param.put("feedbackType", type);

                // Uploads run one after another, and the first failed upload stops the whole
                // submit and returns its message.
                if (imageList != null && imageList.size() > 0) {
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> param2 = new HashMap<String, Object>();
                        param2.put("file", new File(imageList.get(i)));
                        ActionResult actionResult = HttpUtil.doPostFile(OssFolderEnum.OPINION.getFilePath(), param2);
                        if (actionResult.isSuccess()) {
                            imageIds += actionResult.getMapList().get("url") + ",";
                        } else {
                            return actionResult.getMessage();
                        }
                    }
                    // Drops the trailing comma, so "a,b," becomes "a,b".
                    param.put("feedbackImg", imageIds.substring(0, imageIds.length() - 1));
                }
                param.put("userId", getCurrentUserId());
                param.put("terminalDeviceType", "1");


                // Unlike the file uploads, the feedback parameters are sent as one JSON string.
                ActionResult actionResult = HttpUtil.doPost("opinion/createOpinion.html", ToolUtil.mapToJson(param));
                if (actionResult.isSuccess()) {
                    // The literal "success" tells onPostExecute that the submit worked. Any other
                    // string is a message to show, including the fixed fallback used on
                    // exceptions.
                    return "success";
                } else {
                    return actionResult.getMessage();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "提交失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            if (result.equals("success")) {
                showToast("提交成功");
                finish();
            } else {
                showToast(result);
            }
        }
    }

}
