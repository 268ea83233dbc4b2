/*
 * Bank card list screen that opens BankAddActivity for a result. When the add screen reports
 * RESULT_CODE_ADD_OK, it posts a request and rebuilds dataList inside the response callback. The
 * list is not loaded in onCreate; only a successful add triggers refresh.
 */
package com.dorvofen.app.hapu.activity.wallet.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseActivity {

    /**
     * Rows for the list. Refresh clears and refills it inside the HTTP callback, so the contents
     * change whenever a response arrives.
     */
    List<Map<String,String>> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_bank_list);
    }

    private void refresh(){
        HttpUtil.doPost("", new HashMap<String, String>(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult r) {
                dataList.clear();
                dataList.add(ToolUtil.createMap("",""));
                dataList.add(ToolUtil.createMap("",""));
                dataList.add(ToolUtil.createMap("",""));

                r.isSuccess();
            }
        });
    }

    public void toAdd(View view){
        Intent intent = new Intent(this, BankAddActivity.class);
        // Request code 100 is not checked on return; onActivityResult matches on the result code
        // alone.
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == BankAddActivity.RESULT_CODE_ADD_OK){
            refresh();
        }
    }
}
