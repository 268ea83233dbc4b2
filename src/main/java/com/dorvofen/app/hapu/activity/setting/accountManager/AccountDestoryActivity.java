/*
 * Shows the account-cancellation screen, where a custom checkbox gates the submit button. Its
 * listener swaps btnSubmit between a blue gradient background and a gray one, and turns its
 * clickability on or off to match.
 */
package com.dorvofen.app.hapu.activity.setting.accountManager;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.widget.CustCheckBox;

/**
 * 账户注销中心
 */
public class AccountDestoryActivity extends BaseActivity {

    CustCheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_account_destory);

        // This lookup must come after setContentView, because findViewById only searches the
        // layout that has already been inflated.
        checkbox = (CustCheckBox)findViewById(R.id.checkbox);
        checkbox.setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
            @Override
            public void onChecked(boolean checked) {
                // Background and clickability change together in both branches, so the button
                // never looks active while ignoring taps, or looks disabled while still accepting
                // them.
                if (checked){
                    findViewById(R.id.btnSubmit).setBackground(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
                    findViewById(R.id.btnSubmit).setClickable(true);
                }else{
                    findViewById(R.id.btnSubmit).setBackground(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
                    findViewById(R.id.btnSubmit).setClickable(false);
                }
            }
        });
    }

    public void submit(View v){
        showToast("暂未实现");
    }
}
