/*
 * Launch screen that opens FirstLoginActivity right away and then finishes itself, so pressing
 * back never returns to it.
 */
package com.dorvofen.app.hapu.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.index.FirstLoginActivity;

/**
 * 启动页：进入登录页，已登录时登录页直接进入首页；退出登录和重新登录也回到这里
 */
public class IndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, FirstLoginActivity.class));
        finish();
    }
}
