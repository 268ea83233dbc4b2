/*
 * Confirms a login identified by a uuid that comes in the launching Intent. submit posts that uuid
 * to the server. On success it shows a toast and closes; otherwise it shows the server message and
 * stays open, so submit can be pressed again.
 */
package com.dorvofen.app.hapu.activity.user;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ScanLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_scan_login_confirm);
        // getStringExtra returns null when the launching Intent has no uuid extra, so uuid can be
        // null here.
        uuid = getIntent().getStringExtra("uuid");
    }

    String uuid;

    public void submit(View view) {
        Map<String, String> params = new HashMap<String, String>();
        // The same uuid read in onCreate is sent on every submit; it is posted as a plain map, not
        // converted to JSON.
        params.put("uuid", uuid);
        HttpUtil.doPost("user/appLoginConfirm.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("登录成功");
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
