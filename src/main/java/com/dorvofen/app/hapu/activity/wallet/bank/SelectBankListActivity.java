/*
 * Screen for picking a bank card. It requests rows on create and shows each through a
 * SimpleAdapter; tapping a row returns that row's map to the caller with RESULT_CODE_SELECT_OK and
 * closes the screen. The add button opens BankAddActivity, and when that reports
 * RESULT_CODE_ADD_OK the list is requested again.
 */
package com.dorvofen.app.hapu.activity.wallet.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

public class SelectBankListActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 900015;
    SimpleAdapter adapter;
    ListView listView;

    List<Map<String,String>> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_bank_select_list);
        listView = (ListView) findViewById(R.id.listView);
        // With empty from and to arrays, SimpleAdapter binds no map fields to views. Each row just
        // inflates the render layout, and getView adds the tap handling.
        adapter = new SimpleAdapter(this,dataList,R.layout.wallet_bank_select_list_render,new String[]{},new int[]{}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v =  super.getView(position, convertView, parent);

                // The map is captured per position at bind time, so a recycled row view gets a
                // fresh listener that points at its current row.
                final Map<String,String> map = dataList.get(position);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();
                        // The row's map goes into the result intent through putIntent, and the
                        // intent it returns is the one setResult sends.
                        it = putIntent(it,map);
                       setResult(RESULT_CODE_SELECT_OK,it);
                        finish();
                    }
                });
                return v;
            }
        };

        listView.setAdapter(adapter);
        refresh();
    }

    private void refresh(){
        HttpUtil.doPost("", new HashMap<String, String>(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult r) {
                dataList.clear();
                dataList.add(ToolUtil.createMap("",""));
                dataList.add(ToolUtil.createMap("",""));
                dataList.add(ToolUtil.createMap("",""));
                // The adapter holds this same list object, so after the list is cleared and
                // refilled in place the adapter must be told to redraw.
                adapter.notifyDataSetChanged();
                r.isSuccess();
            }
        });
    }

    public void toAdd(View view){
        Intent intent = new Intent(this, BankAddActivity.class);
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
