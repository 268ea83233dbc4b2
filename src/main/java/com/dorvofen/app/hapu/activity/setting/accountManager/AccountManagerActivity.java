/*
 * Lets the signed-in user manage their account: it shows the masked phone number and any linked
 * WeChat, QQ, Weibo and ID-card names, and binds or unbinds each social account. The cached user
 * object is read once in onCreate. After every successful server call it is changed in place and
 * saved through updateCurrentUserInfo, so the screen and the store stay in step. WeChat binding
 * goes through the WeChat SDK and returns its code by a broadcast that onCreate registers and
 * onDestroy unregisters. QQ and Weibo go through JShare's authorize and getUserInfo calls, both
 * answered by mAuthListener, and all three paths end in loadUserInfo.
 */
package com.dorvofen.app.hapu.activity.setting.accountManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.android.utils.Logger;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.setting.renzheng.IDCardRenZhengActivity;
import com.dorvofen.app.hapu.activity.setting.renzheng.IDCardRenZhengPre1Activity;
import com.dorvofen.app.hapu.activity.setting.renzheng.IDCardRenZhengPre2Activity;
import com.dorvofen.app.hapu.activity.user.updatePhone.UpdatePhonePreActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户管理中心
 */
public class AccountManagerActivity extends BaseActivity {

    /**
     * Log tag passed to Logger.dd in mAuthListener.
     */
    String TAG = "AccountManagerActivity";
    /**
     * Cached current user, shared by every handler below; bind and unbind callbacks mutate it and
     * then persist it with updateCurrentUserInfo.
     */
    com.dorvofen.app.hapu.model.UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_account_manager2);

        // Read once here; only the ID-card flow reloads it later, and all other handlers edit this
        // same instance.
        user = getCurrentUserInfo();

        try{
            String phone = user.getMobile();
            // Keeps the first three characters and everything from index 7 on, so "13812345678"
            // shows as "138****5678". A null or shorter number throws, and the empty catch leaves
            // the field at its layout default.
            setTextView(R.id.txtPhone, phone.substring(0, 3)+"****"+phone.substring(7, phone.length()));
        }catch (Exception e){

        }

        // Each linked account shows its nickname only when its open id is present; otherwise the
        // layout text stays.
        if (ToolUtil.stringNotNull(user.getWxOpenId())){
            setTextView(R.id.txtWechatNo, user.getWxNickName());
        }

        if (ToolUtil.stringNotNull(user.getQqOpenId())){
            setTextView(R.id.txtQQName, user.getQqNickName());
        }

        if (ToolUtil.stringNotNull(user.getWeiboOpenId())){
            setTextView(R.id.txtSinaName, user.getWeiboNickName());
        }

        //广播
        final IntentFilter myIntentFilter = new IntentFilter();
        // Delivers the WeChat authorization code started by bindWechat; the receiver must be
        // registered before that request returns.
        myIntentFilter.addAction("wxapi_get_code");
        registerReceiver(receiver, myIntentFilter);

        if (ToolUtil.stringNotNull(user.getIdCardName())){
            setTextView(R.id.txtIDCard, user.getIdCardName());
        }
    }

    /**
     * Starts the three-screen ID-card chain unless a verified name already exists, in which case
     * the tap does nothing.
     */
    public void toIDCardAuth(View v){
        if (ToolUtil.stringNotNull(user.getIdCardName()))
            return;

        // 认证分三步，每一步以约定的结果码返回后再进入下一步
        startActivityForResult(new Intent(AccountManagerActivity.this, IDCardRenZhengPre1Activity.class), new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Any result code other than the agreed "next" code ends the chain silently, with
                // no message shown.
                if (resultCode == IDCardRenZhengPre1Activity.RESULT_CODE_NEXT) {
                    Intent intent = new Intent(AccountManagerActivity.this, IDCardRenZhengPre2Activity.class);
                    startActivityForResult(intent, new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == IDCardRenZhengPre2Activity.RESULT_CODE_NEXT) {
                                Intent intent = new Intent(AccountManagerActivity.this, IDCardRenZhengActivity.class);
                                startActivityForResult(intent, new OnActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        // Only a successful final step reloads the stored user,
                                        // which picks up the verified name for display.
                                        if (resultCode == IDCardRenZhengActivity.RESULT_CODE_RENZHENG_OK) {
                                            user = getCurrentUserInfo();
                                            setTextView(R.id.txtIDCard, user.getIdCardName());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    public void toDestoryUser(View v){

        // The chosen reason text, not its index, is passed on as the "reason" extra.
        showBottomMenu("注销原因", new String[]{"安全/隐私顾虑", "这是多余的账号", "停用账号", "不友善/恶意辱骂"}, new OnMenuSelectListener() {
            @Override
            public void onSelect(int index, String data) {
                Intent intent = new Intent(AccountManagerActivity.this, AccountDestoryActivity.class);
                intent.putExtra("reason",data);

                // Started with request code 100; no result listener is attached here.
                startActivityForResult(intent, 100);
            }
        });

    }

    public void toUpdatePhone(View v){
        Intent intent = new Intent(this, UpdatePhonePreActivity.class);
        startActivity(intent);
    }

    //绑定微信
    public void bindWechat(View v){
        // A stored open id means the tap unbinds after confirmation; otherwise it starts WeChat
        // authorization.
        if (ToolUtil.stringNotNull(user.getWxOpenId())){//解绑
            showDialog("确定要解绑当前微信账号："+user.getWxNickName(), new onDialogClick() {
                @Override
                public void onClick() {
                    HashMap<String, String> paramsMap = new HashMap<>();

                    // The unbind request sends an empty parameter map.
                    HttpUtil.doPost("user/unbindWxOpenId.html", paramsMap, new OnHttpResultListener(){
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()){
                                showToast("解绑成功");

                                //刷新本地用户信息
                                user.setWxOpenId("");
                                user.setWxNickName("");
                                // Local fields are cleared only after the server confirms, so a
                                // failed call leaves the binding shown.
                                updateCurrentUserInfo(user);

                                setTextView(R.id.txtWechatNo, "");
                            }else{
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
            return;
        }

        // 通过WXAPIFactory工厂获取IWXApI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    //广播
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Turns the WeChat code from the broadcast into a bind request; the nickname argument is
        // empty because the WeChat branch of loadUserInfo ignores it.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wxapi_get_code")) {
                String code = intent.getStringExtra("code");
                loadUserInfo(Wechat.Name, code, "");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    /**
     * Sends the bind request for the given platform and, on success, updates and saves the
     * matching local fields. For WeChat, openIdOrCode is an authorization code and the server
     * returns the open id and nickname. For QQ and Weibo it is already the open id, sent with the
     * nickname. Any other platform name does nothing.
     */
    private void loadUserInfo(final String platform, final String openIdOrCode, final String openNickName){
        if (platform.equals(Wechat.Name)){

            HashMap<String, String> paramsMap = new HashMap<>();
            // The server exchanges this code for the account, so wxOpenId and nickname must be
            // read from its reply.
            paramsMap.put("wxCode", openIdOrCode);

            HttpUtil.doPost("user/bindWxOpenId.html", paramsMap, new OnHttpResultListener("正在绑定微信..."){
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()){
                        // Both values come from the reply's map; the cast assumes they are
                        // strings.
                        String openIdTmp = (String) result.getMapList().get("wxOpenId");
                        String nicknameTmp = (String) result.getMapList().get("nickname");

                        //刷新本地用户信息
                        user.setWxOpenId(openIdTmp);
                        user.setWxNickName(nicknameTmp);
                        updateCurrentUserInfo(user);

                        setTextView(R.id.txtWechatNo, user.getWxNickName());
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }else if (platform.equals(QQ.Name) || platform.equals(SinaWeibo.Name)){

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("openId", openIdOrCode);
            paramsMap.put("bindNickName", openNickName);
            // QQ binds with type "3" and Weibo with "4"; the same codes are used by the unbind
            // calls in bindQQ and bindSina.
            paramsMap.put("bindType", platform.equals(QQ.Name)?"3":"4");
            paramsMap.put("userNo", user.getUserId());
            paramsMap.put("mobile", user.getMobile());

            // Unlike the WeChat call, this body is sent as a JSON string built from the map.
            HttpUtil.doPost("login/bindUser.html", ToolUtil.mapToJson(paramsMap), new OnHttpResultListener("正在绑定..."){
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()){

                        if (platform.equals(QQ.Name)){
                            //刷新本地用户信息
                            user.setQqOpenId(openIdOrCode);
                            user.setQqNickName(openNickName);

                            setTextView(R.id.txtQQName, user.getQqNickName());
                        }else if (platform.equals(SinaWeibo.Name)){
                            //刷新本地用户信息
                            user.setWeiboOpenId(openIdOrCode);
                            user.setWeiboNickName(openNickName);

                            setTextView(R.id.txtSinaName, user.getWeiboNickName());
                        }
                        // Runs for both QQ and Weibo after their own fields were set above.
                        updateCurrentUserInfo(user);
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    public void bindSina(View v){
        // Same toggle as bindWechat: unbind after confirmation if linked, otherwise authorize
        // through JShare.
        if (ToolUtil.stringNotNull(user.getWeiboOpenId())){//解绑
            showDialog("确定要解绑当前微博账号："+user.getWeiboNickName(), new onDialogClick() {
                @Override
                public void onClick() {

                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("bindType", "4");

                    // Only bindType identifies which link to remove.
                    HttpUtil.doPost("login/unbindUser.html", ToolUtil.mapToJson(paramsMap), new OnHttpResultListener(){
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()){
                                showToast("解绑成功");

                                //刷新本地用户信息
                                user.setWeiboOpenId("");
                                user.setWeiboNickName("");
                                updateCurrentUserInfo(user);

                                setTextView(R.id.txtSinaName, "");
                            }else{
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        }else{
            // The outcome arrives in mAuthListener, which first receives a token and then requests
            // the user's profile.
            JShareInterface.authorize(SinaWeibo.Name, mAuthListener);
        }

    }

    /**
     * QQ counterpart of bindSina, using bind type "3".
     */
    public void bindQQ(View v){
        if (ToolUtil.stringNotNull(user.getQqOpenId())){//解绑
            showDialog("确定要解绑当前QQ账号："+user.getQqNickName(), new onDialogClick() {
                @Override
                public void onClick() {
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("bindType", "3");

                    HttpUtil.doPost("login/unbindUser.html", ToolUtil.mapToJson(paramsMap), new OnHttpResultListener(){
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()){
                                showToast("解绑成功");

                                //刷新本地用户信息
                                user.setQqOpenId("");
                                user.setQqNickName("");
                                updateCurrentUserInfo(user);

                                setTextView(R.id.txtQQName, "");
                            }else{
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        }else{
            JShareInterface.authorize(QQ.Name, mAuthListener);
        }
    }

    /**
     * Shared by QQ and Weibo authorization. Each callback posts its work to the UI thread because
     * it shows toasts and updates views. A successful flow calls onComplete twice: once with
     * action 1 and a token, then with action 8 and the profile that feeds loadUserInfo.
     */
    private AuthListener mAuthListener = new AuthListener() {

        @Override
        public void onComplete(final Platform platform, final int action, final BaseResponseInfo data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.dd(TAG, "onComplete:" + platform + ",action:" + action + ",data:" + data);
                    // 1: 授权, 8: 获取用户信息
                    if (action == 1) {
                        // If action 1 brings any other data type, it falls through, fails the
                        // action 8 check and nothing happens.
                        if (data instanceof AccessTokenInfo) { //授权信息返回
                            AccessTokenInfo accessTokenInfo = (AccessTokenInfo) data;
                            JVerificationInterface.dismissLoginAuthActivity();//关闭授权页
                            String token = accessTokenInfo.getToken();//授权token
                            long ExpiresIn = accessTokenInfo.getExpiresIn();//token有效期
                            String refeshToken = accessTokenInfo.getRefeshToken();
                            String openid = accessTokenInfo.getOpenid();
                            // Reuses this same listener, so the profile reply comes back into
                            // onComplete with action 8.
                            JShareInterface.getUserInfo(platform.getName(), mAuthListener);
                            return;
                        }
                    }
                    if (action == 8) {
                        UserInfo userInfo = (UserInfo) data;
                        String msg = "姓名：" + userInfo.getName() + "\n";
                        msg += "性别：" + userInfo.getGender() + "\n";
                        msg += "openId:" + userInfo.getOpenid() + "\n";
                        msg += "头像：" + userInfo.getImageUrl();
                        String originData = userInfo.getOriginData();
                        // The platform's open id and display name become the binding sent to the
                        // server.
                        loadUserInfo(platform.getName(), userInfo.getOpenid(), userInfo.getName());
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform, final int action, final int errorCode, final Throwable error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no exception and error code 5, the toast reads "授权失败---5".
                    String message = "授权失败" + (error != null ? error.getMessage() : "") +
                            "---" + errorCode;
                    if (error != null) error.printStackTrace();
                    showToast(message);
                    // The authorization page is closed only for failures of the authorize step,
                    // not of the profile request.
                    if (action == 1) {
                        JVerificationInterface.dismissLoginAuthActivity();//关闭授权页
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, final int action) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling authorization and cancelling any later step show different
                    // toasts.
                    String message = action == 1 ? "取消授权" : "已取消";
                    showToast(message);
                }
            });
        }
    };
}
