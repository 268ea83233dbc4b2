/*
 * Form for adding an address: contact name, mobile, a province, city and district picked through
 * chained picker screens, a detail line, and a switch sent as the state flag. Every change to the
 * four text fields runs checkForm, which enables the submit button only when all fields and all
 * three region ids are set. submit repeats those checks with messages and adds a mobile format
 * check. It then posts the form as JSON and, on success, finishes with RESULT_CODE_ADD_OK and the
 * submitted values in the result intent. The optional "tip" extra only changes the title and one
 * label.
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

public class UserAddressAddActivity extends BaseActivity {
    public static final int RESULT_CODE_ADD_OK = 123444;


    EditText txtUserName;
    EditText txtPhone;
    EditText txtAddress;
    TextView txtArea;
    SwitchButton switchButton;

    /**
     * Region ids as returned by the pickers; the matching *Name fields hold their display names,
     * which submit joins into "addAll".
     */
    String province;
    String city;
    String dis;
    String provinceName;
    String cityName;
    String disName;


    /**
     * When present, a tip "X" makes the title "新增X地址"; without it the layout's text stays.
     */
    String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_address_add);
        tip = getIntent().getStringExtra("tip");
        if (ToolUtil.stringNotNull(tip)) {
            setTextView(R.id.txtTitle, "新增" + tip + "地址");
            setTextView(R.id.txtTemp3, tip + "地址");
        }


        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        txtArea = (TextView) findViewById(R.id.txtArea);
        switchButton = (SwitchButton) findViewById(R.id.switchButton);


        // All four watchers react in onTextChanged, so the button state follows each change of
        // these fields.
        txtUserName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                checkForm();
            }
        });


        txtPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                checkForm();
            }
        });


        txtAddress.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                checkForm();
            }
        });

        txtArea.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                checkForm();
            }
        });

    }

    /**
     * Disables the button first and returns at the first missing value, so any empty field leaves
     * it disabled; only a complete form reaches the line that enables it. The watchers ignore the
     * returned flag.
     */
    private boolean checkForm() {
        findViewById(R.id.btnSubmit).setEnabled(false);
        if (ToolUtil.stringIsNull(txtUserName.getText().toString())) {
            return false;
        }
        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
            return false;
        }
        if (ToolUtil.stringIsNull(province) || ToolUtil.stringIsNull(city) || ToolUtil.stringIsNull(dis)) {
            return false;
        }
        if (ToolUtil.stringIsNull(txtAddress.getText().toString())) {
            return false;
        }
        findViewById(R.id.btnSubmit).setEnabled(true);
        return true;
    }

    public void submit(View view) {
        if (ToolUtil.stringIsNull(txtUserName.getText().toString())) {
            showToast("请输入联系人姓名");
            return;
        }

        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
            showToast("请输入手机号码");
            return;
        }

        // The format check exists only here; checkForm enables the button for any non-empty phone.
        if (!ToolUtil.checkMobileNumber(txtPhone.getText().toString())) {
            showToast("手机号码格式错误");
            return;
        }

        if (ToolUtil.stringIsNull(province) || ToolUtil.stringIsNull(city) || ToolUtil.stringIsNull(dis)) {
            showToast("请选择收货地址");
            return;
        }

        if (ToolUtil.stringIsNull(txtAddress.getText().toString())) {
            showToast("请输入详细地址");
            return;
        }
        final Map<String, String> map = new HashMap<String, String>();
        map.put("name", txtUserName.getText().toString());
        map.put("mobile", txtPhone.getText().toString());
        map.put("addressInfo", txtAddress.getText().toString());
        map.put("areaId", dis);
        map.put("cityId", city);
        map.put("provinceId", province);
        // Switch on sends "1", off sends "2".
        map.put("state", switchButton.isChecked() ? "1" : "2");
        // Display names joined with no separator, e.g. province, city and district names run
        // together as one string.
        map.put("addAll", provinceName + cityName + disName);


        // Unlike the phone screens, this request sends the map converted by ToolUtil.mapToJson
        // rather than the map itself.
        HttpUtil.doPost("userAddress/addAddressInfo.html", ToolUtil.mapToJson(map), new OnHttpResultListener("正在保存收货地址...") {

            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    Intent in = new Intent();
                    // The same values that were posted go back to the caller through putIntent
                    // with the result.
                    putIntent(in, map);
                    setResult(RESULT_CODE_ADD_OK, in);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }


    public void selectProvince(View view) {
        startActivityForResult(new Intent(this, SelectProvinceActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result codes of the province, city and district pickers
        if (resultCode == SelectProvinceActivity.RESULT_CODE_SELECT_OK) {
            // A new province invalidates the district, so dis and the area text are cleared before
            // the next pick; the city id also comes from this result.
            province = data.getStringExtra("province");
            provinceName = data.getStringExtra("provinceName");
            dis = null;
            disName = null;
            setTextView(R.id.txtArea, "");

            city = data.getStringExtra("city");
            cityName = data.getStringExtra("cityName");


            // If the province picker returned no city, the city picker opens next for that
            // province; otherwise it goes straight to the district picker for the returned city.
            // Either way the chain ends with SelectDisActivity.
            if (ToolUtil.stringIsNull(city)) {
                Intent in = new Intent(this, SelectCityActivity.class);
                in.putExtra("regionsId", province);
                startActivityForResult(in, 100);

            } else {
                Intent in = new Intent(this, SelectDisActivity.class);
                in.putExtra("regionsId", city);
                startActivityForResult(in, 100);
            }
        } else if (resultCode == SelectCityActivity.RESULT_CODE_SELECT_OK) {
            // Picking a city always leads on to choosing a district in it.
            city = data.getStringExtra("city");
            cityName = data.getStringExtra("cityName");

            Intent in = new Intent(this, SelectDisActivity.class);
            in.putExtra("regionsId", city);
            startActivityForResult(in, 100);

        } else if (resultCode == SelectDisActivity.RESULT_CODE_SELECT_OK) {
            // Only this last step sets dis, so checkForm can pass only after a district has been
            // chosen.
            dis = data.getStringExtra("dis");
            disName = data.getStringExtra("disName");
            setTextView(R.id.txtArea, provinceName + cityName + disName);
        }

    }

}
