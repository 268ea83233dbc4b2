/*
 * Shows which withdrawal accounts the current user has bound (a WeChat account and an Alipay
 * number), lets the user bind or unbind them, and links to the bank card list. Binding WeChat
 * takes two steps. bindWechat sends an SDK authorization request, and the authorization code comes
 * back later as a "wxapi_get_code" broadcast that the receiver passes to loadUserInfo, which posts
 * it to the server. The receiver is registered in onCreate and unregistered in onDestroy, so codes
 * are handled only while this screen exists. After each successful bind or unbind, the shared user
 * object is changed and saved through updateCurrentUserInfo.
 */
package com.dorvofen.app.hapu.activity.wallet.cash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.jiguang.share.wechat.Wechat;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.bank.BankListActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class CashNoManagerActivity extends BaseActivity {
    /**
     * Loaded in onCreate; every bind and unbind callback changes this same object and saves it
     * back, so it must be set before any click handler runs.
     */
    UserInfo user;
    /**
     * Catches the authorization result started in bindWechat; the action string must match the
     * IntentFilter built in onCreate.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wxapi_get_code")) {
                String code = intent.getStringExtra("code");
                // Puts the raw code into txtTemp before binding starts.
                setTextView(R.id.txtTemp, code);
                // Wechat.Name is passed so that loadUserInfo takes its WeChat branch; any other
                // platform name makes it do nothing.
                loadUserInfo(Wechat.Name, code);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_cash_no_manager);

        //初始化微信信息
        user = getCurrentUserInfo();
        // The label is set only when an open id exists; otherwise the layout's own text stays.
        if (ToolUtil.stringNotNull(user.getWxOpenId())) {
            setTextView(R.id.txtWechatNo, "已绑定：" + user.getWxNickName());
        }
        if (ToolUtil.stringNotNull(user.getAlipayNo())) {
            setTextView(R.id.txtAlipayNo, "已绑定：" + user.getAlipayNo());
        }

        IntentFilter filter = new IntentFilter("wxapi_get_code");
        registerReceiver(receiver, filter);
    }

    /**
     * Acts as a toggle. When an open id is present it confirms and then unbinds; when none is
     * present it starts WeChat authorization, whose code arrives later through the receiver.
     */
    public void bindWechat(View view) {
        if (ToolUtil.stringNotNull(user.getWxOpenId())) {
            //已绑定
            showDialog("确定要解绑当前微信账号：" + user.getWxNickName(), new onDialogClick() {
                @Override
                public void onClick() {
                    Map<String, String> map = new HashMap<>();
                    // Posts an empty parameter map. On success the open id and nickname become
                    // empty strings, so the next stringNotNull check here treats the account as
                    // unbound.
                    HttpUtil.doPost("user/unbindWxOpenId.html", map, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("解绑成功");
                                user.setWxOpenId("");
                                user.setWxNickName("");
                                updateCurrentUserInfo(user);
                                // Clears the label to an empty string rather than restoring the
                                // layout's original text.
                                setTextView(R.id.txtWechatNo, "");
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        } else {
            //没有绑定
            //获取code
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            // Nothing waits on this call; the result returns only through the "wxapi_get_code"
            // broadcast.
            api.sendReq(req);
        }
    }

    /**
     * The bound number is read from the "alipayNo" extra, shown and saved only when the result
     * code equals RESULT_CODE_BIND_OK; any other result leaves the user unchanged.
     */
    public void toBindAlipay(View view) {
        startActivityForResult(new Intent(this, CashNoAlipayBindActivity.class), new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == CashNoAlipayBindActivity.RESULT_CODE_BIND_OK) {
                    setTextView(R.id.txtAlipayNo, "已绑定：" + data.getStringExtra("alipayNo"));
                    user.setAlipayNo(data.getStringExtra("alipayNo"));
                    updateCurrentUserInfo(user);
                }
            }
        });
    }

    public void toBankList(View view) {
        startActivity(new Intent(this, BankListActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the receiver registration started in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Sends the code as "wxCode". On success, the server's "wxOpenId" and "nickname" entries are
     * stored on the user, saved, and shown. On failure, the server message is shown and the user
     * stays unbound.
     */
    private void loadUserInfo(String platformName, String code) {
        if (platformName.equals(Wechat.Name)) {
            //微信
            Map<String, String> map = new HashMap<>();
            map.put("wxCode", code);
            HttpUtil.doPost("user/bindWxOpenId.html", map, new OnHttpResultListener("正在绑定微信...") {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        // Casts assume the server returns these entries as strings.
                        String wxOpenId = (String) result.getMapList().get("wxOpenId");
                        String nickname = (String) result.getMapList().get("nickname");
                        user.setWxOpenId(wxOpenId);
                        user.setWxNickName(nickname);
                        updateCurrentUserInfo(user);
                        setTextView(R.id.txtWechatNo, "已绑定：" + user.getWxNickName());
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }

    }
}
