/*
 * Runs the first login screen. On start it goes straight on if a stored user token exists, and
 * otherwise offers several ways to log in: carrier one-tap login through JVerification, a WeChat
 * auth request, QQ or SinaWeibo authorization through JShare, or the separate LoginActivity. Each
 * successful path stores the user under SysConstant.DATA_KEY_USER_INFO, clears
 * SysConstant.userInfo, and ends in preToMain. preToMain chooses between AvatarActivity (no
 * token), a bindUser call for a pending third-party identity, and MainActivity. The currentOpenId,
 * currentNickName and currentBindType fields carry that pending identity across a LoginActivity
 * round trip on request code 100, and onActivityResult re-enters preToMain.
 */
package com.dorvofen.app.hapu.activity.index;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.MainActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.util.WebViewActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class FirstLoginActivity extends BaseActivity {
    /**
     * Log tag used by the auth listener's Logger.dd and Log.e calls.
     */
    String TAG = "FirstLoginActivity";
    SimpleDraweeView imgBackground;
    /**
     * Filled from the device line number in setTel, from the server's "mobile" value in
     * getPhoneNum, or from LoginActivity's "phone" result extra; preToMain forwards it to
     * AvatarActivity.
     */
    String phone = "";
    String nickName = "";
    String avatarPath = "";
    /**
     * App user model, re-read through getCurrentUserInfo at every preToMain; onCreate sets it to
     * null when "disOtherLogin" is "true".
     */
    com.dorvofen.app.hapu.model.UserInfo userInfo;
    /**
     * Agreement checkbox state toggled by setCheck; login, loginByWx, loginByQQ and loginBySina
     * show a toast and return while it is false.
     */
    boolean isCheck = false;
    TextView txtContent;
    /**
     * Pending third-party identity set by loadUserInfo when the server reports no linked user
     * (USER_ERROR_003) or a user without a mobile; preToMain binds it and clears all three fields
     * only after a successful bind.
     */
    String currentOpenId = "";
    String currentNickName = "";
    String currentBindType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);
        // txtTemp only becomes visible in demo mode, but the WeChat receiver and the auth listener
        // append to it either way.
        if (SysConstant.isDemo) {
            findViewById(R.id.txtTemp).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtTemp).setVisibility(View.GONE);
        }
        StatusBarCompat.translucentStatusBar(this, true);
        // FLAG_TRANSLUCENT_NAVIGATION exists from API 19, hence the version guard.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        imgBackground = (SimpleDraweeView) findViewById(R.id.imgBackground);
        ToolUtil.loadWebPDrawable(imgBackground, R.drawable.login_background);
        userInfo = getCurrentUserInfo();
        // Registration happens before the early return below, so onDestroy's unregisterReceiver
        // always finds a registered receiver; unregistering one that was never registered throws
        // IllegalArgumentException.
        IntentFilter filter = new IntentFilter("wxapi_get_code");
        // From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out of the receiver.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Only the exact stored string "true" discards the stored user, which forces the login
        // choices even with a valid token; null or any other value keeps the auto-skip.
        String disOtherLogin = DataUtil.getString(this, "disOtherLogin");
        if (disOtherLogin != null) {
            if (disOtherLogin.equals("true")) {
                userInfo = null;
            }
        }
        // At this point no pending identity exists (currentOpenId is still ""), so preToMain sees
        // the token and goes straight to MainActivity and finishes.
        if (userInfo != null && ToolUtil.stringNotNull(userInfo.getToken())) {
            preToMain();
            return;
        }
        // The request is made only when all three permissions are denied; if any one is granted,
        // setTel runs at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            String[] perms = new String[]{
                    Manifest.permission.READ_SMS,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.READ_PHONE_STATE
            };
            // Request code 0; onRequestPermissionsResult does not check the code.
            ActivityCompat.requestPermissions(this, perms, 0);
        } else {
            setTel();
        }
    }

    /**
     * Flips isCheck and swaps the clicked ImageView's drawable to match, so v must be an
     * ImageView.
     */
    public void setCheck(View v) {
        ImageView img = (ImageView) v;
        isCheck = !isCheck;
        if (isCheck) {
            img.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_full_01));
        } else {
            img.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray_border));
        }
    }

    /**
     * Opens WebViewActivity with the "title" and "url" extras for the agreement page.
     */
    public void toYongHuXieYi(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://portal.example/#/userAgreement");
        startActivity(intent);
    }

    /**
     * Same as toYongHuXieYi, with the title and URL of the privacy page.
     */
    public void toYinSiTiaoKuan(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "隐私条款");
        intent.putExtra("url", "http://portal.example/#/privacyPolicy");
        startActivity(intent);
    }

    /**
     * Puts the device line number into phone and shows it in txtPhone. It returns early, leaving
     * phone untouched, when all three permissions are denied. Any exception is printed and
     * swallowed, so a failure leaves the field as it was.
     */
    private void setTel() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
            ) {

                return;
            }
            phone = tm.getLine1Number();
            setTextView(R.id.txtPhone, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked; in the order requested in onCreate that is READ_SMS, so
        // the other two results do not decide whether setTel runs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setTel();
        }
    }
    /**
     * Starts carrier one-tap login. The custom UI must be set before loginAuth, and
     * setAutoFinish(true) closes the auth page when it returns a result. The timeout is 15 * 1000
     * = 15000 ms.
     */
    public void login(View view) {
        if(!isCheck) {
            showToast("请先阅读并同意用户协议和隐私条款 ");
            return;
        }
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);
        settings.setTimeout(15 * 1000);
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
            }
        });
        JVerificationInterface.setCustomUIWithConfig(getCustUI());
        JVerificationInterface.loginAuth(this, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                // Only code 6000 counts as success, and content is then the token passed to
                // getPhoneNum; for any other code content is shown as the toast text. hideWait
                // runs in both branches.
                if (code == 6000) {
                    Log.d("TTTT", "code=" + code + " ,operator=" + operator);
                    getPhoneNum(content);
                } else {
                    Log.d("TTTT", "code=" + code + ", message=" + content);
                    showToast(content);
                }
                hideWait();
            }
        });
        // The wait dialog is shown after loginAuth has been called and is dismissed by the
        // VerifyListener callback.
        showWaitTranslate("正在跳转到认证界面...");
    }

    /**
     * Exchanges a one-tap token for the user. On success the result message string itself is
     * stored as the user-info JSON, the mobile is taken from the map list, and preToMain
     * continues; on failure the message is shown as a toast.
     */
    public void getPhoneNum(String token) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        HttpUtil.doPost("user/getUserByJgToken.html", map, new OnHttpResultListener("正在一键登录...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    phone = (String) result.getMapList().get("mobile");
                    DataUtil.putString(FirstLoginActivity.this, SysConstant.DATA_KEY_USER_INFO, result.getMessage());
                    // Cleared right after storing, which every login path here does before
                    // re-reading through getCurrentUserInfo.
                    SysConstant.userInfo = null;
                    preToMain();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
    /**
     * Result comes back through onActivityResult under request code 100, shared with every other
     * launch here.
     */
    public void otherLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Decides the next step from the stored user and the pending identity. Example: QQ login with
     * no mobile sets currentBindType to QQ.Name, then LoginActivity returns SEND_OK. Here the
     * token exists and the stored qqOpenId differs, so bindUser is posted with bindType "3". On
     * success the ids are saved, the pending fields are cleared and the method runs again, which
     * now opens MainActivity.
     */
    private void preToMain() {
        userInfo = getCurrentUserInfo();
        // userInfo is used without a null check, so getCurrentUserInfo must return an object here.
        if (ToolUtil.stringIsNull(userInfo.getToken())) {
            // No token yet: AvatarActivity gets the phone and the pending identity and replies
            // under request code 100.
            Intent intent = new Intent(this, AvatarActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("wxOpenId", currentOpenId);
            intent.putExtra("wxNickName", currentNickName);
            intent.putExtra("bindType", currentBindType);
            startActivityForResult(intent, 100);
        } else {
            // With no pending identity, or a currentBindType matching none of the three platforms,
            // control falls through to MainActivity.
            if(ToolUtil.stringNotNull(currentOpenId)) {
                    if(currentBindType.equals(Wechat.Name)) {
                        // Skips the bind when the stored WeChat openId already equals the pending
                        // one.
                        if (ToolUtil.stringIsNull(userInfo.getWxOpenId()) || !userInfo.getWxOpenId().equals(currentOpenId)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("openId", currentOpenId);
                            map.put("bindNickName", currentNickName);
                            // Bind type codes here are "1" for Wechat, "3" for QQ and "4" for
                            // SinaWeibo, the same "3" and "4" that loadUserInfo sends to
                            // checkHasBind.
                            map.put("bindType", "1");
                            map.put("userNo", userInfo.getUserId());
                            map.put("mobile", userInfo.getMobile());
                            // Unlike getPhoneNum, the body is the map serialized with
                            // ToolUtil.mapToJson rather than the Map itself.
                            HttpUtil.doPost("login/bindUser.html", ToolUtil.mapToJson(map), new OnHttpResultListener("正在绑定...") {
                                @Override
                                public void onResult(ActionResult result) {
                                    if (result.isSuccess()) {
                                        userInfo.setWxOpenId(currentOpenId);
                                        userInfo.setWxNickName(currentNickName);
                                        updateCurrentUserInfo(userInfo);
                                        // Cleared before re-entering preToMain so the next pass
                                        // finds no pending identity and opens MainActivity.
                                        currentOpenId = "";
                                        currentNickName = "";
                                        currentBindType = "";
                                        preToMain();
                                    } else {
                                        // On bind failure the pending fields stay set and the
                                        // screen stays open, so a later preToMain call tries the
                                        // bind again.
                                        showToast(result.getMessage());
                                    }
                                }
                            });
                            // Returning here stops MainActivity from opening while the bind
                            // request is in flight; the callback re-enters preToMain.
                            return;
                        }
                    }else if(currentBindType.equals(QQ.Name)){
                        // Same flow as the Wechat branch, checked against the stored QQ openId.
                        if (ToolUtil.stringIsNull(userInfo.getQqOpenId()) || !userInfo.getQqOpenId().equals(currentOpenId)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("openId", currentOpenId);
                            map.put("bindNickName", currentNickName);
                            map.put("bindType", "3");
                            map.put("userNo", userInfo.getUserId());
                            map.put("mobile", userInfo.getMobile());
                            HttpUtil.doPost("login/bindUser.html", ToolUtil.mapToJson(map), new OnHttpResultListener("正在绑定...") {
                                @Override
                                public void onResult(ActionResult result) {
                                    if (result.isSuccess()) {
                                        userInfo.setQqOpenId(currentOpenId);
                                        userInfo.setQqNickName(currentNickName);
                                        updateCurrentUserInfo(userInfo);
                                        currentOpenId = "";
                                        currentNickName = "";
                                        currentBindType = "";
                                        preToMain();
                                    } else {
                                        showToast(result.getMessage());
                                    }
                                }
                            });
                            return;
                        }
                    }else if(currentBindType.equals(SinaWeibo.Name)){
                        // Same flow, checked against the stored SinaWeibo openId with bindType
                        // "4".
                        if (ToolUtil.stringIsNull(userInfo.getWeiboOpenId()) || !userInfo.getWeiboOpenId().equals(currentOpenId)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("openId", currentOpenId);
                            map.put("bindNickName", currentNickName);
                            map.put("bindType", "4");
                            map.put("userNo", userInfo.getUserId());
                            map.put("mobile", userInfo.getMobile());
                            HttpUtil.doPost("login/bindUser.html", ToolUtil.mapToJson(map), new OnHttpResultListener("正在绑定...") {
                                @Override
                                public void onResult(ActionResult result) {
                                    if (result.isSuccess()) {
                                        userInfo.setWeiboOpenId(currentOpenId);
                                        userInfo.setWeiboNickName(currentNickName);
                                        updateCurrentUserInfo(userInfo);
                                        currentOpenId = "";
                                        currentNickName = "";
                                        currentBindType = "";
                                        preToMain();
                                    } else {
                                        showToast(result.getMessage());
                                    }
                                }
                            });
                            return;
                        }
                    }
            }
            // Reached with a token and either no pending identity or one already bound.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends a WeChat SendAuth request with scope snsapi_userinfo after registering the app id. The
     * reply is handled by the receiver below, which listens for the "wxapi_get_code" action
     * carrying a "code" extra.
     */
    public void loginByWx(View view) {
        if(!isCheck) {
            showToast("请先阅读并同意用户协议和隐私条款 ");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Passes the received code to loadUserInfo as the openId argument with an empty nickname; for
     * Wechat that argument is posted as "wxCode".
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wxapi_get_code")) {
                String code = intent.getStringExtra("code");
                setTextView(R.id.txtTemp, code);
                loadUserInfo(Wechat.Name,code,"");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made unconditionally in onCreate.
        unregisterReceiver(receiver);
    }

    public void loginByQQ(View view) {
        if(!isCheck) {
            showToast("请先阅读并同意用户协议和隐私条款 ");
            return;
        }
        // QQ and SinaWeibo share mAuthListener, so platform.getName() in its callbacks tells them
        // apart.
        JShareInterface.authorize(QQ.Name, mAuthListener);
    }

    public void loginBySina(View view) {
        if(!isCheck) {
            showToast("请先阅读并同意用户协议和隐私条款 ");
            return;
        }
        JShareInterface.authorize(SinaWeibo.Name, mAuthListener);
    }
    /**
     * The callbacks hop to the UI thread with runOnUiThread because they touch views and toasts. A
     * successful authorize gives an AccessTokenInfo, which triggers getUserInfo on the same
     * listener. The second callback then delivers the profile, whose openid and name go to
     * loadUserInfo.
     */
    private AuthListener mAuthListener = new AuthListener() {
        @Override
        public void onComplete(final Platform platform, final int action, final BaseResponseInfo data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.dd(TAG, "onComplete:" + platform + ",action:" + action + ",data:" + data);
                    // 1: authorization, 8: user info
                    if (action == 1 && data instanceof AccessTokenInfo) {
                        //授权信息
                        AccessTokenInfo accessTokenInfo = (AccessTokenInfo) data;
                        // Closes the one-tap auth page in case it is still showing.
                        JVerificationInterface.dismissLoginAuthActivity();
                        long expiration = accessTokenInfo.getExpiresIn();//token有效时间
                        String openid = accessTokenInfo.getOpenid();//openid
                        String originData = data.getOriginData();//origin
                        TextView txtInfo = (TextView) findViewById(R.id.txtTemp);
                        txtInfo.setText(txtInfo.getText().toString()+"\r\n"+data.toString());
                        Logger.dd(TAG, "openid:" + openid + ",expiration:" + expiration);
                        Logger.dd(TAG, "originData:" + originData);
                        Log.e(TAG, "onResult: loginSuccess");
                        JShareInterface.getUserInfo(platform.getName(), mAuthListener);
                    }else if (action == 8) {
                        // This UserInfo is the share library's model, which is why the app's own
                        // UserInfo is always written with its full package name in this class.
                        UserInfo userInfo = (UserInfo) data;
                        String result = "姓名：" + userInfo.getName() + "\n";
                        result += "性别：" + userInfo.getGender() + "\n";
                        result += "openId:" + userInfo.getOpenid() + "\n";
                        result += "头像：" + userInfo.getImageUrl();
                        result += "OriginData:" + userInfo.getOriginData();
                        TextView txtInfo = (TextView) findViewById(R.id.txtTemp);
                        txtInfo.setText(txtInfo.getText().toString()+"\r\n"+result);
                        // The JShare platform name becomes bindType, matched against QQ.Name and
                        // SinaWeibo.Name in loadUserInfo.
                        loadUserInfo(platform.getName(),userInfo.getOpenid(),userInfo.getName());
                    }
                }
            });
        }

        @Override
        public void onError(final Platform platform, final int action, final int errorCode, final Throwable error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.dd(TAG, "onError:" + platform + ",action:" + action + ",error:" + error);
                    if (error != null) {
                        error.printStackTrace();
                    }
                    // Example: a null error with errorCode 2 gives the failure prefix, an empty
                    // message, then "---2".
                    String desc = "授权失败" + (error != null ? error.getMessage() : "") + "---" + errorCode;
                    showToast(desc);
                    if (action == 1) {
                        //授权信息
                        JVerificationInterface.dismissLoginAuthActivity();
                        Log.e(TAG, "onResult: loginError:" + errorCode);
                    }
                }
            });
        }
        @Override
        public void onCancel(final Platform platform, final int action) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.dd(TAG, "onCancel:" + platform + ",action:" + action);
                    String desc = "已取消";
                    // An action-1 cancel shows a different message from a cancel of any other
                    // action.
                    if (action == 1) {
                        desc = "取消授权";
                    }
                    showToast(desc);
                }
            });
        }
    };

    /**
     * Looks up the server account for a third-party login. Wechat posts the auth code to
     * checkWxRegist, while QQ and SinaWeibo post openId and bindType "3" or "4" to checkHasBind. A
     * found user with a mobile goes on to preToMain. A found user without a mobile, or
     * USER_ERROR_003, opens LoginActivity. Any other bindType posts nothing.
     */
    private void loadUserInfo(String bindType,String openId,String openNickName) {
        if(bindType.equals(Wechat.Name)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("wxCode", openId);
            HttpUtil.doPost("user/checkWxRegist.html", map, new OnHttpResultListener("正在验证微信信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        // USER_ERROR_003 is handled the same way whether or not the result is
                        // marked successful: the server's wxOpenId and wxNickName become the
                        // pending identity, then LoginActivity opens.
                        if (result.getCode() != null && result.getCode().equals("USER_ERROR_003")) {
                            currentOpenId = (String) result.getMapList().get("wxOpenId");
                            currentNickName = (String) result.getMapList().get("wxNickName");
                            currentBindType = bindType;
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 100);
                        } else {
                            // Builds the app model from the response map and stores its JSON form,
                            // then clears the cache as the other login paths do.
                            com.dorvofen.app.hapu.model.UserInfo userInfo = new com.dorvofen.app.hapu.model.UserInfo(result.getMapList());
                            DataUtil.putString(getContext(), SysConstant.DATA_KEY_USER_INFO, ToolUtil.mapToJson(userInfo.toMap()));
                            SysConstant.userInfo = null;
                            // Without a mobile, LoginActivity must supply one before preToMain.
                            if (ToolUtil.stringIsNull(userInfo.getMobile())) {
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivityForResult(intent, 100);
                            } else {
                                preToMain();
                            }
                        }
                    } else {
                        if (result.getCode() != null && result.getCode().equals("USER_ERROR_003")) {
                            currentOpenId = (String) result.getMapList().get("wxOpenId");
                            currentNickName = (String) result.getMapList().get("wxNickName");
                            currentBindType = bindType;
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 100);
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                }
            });
        }else if(bindType.equals(QQ.Name)||bindType.equals(SinaWeibo.Name)){
            Map<String, String> map = new HashMap<String, String>();
            map.put("openId", openId);
            // QQ maps to "3", and anything else reaching this branch (SinaWeibo) maps to "4".
            map.put("bindType", bindType.equals(QQ.Name)?"3":"4");
            HttpUtil.doPost("login/checkHasBind.html", ToolUtil.mapToJson(map), new OnHttpResultListener("正在验证信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        com.dorvofen.app.hapu.model.UserInfo userInfo = new com.dorvofen.app.hapu.model.UserInfo(result.getMapList());
                        DataUtil.putString(getContext(), SysConstant.DATA_KEY_USER_INFO, ToolUtil.mapToJson(userInfo.toMap()));
                        SysConstant.userInfo = null;
                        if (ToolUtil.stringIsNull(userInfo.getMobile())) {
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 100);
                            // Setting the pending fields after startActivityForResult still works,
                            // because the activity result is delivered later on this same UI
                            // thread.
                            currentOpenId = openId;
                            currentNickName = openNickName;
                            currentBindType = bindType;
                        } else {
                            preToMain();
                        }
                    } else {
                        if (result.getCode() != null && result.getCode().equals("USER_ERROR_003")) {
                            // Here the pending identity comes from the response's "openId" and
                            // "nickName", not from the SDK values passed in.
                            currentOpenId = (String) result.getMapList().get("openId");
                            currentNickName = (String) result.getMapList().get("nickName");
                            currentBindType = bindType;
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivityForResult(intent, 100);
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These result codes are shared with LoginActivity and AvatarActivity through request code
        // 100. Only RESULT_CODE_SEND_OK carries a "phone" extra, and data must be non-null for it.
        // The RESULT_CODE_NONE codes do nothing and leave this screen open. Any unlisted code,
        // including a back press, closes this screen.
        if (resultCode == LoginActivity.RESULT_CODE_SEND_OK) {
            // data is dereferenced, so LoginActivity must return an Intent with this code.
            phone = data.getStringExtra("phone");
            preToMain();
        } else if (resultCode == LoginCheckCodeActivity.RESULT_CODE_CHECK_OK) {
            preToMain();
        } else if (resultCode == AvatarActivity.RESULT_CODE_SET_OK) {
            preToMain();
        } else if (resultCode == BirthdayActivity.RESULT_CODE_SET_OK) {
            // BirthdayActivity and SelectSocialActivity results open MainActivity directly,
            // without preToMain's token and bind checks.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (resultCode == SelectSocialActivity.RESULT_CODE_SET_OK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (resultCode == LoginActivity.RESULT_CODE_NONE) {

        } else if (resultCode == LoginCheckCodeActivity.RESULT_CODE_NONE) {

        } else if (resultCode == BirthdayActivity.RESULT_CODE_NONE) {

        } else {
            finish();
        }
    }

    /**
     * Builds the one-tap auth page configuration. It sets the logo, number field and login button
     * offsets, the button size, colours and text, and a hidden privacy checkbox with centred
     * privacy text. It also adds a TextView placed 360 dp from the top and centred horizontally,
     * with an empty click callback, so tapping it does nothing.
     */
    private JVerifyUIConfig getCustUI() {
        JVerifyUIConfig.Builder configBuilder = new JVerifyUIConfig.Builder();
        //这里以java设置的方式为布局设置内容
        configBuilder.setSloganTextColor(0xffd0d0d9);
        configBuilder.setLogoOffsetY(103 );
        configBuilder.setNumFieldOffsetY(190);
        configBuilder.setPrivacyState(true);
        configBuilder.setLogoImgPath("jverification_demo_ic_icon");
        configBuilder.setNavTransparent(true);
        configBuilder.setNavReturnImgPath("jverification_demo_btn_back");
        configBuilder.setCheckedImgPath(null);
        configBuilder.setNumberColor(0xff222328);
        configBuilder.setLogBtnImgPath("selector_btn_normal");
        configBuilder.setLogBtnTextColor(0xffffffff);
        configBuilder.setLogBtnText("一键登录");
        configBuilder.setLogBtnOffsetY(255);
        configBuilder.setLogBtnWidth(300);
        configBuilder.setLogBtnHeight(45);
        configBuilder.setAppPrivacyColor(0xffbbbcc5, 0xff8998ff);
        configBuilder.setPrivacyText("登录即同意《", "", "","》并授权极光认证Demo获取本机号码");
        configBuilder.setPrivacyCheckboxHidden(true);
        configBuilder.setPrivacyTextCenterGravity(true);
        configBuilder.setPrivacyTextSize(12);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins take pixels, so the 360 dp top margin is converted with dp2Pix.
        layoutParam.setMargins(0, dp2Pix(this, 360), 0, 0);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        TextView customTextView = new TextView(this);
        customTextView.setText("手机号码登录");
        customTextView.setLayoutParams(layoutParam);
        configBuilder.addCustomView(customTextView, false, new JVerifyUIClickCallback() {

            @Override
            public void onClicked(Context context, View view) {
            }
        });
        return configBuilder.build();
    }

    /**
     * Converts dp to px, rounding half up. Example: 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
     * If reading the display metrics throws, the dp value is returned truncated and unscaled.
     */
    private int dp2Pix(Context context, float dpValue) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Inverse of dp2Pix with the same rounding. Example: 1080 px at density 3.0 gives 360 + 0.5,
     * which truncates to 360 dp.
     */
    private int px2dip(Context context, int pxValue) {
        float density = context.getResources().
                getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
