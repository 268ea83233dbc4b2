/*
 * Settings hub whose click handlers open the sub-screens. Two flows report back to whichever
 * activity launched it. Confirming logout clears the user in memory and in storage, then finishes
 * with RESULT_CODE_LOGIN_OUT. A reset code returned from ColorModalActivity is passed on
 * unchanged. The version check runs CheckVersionTask behind a wait message and picks a dialog or
 * toast from the result string.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.setting.accountManager.AccountManagerActivity;
import com.dorvofen.app.hapu.activity.setting.childModal.ChildModalSetActivity;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.CheckVersionTask;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.widget.NewVersionDialog;

/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity {
    /**
     * Result code returned to the launching activity after the user confirms logout.
     */
    public static final int RESULT_CODE_LOGIN_OUT = 73222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting2);
    }

    public void toAccountManager(View view) {
        Intent intent = new Intent(this, AccountManagerActivity.class);
        startActivity(intent);
    }

    public void toPrivateSetting(View view) {
        Intent intent = new Intent(this, PrivateSettingActivity.class);
        startActivity(intent);
    }

    public void toMsgSetting(View view) {
        Intent intent = new Intent(this, MsgNoticeSettingActivity.class);
        startActivity(intent);
    }

    public void toCommonSetting(View view) {
        Intent intent = new Intent(this, CommonSettingActivity.class);
        startActivity(intent);
    }

    public void toChildModal(View view) {
        Intent intent = new Intent(this, ChildModalSetActivity.class);
        startActivity(intent);
    }

    public void toColorModal(View view) {
        Intent intent = new Intent(this, ColorModalActivity.class);
        // Started for a result so that its reset code can be passed on in onActivityResult.
        startActivityForResult(intent, 100);
    }

    public void toGuLi(View view) {
        showToast("暂未开通");
    }

    public void toFeedBack(View view) {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    public void toCheckVersion(View view) {
        showWaitTranslate("正在检测版本信息...");
        CheckVersionTask task = new CheckVersionTask(this, new CheckVersionTask.ILoadComplete() {
            @Override
            public void onComplete(String result ,String version , String content ,String downloadUrl) {
                // The wait is hidden first, so it closes whatever the outcome.
                hideWait();
                // "true" means a newer version exists, "no_data" means none, and any other string
                // is shown to the user as it is.
                if(result.equals("true")){
                    // The stored isMustUpdate flag sets the dialog's boolean argument. Only the
                    // string "true" gives true.
                    if(DataUtil.getString(getContext(), "isMustUpdate").equals("true")){
                        NewVersionDialog dialog = new NewVersionDialog(baseActivity ,true ,version ,content ,downloadUrl);
                        dialog.show();
                    }
                    else{
                        NewVersionDialog dialog = new NewVersionDialog(baseActivity ,false ,version ,content ,downloadUrl);
                        dialog.show();
                    }
                }
                else if(result.equals("no_data")){
                    showToast("当前已是最新版本");
                }
                else{
                    showToast(result);
                }
            }
        });
        task.execute();
    }

    public void toAbout(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void loginOut(View view) {
        showDialog("提示", "确定要退出当前账号吗？", new onDialogClick() {
            @Override
            public void onClick() {
                // Both the in-memory user and the stored copy, overwritten with an empty string,
                // are cleared before the screen closes.
                SysConstant.userInfo = null;
                DataUtil.putString(SettingActivity.this, SysConstant.DATA_KEY_USER_INFO, "");
                setResult(RESULT_CODE_LOGIN_OUT);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reset code is passed on. The screen finishes with it so the code reaches
        // whoever opened settings.
        if(resultCode==ColorModalActivity.RESULT_CODE_RESET_APP){
            setResult(resultCode);
            finish();
        }
    }
}
