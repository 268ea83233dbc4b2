/*
 * Asks the server for the user's power value and decides whether to offer the button that opens
 * QQAddActivity. onCreate hides both buttons and the tip, then posts the query. The response shows
 * btnSubmit when power is at least 1000, and otherwise btnSubmitNo with txtTip. A failed request
 * shows the same low-power views plus the server message.
 */
package com.dorvofen.app.hapu.activity.qq.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.Map;

public class QQAddPreActivity extends BaseActivity {
    int power = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_add_pre2);
        // Hidden first so that nothing can be tapped before the query answers.
        findViewById(R.id.btnSubmit).setVisibility(View.GONE);
        findViewById(R.id.btnSubmitNo).setVisibility(View.GONE);
        findViewById(R.id.txtTip).setVisibility(View.GONE);
        HttpUtil.doPost("userPower/queryByUserNo.html", "", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    try {
                        Map powerData = result.getMapList();
                        // The value arrives as a string: "1500" parses to 1500 and shows
                        // btnSubmit, while "800" shows the tip. On this first load an unparsable
                        // value leaves 0, which is below 1000.
                        power = Integer.parseInt((String) powerData.get("power"));
                    } catch (Exception e) {
                        // power stays at its previous value
                    }
                    if (power < 1000) {
                        findViewById(R.id.btnSubmitNo).setVisibility(View.VISIBLE);
                        findViewById(R.id.txtTip).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btnSubmit).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.btnSubmitNo).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtTip).setVisibility(View.VISIBLE);
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void submit(View v) {
        // Uses startActivity rather than startActivityForResult, so RESULT_CODE_ADD_OK from the
        // creation screen is not received here.
        startActivity(new Intent(this, QQAddActivity.class));
    }
}
