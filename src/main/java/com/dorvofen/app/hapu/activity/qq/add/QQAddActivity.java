/*
 * Lets the user fill in a new entry's icon, name, description, theme and location, then creates it
 * on the server in two chained steps. The public submit(View) checks the inputs and uploads the
 * chosen local image through OSSUploadUtil. On success it stores the display URL in socialIco and
 * calls the private submit(), which builds the form and posts it. Theme and location come from
 * bottom pickers (the theme also through an activity result) and stay in fields until submit reads
 * them. A successful create returns RESULT_CODE_ADD_OK to the caller and closes the screen.
 */
package com.dorvofen.app.hapu.activity.qq.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.SelectLocationBottomView;
import com.dorvofen.app.hapu.activity.qq.view.SelectQQTypeBottomView;
import com.dorvofen.app.hapu.activity.util.SelectQQTypeActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.network.OSSUploadUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QQAddActivity extends BaseActivity {
    /**
     * Passed to setResult only after the server reports a successful create, so the launching
     * screen can tell that a new entry was made.
     */
    public static final int RESULT_CODE_ADD_OK = 12312333;

    String localFile;
    EditText txtQQName;
    EditText txtDesc;
    ImageView imgHead;
    AsyncLoader loader;
    String themeId;
    Map<String, String> location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_add);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        txtQQName = findViewById(R.id.txtQQName);
        txtDesc = findViewById(R.id.txtDesc);
        imgHead = findViewById(R.id.imgHead);
    }

    public void selectImage(View v) {
        selectImage(1, new OnImageSelectListener() {
            @Override
            public void onSelect(String localFile) {
                // localFile is the path that submit later checks and uploads; picking again
                // replaces it.
                QQAddActivity.this.localFile = localFile;
                loader.displayImageWithFile(localFile, imgHead);
            }
        });
    }

    public void viewShiLi(View v) {
        // Inflated without a parent and handed to showBottomView; its close icon dismisses it
        // through hidePop.
        View popView = getLayoutInflater().inflate(R.layout.qq_add_select_qq_view, null);
        popView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        });
        showBottomView(popView);
    }

    public void selectQQType(View v) {
        new SelectQQTypeBottomView(this, new SelectQQTypeBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> selectRowData) {
                // Picker rows carry themeName for display and themeId, which is what submit checks
                // and sends.
                String themeName = selectRowData.get("themeName");
                themeId = selectRowData.get("themeId");
                setTextView(R.id.txtQQType, themeName);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectQQTypeActivity's result code is the one this screen expects when a theme comes back from another
        // activity. It sets the same fields as selectQQType, so either path can supply themeId.
        if (resultCode == SelectQQTypeActivity.RESULT_CODE_SELECT_OK) {
            String typeName = data.getStringExtra("themeName");
            themeId = data.getStringExtra("themeId");
            setTextView(R.id.txtQQType, typeName);
        }
    }

    public void selectLocation(View v) {
        new SelectLocationBottomView(this, new SelectLocationBottomView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> data) {
                // The whole row map is kept: submit later reads its city, lat and lng keys, while
                // name is only displayed.
                location = data;
                setTextView(R.id.txtLocation, data.get("name"));
            }
        }).show();
    }

    public void submit(View v) {
        // Checks run in the order icon, name, description, theme, and the first failure shows its
        // prompt and stops, so a blank field never reaches the upload. Location is checked in the
        // private submit, after the upload.
        if (ToolUtil.stringIsNull(localFile)) {
            this.showToast("请选择圈圈图标");
            return;
        }

        if (ToolUtil.stringIsNull(txtQQName.getText().toString())) {
            this.showToast("请输入圈圈名称");
            return;
        }

        if (ToolUtil.stringIsNull(txtDesc.getText().toString())) {
            this.showToast("请输入圈圈简介");
            return;
        }

        if (ToolUtil.stringIsNull(themeId)) {
            this.showToast("请选择圈圈题材");
            return;
        }

        // The wait dialog stays up across both the upload and the post, and each path that ends
        // the flow calls hideWait.
        this.showWaitTranslate("正在上传图标...");
        OSSUploadUtil.uploadAsync(OssFolderEnum.SOCIAL_INTRO.getFilePath(), new File(localFile), new OSSUploadUtil.OnUploadListener() {
            @Override
            public void onResult(boolean flag, String fileUrl) {
                // Switches to the UI thread because the handler touches fields, toasts and the
                // wait dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flag) {
                            // The returned fileUrl is prefixed with the image display base, so the
                            // server receives a full address.
                            socialIco = SysConstant.SERVER_URL_SHOW_IMAGE + fileUrl;
                            submit();
                        } else {
                            hideWait();
                            showToast("上传图片失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Written by the upload callback just before the private submit() runs, and read only there.
     */
    String socialIco;

    private void submit() {
        Map<String, String> params = new HashMap<>();
        params.put("socialDesc", txtDesc.getText().toString());
        params.put("socialIco", socialIco);
        params.put("socialTitle", txtQQName.getText().toString());
        params.put("themeId", themeId);
        // An empty or missing location map ends the flow here, after the icon has already been
        // uploaded, and a later tap uploads it again. addresGps joins the coordinates: lat 30.5
        // and lng 114.3 give 30.5,114.3.
        if (location != null && location.size() > 0) {
            params.put("addresCity", location.get("city"));
            params.put("addresGps", location.get("lat")
                    + "," + location.get("lng"));
        } else {
            showToast("请选择地点");
            hideWait();
            return;
        }

        HttpUtil.doPost("social/createSocial.html", params, new OnHttpResultListener("正在提交...") {
            @Override
            public void onResult(ActionResult result) {
                // The wait is hidden before either branch, so a failed create leaves the form open
                // for another try and shows the server's message.
                hideWait();

                if (result.isSuccess()) {
                    showToast("创建成功");
                    setResult(RESULT_CODE_ADD_OK);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
