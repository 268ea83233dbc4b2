/*
 * Shows the child-mode settings screen. Its submit(View) method opens ChildModalSetPwdActivity for
 * a result under request code 100. No result handling appears in this class.
 */
package com.dorvofen.app.hapu.activity.setting.childModal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class ChildModalSetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.setting_child_modal_set);
    }

    public  void  submit(View e){
        Intent intent=new Intent(this, ChildModalSetPwdActivity.class);
        startActivityForResult(intent, 100);
    }
}
