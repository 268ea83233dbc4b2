/*
 * Shows the first preparation page before ID verification. submit finishes at once with
 * RESULT_CODE_NEXT for whichever activity started it for a result.
 */
package com.dorvofen.app.hapu.activity.setting.renzheng;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class IDCardRenZhengPre1Activity extends BaseActivity {
    public  static final int RESULT_CODE_NEXT =234234;
    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.setting_idcard_renzheng_pre1);
    }

    public void submit(View e){
        setResult(RESULT_CODE_NEXT);
        finish();
    }
}
