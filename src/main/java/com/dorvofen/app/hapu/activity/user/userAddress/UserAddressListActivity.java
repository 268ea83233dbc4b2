/*
 * Lists the user's addresses fetched from userAddress/getMyAddressInfo.html and renders them
 * through a SimpleAdapter whose getView fills each row by hand. Tapping a row returns that address
 * to the caller with RESULT_CODE_SELECT_OK. The row's edit button opens UserAddressEditActivity,
 * and the add button opens UserAddressAddActivity. When either reports success, the list is loaded
 * again.
 */
package com.dorvofen.app.hapu.activity.user.userAddress;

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

/**
 * 收货地址列表
 */
public class UserAddressListActivity extends BaseActivity {

    ListView listView;
    SimpleAdapter adapter;
    /**
     * The adapter is built on this same list object, so loadData refills it in place instead of
     * replacing it.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_address_list);
        listView = (ListView) findViewById(R.id.listView);
        tip = getIntent().getStringExtra("tip");
        if (ToolUtil.stringNotNull(tip)) {
            setTextView(R.id.txtTitle, "选择" + tip + "地址");
            setTextView(R.id.txtButton, "新增" + tip + "地址");
        }

        // With empty from/to arrays, SimpleAdapter binds nothing itself, and getView sets every
        // field.
        adapter = new SimpleAdapter(this, dataList, R.layout.user_address_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                setTextView(R.id.txtAddress, map.get("addressInfo"), itemView);
                setTextView(R.id.txtArea, map.get("addAll"), itemView);
                setTextView(R.id.txtUserName, map.get("name") + "   " + map.get("mobile"), itemView);
                // Rows are recycled through convertView, so the default badge is hidden first.
                // Otherwise a reused row could keep a badge from an earlier default address.
                itemView.findViewById(R.id.txtDefault).setVisibility(View.GONE);
                if (map.get("state") != null && map.get("state").equals("1")) {
                    itemView.findViewById(R.id.txtDefault).setVisibility(View.VISIBLE);
                }
                // Listeners are reattached on every getView so that a recycled row acts on the map
                // at its current position.
                itemView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent = putIntent(intent, map);
                        setResult(RESULT_CODE_SELECT_OK, intent);
                        finish();
                    }
                });
                itemView.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserAddressListActivity.this, UserAddressEditActivity.class);
                        intent = putIntent(intent, map);
                        // The tip is passed on so the edit screen uses the same label.
                        intent.putExtra("tip", tip);
                        startActivityForResult(intent, 100);
                    }
                });
                return itemView;
            }
        };
        listView.setAdapter(adapter);
        loadData();
    }

    public static final int RESULT_CODE_SELECT_OK = 1244432;

    public void toAdd(View v) {
        Intent intent = new Intent(this, UserAddressAddActivity.class);
        intent.putExtra("tip", tip);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful edits or additions trigger a reload. Any other returned code leaves the
        // list as it is.
        if (resultCode == UserAddressEditActivity.RESULT_CODE_EDIT_OK ||
                resultCode == UserAddressAddActivity.RESULT_CODE_ADD_OK
                ) {
            loadData();
        }
    }

    private void loadData() {
        // The request is sent with no parameters.
        Map<String, String> map = new HashMap<>();
        HttpUtil.doPost("userAddress/getMyAddressInfo.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // Clearing first makes a reload replace the rows instead of appending
                    // duplicates.
                    dataList.clear();
                    dataList.addAll(result.getResultList());
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
