/*
 * Withdrawal screen. The user picks a payout type, enters an amount on a keypad popup, and
 * confirms with the pay password in InputPayPwdActivity; the amount is then posted to the server.
 * The keypad listener's onSubmit is the only path to the password screen: the keypad confirm
 * reaches it directly, and the submit button reaches it after first checking the account binding.
 * selectModelType, user and txtMoney are shared between these callbacks, and onResume loads user
 * before setPayType reads it. The account balance is fetched once in onCreate and also feeds the
 * withdraw-all button.
 */
package com.dorvofen.app.hapu.activity.wallet.cash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.InputPayPwdActivity;
import com.dorvofen.app.hapu.activity.wallet.view.WalletPriceInputView;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提现
 */

public class CashActivity extends BaseActivity {

    TextView txtMoney;// 提现金额
    TextView btnSubmit;// 提现按钮
    List<WalletCashTypeDialog.ModelType> payTypeList = new ArrayList<>();// 所有提现类型
    WalletCashTypeDialog.ModelType selectModelType;// 当前选中的提现类型
    WalletCashTypeDialog dialog;// 选择提现方式
    /**
     * Keypad popup, built once in onCreate with keypad as its listener; showPriceInput opens it.
     */
    WalletPriceInputView inputView;
    /**
     * Keypad callbacks. onInput mirrors each typed value into txtMoney, and onSubmit starts the
     * password step; submit also calls onSubmit directly.
     */
    WalletPriceInputView.OnInputListener keypad;
    /**
     * Logged-in user, read again in onResume. Its WeChat open id and nickname drive the tips, the
     * binding checks and the withdrawal request.
     */
    UserInfo user;
    /**
     * Formats to two fixed decimals, for example 12.5 is shown as 12.50.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: index 0 is the WeChat type, which onResume selects by default.
        payTypeList.add(new WalletCashTypeDialog.ModelType("wxpay", R.drawable.weixin_pay, "微信", ""));
        payTypeList.add(new WalletCashTypeDialog.ModelType("alipay", R.drawable.zhifubao_pay, "支付宝", ""));
        setContentView(R.layout.wallet_cash);
        user = getCurrentUserInfo();
        txtMoney = (TextView) findViewById(R.id.txtMoney);
        // The watcher uses btnSubmit, which is looked up a few lines below. It only runs on later
        // text changes, and by then the field is set.
        txtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty amount greys out and disables the submit button. Any non-empty text
                // enables it, even if it is not a number, so number checks are left to submit.
                if (ToolUtil.stringIsNull(txtMoney.getText().toString())) {
                    btnSubmit.setClickable(false);
                    btnSubmit.setEnabled(false);
                    btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
                } else {
                    btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
                    btnSubmit.setClickable(true);
                    btnSubmit.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        keypad = new WalletPriceInputView.OnInputListener() {
            @Override
            public void onInput(String value) {
                // Setting the text fires the watcher above, so the button state follows each
                // keypad change.
                txtMoney.setText(value);
            }

            @Override
            public boolean onSubmit() {
                try {
                    if (ToolUtil.stringIsNull(txtMoney.getText().toString())) {
                        showToast("请输入提现金额");
                        return false;
                    }

                    // The amount is parsed before leaving the screen, so non-numeric text fails
                    // here and lands in the catch below. For example, 12 parses to 12.0, while abc
                    // throws.
                    final double money = Double.parseDouble(txtMoney.getText().toString());

                    List<Map<String, String>> list = new ArrayList<>();
                    // The fee rows are fixed strings, not computed from the amount. They are
                    // passed along as JSON under extList.
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"服务费", "0.1"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"费率", "0.10%(最低0.10)"}));

                    Intent intent = new Intent(CashActivity.this, InputPayPwdActivity.class);
                    intent.putExtra("extList", ToolUtil.listToJson(list));
                    // The password screen gets the raw text, while the request later sends the
                    // parsed double, so text 12 is sent as amount 12.0.
                    intent.putExtra("money", txtMoney.getText().toString());
                    intent.putExtra("title", "提现金额");
                    startActivityForResult(intent, new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // 支付密码输入完成
                            if (resultCode == InputPayPwdActivity.RESULT_CODE_INPUT_OK) {
                                // Any other result code, such as backing out of the password
                                // screen, does nothing. The payout type is read when the password
                                // comes back, not when the keypad was confirmed.
                                if(selectModelType.getKey().equals("alipay")){
                                    // 支付宝提现
                                    String pay_pwd = data.getStringExtra("data");
                                    // The pay password comes back in the data extra. The request
                                    // carries it together with the amount and the user's WeChat
                                    // open id and nickname.
                                    Map<String, String> p = new HashMap<>();
                                    p.put("pwd", pay_pwd);
                                    p.put("amount", money + "");
                                    p.put("desc", "余额提现");
                                    p.put("openId", user.getWxOpenId());
                                    p.put("userName", user.getWxNickName());
                                    HttpUtil.doPost("pay/wxpayEnterprisePayment.html", p, new OnHttpResultListener() {
                                        @Override
                                        public void onResult(ActionResult r) {
                                            // On success the screen closes. On failure it shows
                                            // the server message and stays open, so the user can
                                            // try again.
                                            if (r.isSuccess()) {
                                                showToast("提现成功");
                                                finish();
                                            } else {
                                                showToast(r.getMessage());
                                            }
                                        }
                                    });
                                }else if(selectModelType.getKey().equals("wxpay")){
                                    // 微信提现
                                    String pay_pwd = data.getStringExtra("data");
                                    // Same parameters and path as the branch above.
                                    Map<String, String> p = new HashMap<>();
                                    p.put("pwd", pay_pwd);
                                    p.put("amount", money + "");
                                    p.put("desc", "余额提现");
                                    p.put("openId", user.getWxOpenId());
                                    p.put("userName", user.getWxNickName());
                                    HttpUtil.doPost("pay/wxpayEnterprisePayment.html", p, new OnHttpResultListener() {
                                        @Override
                                        public void onResult(ActionResult r) {
                                            if (r.isSuccess()) {
                                                showToast("提现成功");
                                                finish();
                                            } else {
                                                showToast(r.getMessage());
                                            }
                                        }
                                    });
                                }else{
                                    // Reached only for a key other than alipay or wxpay; the two
                                    // built-in types never land here.
                                    showToast("暂不支持此提现方式");
                                }
                            }
                        }
                    });
                    return true;
                } catch (Exception e) {
                    showToast("未知异常");
                    return false;
                }
            }
        };
        inputView = new WalletPriceInputView(this, keypad);

        // Opens the keypad 300 ms after creation rather than immediately. The no-argument Handler
        // binds to the current thread's looper, which here is the main thread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showPriceInput(null);
            }
        }.sendEmptyMessageDelayed(0, 300);


        // Balance request with no parameters. The withdraw-all button is wired only when this
        // request succeeds.
        HttpUtil.doPost("AccountBalanceDetail/queryAccountBalance.html", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    Double ye = 0d;
                    // A missing, non-string or non-numeric accountBalance leaves ye at 0, which is
                    // shown as 0.00.
                    try { ye = Double.parseDouble((String) result.getMapList().get("accountBalance"));} catch (Exception e) { }
                    setTextView(R.id.txtBalance,df.format(ye));
                    findViewById(R.id.btnCashAll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the formatted balance text, for example 12.50, into the
                            // amount field; this also enables the submit button through the
                            // watcher.
                            txtMoney.setText(getTextView(R.id.txtBalance).getText().toString());
                        }
                    });
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is reloaded first because setPayType reads it. Every resume then resets the
        // selection to the WeChat entry, replacing any type picked earlier in the dialog.
        user = getCurrentUserInfo();
        setPayType(payTypeList.get(0));// 默认设置微信提现
    }

    // 选择提现方式
    public void changeBank(View view) {
        // A new dialog is built on each tap and kept in the field so that the select callback can
        // dismiss it before applying the choice.
        dialog = new WalletCashTypeDialog(this, payTypeList, new WalletCashTypeDialog.OnSelectListener() {
            @Override
            public void onSelect(WalletCashTypeDialog.ModelType modelType) {
                dialog.dismiss();
                setPayType(modelType);
            }
        });
        dialog.show();
    }

    // 选择了某个提现方式后会回调此方法
    private void setPayType(WalletCashTypeDialog.ModelType modelType) {
        // Stored before the views update; later submits and password callbacks branch on this
        // field.
        this.selectModelType = modelType;

        ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgIcon.setImageDrawable(getResources().getDrawable(modelType.getDrawableIcon()));
        setTextView(R.id.txtPayTypeName, modelType.getTitle());

        if (modelType.getKey().equals("wxpay")) {
            // Both types base their tip on the WeChat open id and show the WeChat nickname. An
            // empty open id shows the not-bound text instead.
            if (ToolUtil.stringNotNull(user.getWxOpenId())) {
                setTextView(R.id.txtPayTypeTip, "将提现到微信账号：" + user.getWxNickName());
            } else {
                setTextView(R.id.txtPayTypeTip, "暂未绑定微信账号");
            }
        } else if (modelType.getKey().equals("alipay")) {
            if (ToolUtil.stringNotNull(user.getWxOpenId())) {
                setTextView(R.id.txtPayTypeTip, "将提现到支付宝账号：" + user.getWxNickName());
            } else {
                setTextView(R.id.txtPayTypeTip, "暂未绑定支付宝账号");
            }
        }
    }

    // 显示输入view
    public void showPriceInput(View view) {
        // The view argument is unused, which lets the delayed handler call this with null.
        inputView.show();
        setBackgroundAlpha2(1.0f);
    }

    /**
     * Button path that validates binding and amount before asking for the pay password, which it
     * takes as the keypad's 确定 does.
     */
    public void submit(View view) {
        try {

            if (selectModelType == null) {
                showToast("请选择提现方式");
                return;
            }

            if (selectModelType.getKey().equals("wxpay")) {
                // An unbound account stops the withdrawal here. The tip dialog's confirm opens
                // CashNoManagerActivity, and the withdrawal does not continue.
                if (!ToolUtil.stringNotNull(user.getWxOpenId())) {
                    showDialogTip("提示", "您暂未绑定微信账号", new onDialogClick() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(CashActivity.this,CashNoManagerActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }
            } else if (selectModelType.getKey().equals("alipay")) {
                if (!ToolUtil.stringNotNull(user.getWxOpenId())) {
                    showDialogTip("提示", "您暂未绑定支付宝账号", new onDialogClick() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(CashActivity.this,CashNoManagerActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }
            }

            if (ToolUtil.stringIsNull(txtMoney.getText().toString())) {
                showToast("请输入提现金额");
                return;
            }

            // Parsed only to validate the amount. The value is dropped, and a bad number jumps to
            // the catch.
            Double.parseDouble(txtMoney.getText().toString());

            // onSubmit repeats the empty and parse checks and then starts the password screen; its
            // boolean result is ignored here.
            keypad.onSubmit();


        } catch (Exception e) {
            e.printStackTrace();
            showToast("未知异常");
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
