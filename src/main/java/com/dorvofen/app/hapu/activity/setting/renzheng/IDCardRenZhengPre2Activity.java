/*
 * Shows the second preparation page before ID verification. submit finishes with RESULT_CODE_NEXT,
 * whose value differs from the first page's code.
 */
package com.dorvofen.app.hapu.activity.setting.renzheng;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class IDCardRenZhengPre2Activity extends BaseActivity {
    public  static final int RESULT_CODE_NEXT =234232;
    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.setting_idcard_renzheng_pre2);
    }

    public void submit(View e){
        setResult(RESULT_CODE_NEXT);
        finish();
    }
}
