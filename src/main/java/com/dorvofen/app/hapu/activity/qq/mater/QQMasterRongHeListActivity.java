/*
 * Shows only the merge-list layout. The class loads no data and defines no click handlers.
 */
package com.dorvofen.app.hapu.activity.qq.mater;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class QQMasterRongHeListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_master_rong_he_list);
    }
}
