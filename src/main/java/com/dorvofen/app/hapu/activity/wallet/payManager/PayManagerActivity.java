/*
 * Acts as the hub for the balance payment password. It asks the server whether a password exists,
 * then sends the user either to first-time setup or to a change that requires proving identity
 * first. The field accountBalanceSecret holds the state: "-1" until the query succeeds, then the
 * server's value, then a fixed non-empty string after a successful set. toPayPwdManager branches
 * on that field. An empty value leads straight to startSetPwd(false). A non-empty value needs
 * either an old-password check, or a phone check followed by a code check, before
 * startSetPwd(true). Each launched screen's result is handled by the listener passed to
 * BaseActivity's startActivityForResult, so the steps nest inside one another.
 */
package com.dorvofen.app.hapu.activity.wallet.payManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.cash.CashNoManagerActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

public class PayManagerActivity extends BaseActivity {


    UserInfo userInfo;
    /**
     * "-1" means the query has not succeeded; it stays "-1" if the query fails, and
     * toPayPwdManager then refuses to continue.
     */
    String accountBalanceSecret = "-1"; //是否设置了新密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_manager);

        userInfo = getCurrentUserInfo();

        // On success this replaces "-1" with the server value and sets the hint to "去修改" when a
        // password exists or "未设置" when it does not.
        HttpUtil.doPost("AccountBalanceDetail/queryAccountBalance.html", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // If the key is missing this becomes null. Null passes the "-1" guard in
                    // toPayPwdManager and is then judged by stringNotNull.
                    accountBalanceSecret = (String) result.getMapList().get("accountBalanceSecret");
                    if (ToolUtil.stringNotNull(accountBalanceSecret)) {
                        ((TextView) findViewById(R.id.txtPayPwdTip)).setHint("去修改");
                    } else {
                        ((TextView) findViewById(R.id.txtPayPwdTip)).setHint("未设置");
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void toPayPwdManager(View view) {
        // Blocks every path until the query has answered, so the user cannot reach setup without
        // knowing whether a password already exists.
        if (accountBalanceSecret != null && accountBalanceSecret.equals("-1")) {
            showToast("未验证密码设置，接口异常");
            return;
        }
        if (ToolUtil.stringNotNull(accountBalanceSecret)) {
            //修改;需要验证原来的密码或者手机号，通过后可以设置
            showDialog("您是否还记得原支付密码？", "记得", "不记得", new onDialogClick() {
                @Override
                public void onClick() {
                    //记得，验证原来密码
                    PayManagerActivity.this.startActivityForResult(new Intent(getContext(), PayPwdSetCheckOldActivity.class), new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Only a confirmed old password leads to update mode; cancelling the
                            // check screen does nothing.
                            if (resultCode == PayPwdSetCheckOldActivity.RESULT_CODE_CHECK_OK) {
                                //密码正确
                                startSetPwd(true);
                            }
                        }
                    });
                }
            }, new onDialogClick() {
                @Override
                public void onClick() {
                    //不记得，验证手机
                    PayManagerActivity.this.startActivityForResult(new Intent(getContext(), PayPwdSetPhoneActivity.class), new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // The code screen is launched only after the phone step reports
                            // RESULT_CODE_SEND_OK, so both checks must pass before
                            // startSetPwd(true).
                            if (resultCode == PayPwdSetPhoneActivity.RESULT_CODE_SEND_OK) {
                                //验证手机成功
                                PayManagerActivity.this.startActivityForResult(new Intent(getContext(), PayPwdSetCheckCodeActivity.class), new OnActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        if (resultCode == PayPwdSetCheckCodeActivity.RESULT_CODE_CHECK_OK) {
                                            //验证码正确
                                            startSetPwd(true);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            //没有密码，直接设置
            startSetPwd(false);
        }
    }

    /**
     * Starts the set flow with the "isUpdate" extra and waits for
     * PayPwdSet1Activity.RESULT_CODE_SET_OK; any other result leaves the field and hint unchanged.
     */
    private void startSetPwd(boolean isUpdate) {
        Intent intent = new Intent(this, PayPwdSet1Activity.class);
        intent.putExtra("isUpdate", isUpdate);
        startActivityForResult(intent, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == PayPwdSet1Activity.RESULT_CODE_SET_OK) {
                    //密码已经设置成功
                    accountBalanceSecret = "1111111111111111111111";
                    if (ToolUtil.stringNotNull(accountBalanceSecret)) {
                        ((TextView) findViewById(R.id.txtPayPwdTip)).setHint("去修改");
                    } else {
                        ((TextView) findViewById(R.id.txtPayPwdTip)).setHint("未设置");
                    }
                }
            }
        });
    }


    public void toCashNoManager(View view) {
        startActivity(new Intent(this, CashNoManagerActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
