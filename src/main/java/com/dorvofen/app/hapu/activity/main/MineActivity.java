/*
 * Shows the current user's profile, taken once from getCurrentUserInfo in onCreate, and offers
 * links to related screens. onActivityResult reacts to result codes alone: logout and app-reset
 * results go to IndexActivity and finish this screen, and RESULT_CODE_UPDATE_OK rebinds the
 * profile views.
 */
package com.dorvofen.app.hapu.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.IndexActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.myqq.MyQQListActivity;
import com.dorvofen.app.hapu.activity.setting.ColorModalActivity;
import com.dorvofen.app.hapu.activity.setting.SettingActivity;
import com.dorvofen.app.hapu.activity.user.EditContentActivity;
import com.dorvofen.app.hapu.activity.user.UserInfoEditActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.user.electric.UserElectricActivity;
import com.dorvofen.app.hapu.model.UserInfo;

public class MineActivity extends BaseActivity {
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_mine);

        // Kept in a field; initView and toUserPage both read this one snapshot.
        userInfo = getCurrentUserInfo();

        initView();
    }

    /**
     * Sex "1" shows the man icon and "2" the women icon; any other value leaves the image as it
     * is.
     */
    private void initView() {
        setTextView(R.id.txtNickName, userInfo.getNickName());
        setTextView(R.id.txtContent, userInfo.getPersonalProfile());
        // The displayed ID is a fixed prefix followed by the user ID.
        setTextView(R.id.tv_id, "Hapu号：" + userInfo.getUserId());

        ImageView imgSex = findViewById(R.id.imgSex);
        setTextView(R.id.txtSex, userInfo.getSexName());
        setTextView(R.id.txtLocation, userInfo.getCityName());
        if (userInfo.getSex().equals("1")) {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
        } else if (userInfo.getSex().equals("2")) {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
        }
    }

    public void toMyQQ(View view) {
        Intent intent = new Intent(this, MyQQListActivity.class);
        startActivity(intent);
    }

    public void toUserPage(View view) {
        UserPageActivity.start(this, userInfo.getUserId());
    }

    public void toElectric(View view) {
        Intent intent = new Intent(this, UserElectricActivity.class);
        startActivity(intent);
    }

    public void toEditContent(View view) {
        Intent intent = new Intent(this, EditContentActivity.class);
        // Request codes 10 and 100 are not checked in onActivityResult; only the result code
        // decides what happens.
        startActivityForResult(intent, 10);
    }

    public void toUserInfo(View view) {
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        startActivityForResult(intent, 100);
    }

    public void toSetting(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logout and app reset are handled the same way: the index screen is started and this one
        // finishes.
        if (resultCode == SettingActivity.RESULT_CODE_LOGIN_OUT) {
            //跳转首页并结束当前页面
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        } else if (resultCode == ColorModalActivity.RESULT_CODE_RESET_APP) {
            //跳转首页并结束当前页面
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        }
        // initView rebinds from the userInfo field captured in onCreate and does not call
        // getCurrentUserInfo again.
        if (resultCode == EditContentActivity.RESULT_CODE_UPDATE_OK) {
            initView();
        }
    }
}
