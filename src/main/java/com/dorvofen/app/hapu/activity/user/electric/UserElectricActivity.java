/*
 * Shows the current user's power count and puts a YiDuiHuanView list below it in the content
 * container.
 */
package com.dorvofen.app.hapu.activity.user.electric;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.electric.view.YiDuiHuanView;
import com.dorvofen.app.hapu.model.UserInfo;

/**
 * 我的电量：当前电量和已兑换记录
 */
public class UserElectricActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_electric);
        UserInfo userInfo = getCurrentUserInfo();
        // With no logged-in user, the count shows "0".
        setTextView(R.id.txtElectricityQuantity, userInfo == null ? "0" : "" + userInfo.getPower());
        YiDuiHuanView view = new YiDuiHuanView(this);
        ((ViewGroup) findViewById(R.id.content)).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is created without content, so onCreate must be called after it is added for it
        // to build and load.
        view.onCreate();
    }
}
