/*
 * Second step of the flow: it shows its layout and lets the user pick a card type from a bottom
 * menu.
 */
package com.dorvofen.app.hapu.activity.transport.renzheng;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class RenZheng2Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_renzheng_2);
    }

    public void selectCardType(View view) {
        // Two fixed options are offered, and the chosen item's text is written into txtCardType,
        // replacing any earlier choice.
        String[] cardTypes = new String[]{"身份证", "护照"};
        showBottomMenu("请选择证件类型", cardTypes, new OnMenuSelectListener() {
            @Override
            public void onSelect(int position, String itemName) {
                setTextView(R.id.txtCardType, itemName);
            }
        });
    }


    public void submit(View view) {

    }


}
