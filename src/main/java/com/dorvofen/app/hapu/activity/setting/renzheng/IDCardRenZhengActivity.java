/*
 * Verifies the user's real name and ID card number. submit requires both fields to be non-empty,
 * sends them as JSON to user/checkIdCard.html, and on success writes them into the current user
 * info. It then finishes with RESULT_CODE_RENZHENG_OK. On failure the server's message is shown as
 * a toast and the screen stays open.
 */
package com.dorvofen.app.hapu.activity.setting.renzheng;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class IDCardRenZhengActivity extends  BaseActivity {
    /**
     * Custom result code for the calling activity; it is set only after a successful server
     * response.
     */
    public static final int RESULT_CODE_RENZHENG_OK=344444;//认证成功后返回的值

    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.user_renzheng);

        txtRealName=findViewById(R.id.txtRealName);
        txtIDCard =findViewById(R.id.txtIDCard);
    }

    public void submit(View e){
        // The checks run in order, so each tap reports only the first empty field; the name is
        // checked before the ID number.
        if(ToolUtil.stringIsNull(txtRealName.getText().toString())){
            showToast("请输入真实姓名");
            return ;
        }

        if(ToolUtil.stringIsNull(txtIDCard.getText().toString())){
            showToast("请输入证件号码");
            return ;
        }
        // idCardName and idCardNo are the JSON keys the request sends.
        Map<String,String> tmpMap=new HashMap<>();
        tmpMap.put("idCardName",txtRealName.getText().toString());
        tmpMap.put("idCardNo",txtIDCard.getText().toString());
        String jsonData=ToolUtil.mapToJson(tmpMap);
        HttpUtil.doPost("user/checkIdCard.html", jsonData, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    // The two fields are read again inside the callback, so text edited while the
                    // request was pending is what gets stored locally.
                    UserInfo info = getCurrentUserInfo();
                    info.setIdCardNo(txtIDCard.getText().toString());
                    info.setIdCardName(txtRealName.getText().toString());
                    updateCurrentUserInfo(info);

                    setResult(RESULT_CODE_RENZHENG_OK);
                    finish();
                }else{
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    EditText txtRealName;
    EditText txtIDCard;
}
