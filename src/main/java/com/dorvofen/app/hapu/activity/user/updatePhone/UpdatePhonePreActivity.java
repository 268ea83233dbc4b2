/*
 * First step of changing the mobile number: shows the current number masked, then chains
 * UpdatePhoneActivity and UpdatePhoneCheckCodeActivity. Both are started with request code 100 and
 * are told apart only by their result code.
 */
package com.dorvofen.app.hapu.activity.user.updatePhone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;

/**
 * 修改手机号---前
 */
public class UpdatePhonePreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_phone_pre);
        user = getCurrentUserInfo();
        try {
            String phone = user.getMobile();
            // Keeps the first three characters and everything from index 7 on, e.g. 13812345678
            // becomes 138****5678; a null or shorter number throws, and the field keeps the
            // layout's text.
            setTextView(R.id.txtPhone, phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
        } catch (Exception e) {

        }
    }

    UserInfo user;

    public void toUpdatePhone(View view) {
        startActivityForResult(new Intent(this, UpdatePhoneActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code, including RESULT_CODE_NONE and UpdatePhoneCheckCodeActivity's
        // RESULT_CODE_CHECK_OK, closes this screen, so the chain ends after the code check or on
        // cancel.
        if (resultCode == UpdatePhoneActivity.RESULT_CODE_SEND_OK) {
            Intent in = new Intent(this, UpdatePhoneCheckCodeActivity.class);
            in.putExtra("phone", data.getStringExtra("phone"));
            startActivityForResult(in, 100);

        } else {
            finish();
        }

    }
}
