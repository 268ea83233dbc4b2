/*
 * Tab child that takes a text post. On submit it checks that the text is not empty, then returns
 * the text and the socialId it was given as the result of the parent tab host.
 */
package com.dorvofen.app.hapu.activity.dynamic.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;

/**
 * “心情”标签：写一段文字发布到圈圈（socialId，由发起页带入）
 */
public class TabTextActivity extends BaseActivity {
    EditText txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_tab_text);
        txtContent = findViewById(R.id.txtContent);
    }

    public void submit(View view) {
        // Empty or null input only shows a toast; the screen stays open and no result is set.
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入内容");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", txtContent.getText().toString());
        intent.putExtra("socialId", getIntent().getStringExtra("socialId"));
        // Always uses the dynamic screen's ADD_TEXT code; unlike the image and video tabs, there
        // is no product branch.
        getParent().setResult(DynamicAddSelectImageActivity.RESULT_CODE_ADD_TEXT, intent);
        getParent().finish();
    }
}
