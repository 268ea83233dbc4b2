/*
 * Persists two on/off settings as the strings "1" or "0" through DataUtil, under
 * DATA_KEY_AUTO_PLAY_WIFI and DATA_KEY_DOWN_LOAD_WIFI. onCreate reads each stored value to set its
 * switch, then attaches listeners that write the new state on every change.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.SwitchButton;

public class CommonSettingActivity extends BaseActivity {

    /**
     * Other code should read these settings through these constants. The stored values are "1" for
     * on and "0" for off.
     */
    public static final String DATA_KEY_AUTO_PLAY_WIFI = "data.key.auto.play.wifi";

    public static final String DATA_KEY_DOWN_LOAD_WIFI = "data.key.down.load";

    SwitchButton switchButton1, switchButton2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_common_setting);

        switchButton1 = (SwitchButton) findViewById(R.id.switchButton1);
        switchButton2 = (SwitchButton) findViewById(R.id.switchButton2);

        // A missing value counts as off. Only an exact "1" turns a switch on, so null, "0" or any
        // other string leaves it unchecked.
        String _switchButton1 = DataUtil.getString(this, DATA_KEY_AUTO_PLAY_WIFI);
        String _switchButton2 = DataUtil.getString(this, DATA_KEY_DOWN_LOAD_WIFI);
        if (ToolUtil.stringNotNull(_switchButton1) && _switchButton1.equals("1")) {
            switchButton1.setChecked(true);
        } else {
            switchButton1.setChecked(false);
        }
        if (ToolUtil.stringNotNull(_switchButton2) && _switchButton2.equals("1")) {
            switchButton2.setChecked(true);
        } else {
            switchButton2.setChecked(false);
        }

        // The listeners are attached only after the initial setChecked calls, so restoring the
        // saved state does not fire a write.
        switchButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DataUtil.putString(CommonSettingActivity.this, DATA_KEY_AUTO_PLAY_WIFI, "1");
                } else {
                    DataUtil.putString(CommonSettingActivity.this, DATA_KEY_AUTO_PLAY_WIFI, "0");
                }
            }
        });

        switchButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DataUtil.putString(CommonSettingActivity.this, DATA_KEY_DOWN_LOAD_WIFI, "1");
                } else {
                    DataUtil.putString(CommonSettingActivity.this, DATA_KEY_DOWN_LOAD_WIFI, "0");
                }
            }
        });
    }
}
