/*
 * Lets the user choose between two color modes. The choice is stored as "1" or "2" under the
 * "color.modal" key through DataUtil, and the screen then closes with RESULT_CODE_RESET_APP so the
 * caller can react. Either checkbox listener, or the setWhite and setBlack click handlers, runs
 * the same steps: record the type, save it, uncheck the other box, set the result and finish.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

public class ColorModalActivity extends BaseActivity {

    /**
     * This result code is returned for every choice, and callers compare the activity result
     * against it.
     */
    public static final int RESULT_CODE_RESET_APP = 323422;

    /**
     * onCreate never sets either box from the stored value, so both start in the layout's default
     * state.
     */
    CustCheckBox checkbox1, checkbox2;
    String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_color_modal);

        checkbox1 = (CustCheckBox) findViewById(R.id.checkbox1);
        checkbox2 = (CustCheckBox) findViewById(R.id.checkbox2);
        checkbox1.setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
            @Override
            public void onChecked(boolean checked) {
                // Only a check saves. When the other listener unchecks this box it passes false,
                // which does nothing.
                if (checked) {
                    type = "1";
                    DataUtil.putString(ColorModalActivity.this, "color.modal", type);
                    checkbox2.setChecked(false);
                    setResult(RESULT_CODE_RESET_APP);
                    finish();
                }
            }
        });
        checkbox2.setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    type = "2";
                    DataUtil.putString(ColorModalActivity.this, "color.modal", type);
                    checkbox1.setChecked(false);
                    setResult(RESULT_CODE_RESET_APP);
                    finish();
                }
            }
        });
    }


    public void setWhite(View view) {
        // Runs the same steps as the first checkbox and stores "1". setBlack mirrors it and stores
        // "2".
        checkbox1.setChecked(true);
        type = "1";
        DataUtil.putString(ColorModalActivity.this, "color.modal", type);
        checkbox2.setChecked(false);
        setResult(RESULT_CODE_RESET_APP);
        finish();
    }
    public void setBlack(View view) {
        checkbox2.setChecked(true);
        type = "2";
        DataUtil.putString(ColorModalActivity.this, "color.modal", type);
        checkbox1.setChecked(false);
        setResult(RESULT_CODE_RESET_APP);
        finish();
    }
}
