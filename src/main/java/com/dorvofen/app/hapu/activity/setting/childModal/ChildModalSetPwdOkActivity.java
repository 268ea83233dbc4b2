/*
 * Displays the child-mode password confirmation layout and holds no other logic.
 * ChildModalSetPwdActivity opens it for a result.
 */
package com.dorvofen.app.hapu.activity.setting.childModal;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class ChildModalSetPwdOkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.setting_child_modal_set_pwd_ok);
    }
}
