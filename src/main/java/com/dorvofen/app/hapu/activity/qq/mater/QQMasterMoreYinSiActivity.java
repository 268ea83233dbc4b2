/*
 * A privacy screen with two options. Tapping one shows its check mark, hides the other and stores
 * the choice in type.
 */
package com.dorvofen.app.hapu.activity.qq.mater;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class QQMasterMoreYinSiActivity extends BaseActivity {

    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_master_more_yin_si_setting);

    }


    public void setItem(View view) {
        // Both marks are cleared first, so only the one chosen below is ever visible.
        findViewById(R.id.imgGou1).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgGou2).setVisibility(View.INVISIBLE);
        // The clicked view's tag decides the option: "0" selects the first mark and any other
        // number selects the second. A missing or non-numeric tag throws.
        this.type = Integer.parseInt(view.getTag().toString());
        if (type == 0) {
            findViewById(R.id.imgGou1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imgGou2).setVisibility(View.VISIBLE);
        }
    }
}
