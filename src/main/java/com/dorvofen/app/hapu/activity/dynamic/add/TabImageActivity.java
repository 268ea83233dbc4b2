/*
 * Tab child of a publish selection screen that opens the image picker as soon as it is created. A
 * confirmed pick is handed back as the result of the parent tab host, which then finishes.
 */
package com.dorvofen.app.hapu.activity.dynamic.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.util.SelectImageActivity;

/**
 * 发布选择页的“相册”标签：打开图片选择（最多 9 张），选好的图片交给所在的选择页返回
 * （type 为 product 时发商品，否则发动态）
 */
public class TabImageActivity extends BaseActivity {
    /**
     * Request code for the picker. TabVideoActivity reuses it for its video-only pick.
     */
    static final int REQUEST_SELECT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_tab_pick);
        // The picker opens immediately on creation; the View argument is unused, so null is
        // passed.
        select(null);
    }

    public void select(View view) {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("maxCount", 9);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is handled. A cancel leaves this tab open so the user can pick
        // again with select.
        if (resultCode == SelectImageActivity.RESULT_CODE_SELECT_OK) {
            boolean product = "product".equals(getIntent().getStringExtra("type"));
            // The result code the parent returns depends on the "type" extra: "product" gets the
            // product screen's code, and any other value or none gets the dynamic one.
            submit(product ? ProductAddSelectImageActivity.RESULT_CODE_ADD_IMAGE : DynamicAddSelectImageActivity.RESULT_CODE_ADD_IMAGE, data);
        }
    }

    /**
     * The pick becomes the result of the hosting selection screen, which then closes.
     */
    void submit(int resultCode, Intent data) {
        // The result goes on getParent(), the hosting TabActivity, because that is the activity
        // its caller waits on. This requires being run as a tab child.
        getParent().setResult(resultCode, data);
        getParent().finish();
    }
}
