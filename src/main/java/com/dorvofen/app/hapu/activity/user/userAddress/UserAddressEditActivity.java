/*
 * Lets the user edit one saved delivery address. onCreate fills the form from the map returned by
 * getIntentData and attaches watchers so that checkForm enables the submit button only while the
 * form is complete. The region is picked through a chain of picker activities (province, then
 * city, then district), and their results all arrive in onActivityResult. submit checks the form
 * again and posts it to userAddress/modAddressInfo.html. On success it returns RESULT_CODE_EDIT_OK
 * with the posted map so the list screen can reload.
 */
package com.dorvofen.app.hapu.activity.user.userAddress;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.util.SelectCityActivity;
import com.dorvofen.app.hapu.activity.util.SelectDisActivity;
import com.dorvofen.app.hapu.activity.util.SelectProvinceActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.SwitchButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑收货地址
 */
public class UserAddressEditActivity extends BaseActivity {
    /**
     * UserAddressListActivity compares returned result codes against this value to decide whether
     * to reload its list.
     */
    public static final int RESULT_CODE_EDIT_OK = 123445;
    Map<String, String> data;
    EditText txtUserName;
    EditText txtPhone;
    EditText txtAddress;
    TextView txtArea;
    SwitchButton switchButton;

    /**
     * Region ids, names and the joined label. The ids are pre-filled from the intent, but the
     * names are set only by picker results.
     */
    String province, provinceName;
    String city, cityName;
    String dis, disName;
    String addAll;
    String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_address_add);
        setTextView(R.id.txtTitle, "编辑收货地址");
        // Optional label from the caller. When present, it replaces the generic wording in the
        // title and in the address caption.
        tip = getIntent().getStringExtra("tip");
        if (ToolUtil.stringNotNull(tip)) {
            setTextView(R.id.txtTitle, "编辑" + tip + "地址");
            setTextView(R.id.txtTemp3, tip + "地址");
        }
        data = getIntentData();
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtArea = (TextView) findViewById(R.id.txtArea);
        switchButton = (SwitchButton) findViewById(R.id.switchButton);
        // Each of the four watchers calls checkForm on every change, including changes made
        // programmatically by setText.
        txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The area text changes when a district is picked, so this watcher re-checks the form once
        // the region is complete.
        txtArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkForm();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // initData's setText calls fire the watchers before province, city and dis are assigned,
        // so checkForm leaves the button disabled. For example, txtUserName is set while province
        // is still null, so checkForm returns false.
        initData();
        // This line forces the button back on after initData, so a fully pre-filled address can be
        // submitted at once.
        findViewById(R.id.btnSubmit).setEnabled(true);
    }

    private void initData() {
        txtUserName.setText(data.get("name"));
        txtPhone.setText(data.get("mobile"));
        txtArea.setText(data.get("addAll"));
        txtAddress.setText(data.get("addressInfo"));
        province = data.get("provinceId");
        city = data.get("cityId");
        addAll = data.get("addAll");
        dis = data.get("areaId");
        // A state of "1" marks the default address. Any other value, including a missing one,
        // leaves the switch unchecked.
        if (data.get("state") != null && data.get("state").equals("1")) {
            switchButton.setChecked(true);
        }
    }

    /**
     * Disables the button first and re-enables it only if every check passes, so any early return
     * leaves it disabled. The watchers ignore the boolean it returns. The phone format is not
     * checked here, only in submit.
     */
    private boolean checkForm() {
        findViewById(R.id.btnSubmit).setEnabled(false);
        if (ToolUtil.stringIsNull(txtUserName.getText().toString())) return false;
        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) return false;
        if (ToolUtil.stringIsNull(province) || ToolUtil.stringIsNull(city) || ToolUtil.stringIsNull(dis))
            return false;
        if (ToolUtil.stringIsNull(txtAddress.getText().toString())) return false;
        findViewById(R.id.btnSubmit).setEnabled(true);
        return true;
    }

    /**
     * Validates in order, shows a toast for the first failure and stops there.
     */
    public void submit(View v) {
        if (ToolUtil.stringIsNull(txtUserName.getText().toString())) {
            showToast("请输入联系人姓名");
            return;
        }

        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
            showToast("请输入手机号码");
            return;
        }

        if (!ToolUtil.checkMobileNumber(txtPhone.getText().toString())) {
            showToast("手机号码格式错误");
            return;
        }

        // Choosing a new province clears dis, so submit is blocked until a district is picked
        // again.
        if (ToolUtil.stringIsNull(province) || ToolUtil.stringIsNull(city) || ToolUtil.stringIsNull(dis)) {
            showToast("请选择收货地址");
            return;
        }

        if (ToolUtil.stringIsNull(txtAddress.getText().toString())) {
            showToast("请输入详细地址");
            return;
        }
        // final because the success callback passes this same map back to the caller.
        final Map<String, String> map = new HashMap<>();
        // The ids are copied unchanged from the incoming map. userId is taken from the "userNo"
        // key.
        map.put("userAddressId", data.get("userAddressId"));
        map.put("userId", data.get("userNo"));
        map.put("name", txtUserName.getText().toString());
        map.put("mobile", txtPhone.getText().toString());
        map.put("addressInfo", txtAddress.getText().toString());
        map.put("areaId", dis);
        map.put("cityId", city);
        map.put("provinceId", province);
        // Switch on sends "1" (default), off sends "2".
        map.put("state", switchButton.isChecked() ? "1" : "2");
        map.put("addAll", addAll);
        // The map is sent as a JSON string, and the listener is given a saving message to show
        // during the request.
        HttpUtil.doPost("userAddress/modAddressInfo.html",
                ToolUtil.mapToJson(map),
                new OnHttpResultListener("正在保存收货地址...") {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            Intent intent = new Intent();
                            putIntent(intent, map);
                            setResult(RESULT_CODE_EDIT_OK, intent);
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Every picker is started with request code 100. onActivityResult tells the pickers apart only
     * by their distinct result codes.
     */
    public void selectProvince(View view) {
        Intent intent = new Intent(this, SelectProvinceActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SelectProvinceActivity.RESULT_CODE_SELECT_OK) {
            province = data.getStringExtra("province");
            provinceName = data.getStringExtra("provinceName");
            // Clearing the district and label stops a stale district from being submitted under a
            // newly chosen province.
            dis = null;
            addAll = null;
            city = data.getStringExtra("city");
            cityName = data.getStringExtra("cityName");
            // The province picker may already supply a city. If it does not, the city picker opens
            // next; otherwise the district picker opens directly.
            if (ToolUtil.stringIsNull(city)) {
                Intent intent = new Intent(this, SelectCityActivity.class);
                intent.putExtra("regionsId", province);
                startActivityForResult(intent, 100);
            } else {
                Intent intent = new Intent(this, SelectDisActivity.class);
                intent.putExtra("regionsId", city);
                startActivityForResult(intent, 100);
            }
        } else if (resultCode == SelectCityActivity.RESULT_CODE_SELECT_OK) {
            city = data.getStringExtra("city");
            cityName = data.getStringExtra("cityName");
            Intent intent = new Intent(this, SelectDisActivity.class);
            intent.putExtra("regionsId", city);
            startActivityForResult(intent, 100);
        } else if (resultCode == SelectDisActivity.RESULT_CODE_SELECT_OK) {
            dis = data.getStringExtra("dis");
            disName = data.getStringExtra("disName");
            // The label is the plain concatenation of the three names, for example "A" + "B" + "C"
            // gives "ABC". setTextView then updates txtArea, which triggers checkForm.
            addAll = provinceName + cityName + disName;
            setTextView(R.id.txtArea, addAll);
        }
    }


}
