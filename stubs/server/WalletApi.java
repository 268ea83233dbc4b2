package server;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The wallet endpoints: the caller's balance (the sum of the wallet history) and whether a pay
 * password is set, the history, setting the password (six digits) and changing it after the old one
 * or an SMS code, withdrawing to the bound WeChat account, the real-name check (the number's form
 * only), and binding WeChat (by the code that the WeChat app hands on) and Alipay.
 */
class WalletApi {

    interface Action {
        HapuServer.Result act(HapuServer.Call call, String userNo);
    }

    static void register(HapuServer server) {
        final Store store = server.store;
        // the users who have just proved they may change the password (the old one, or an SMS code)
        final Set<String> verified = new HashSet<String>();
        server.route("AccountBalanceDetail/queryAccountBalance.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                Map<String, String> account = new LinkedHashMap<String, String>();
                account.put("accountBalance", new DecimalFormat("0.00").format(store.balance(call.user.get("userNo"))));
                // whether a password is set, not the password
                account.put("accountBalanceSecret", store.paySecrets.containsKey(call.user.get("userNo")) ? "******" : "");
                return HapuServer.Result.ok(account);
            }
        });
        user(server, store, "AccountBalanceDetail/setAccountBalanceSecret.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (store.paySecrets.containsKey(userNo)) {
                    return HapuServer.Result.fail("支付密码已设置");
                }
                return secret(store, call, userNo);
            }
        });
        user(server, store, "AccountBalanceDetail/modifyAccountBalanceSecret.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (!verified.contains(userNo)) {
                    return HapuServer.Result.fail("请先验证原支付密码或短信验证码");
                }
                HapuServer.Result result = secret(store, call, userNo);
                if (result.success) {
                    verified.remove(userNo);
                }
                return result;
            }
        });
        user(server, store, "AccountBalanceDetail/checkOldSecret.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (!call.get("accountBalanceSecret").equals(store.paySecrets.get(userNo))) {
                    return HapuServer.Result.fail("原支付密码错误");
                }
                verified.add(userNo);
                return HapuServer.Result.ok("验证成功");
            }
        });
        user(server, store, "AccountBalanceDetail/sendVerifyCode.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                String code = String.format("%06d", new Random().nextInt(1000000));
                store.smsCodes.put("wallet" + userNo, code);
                // No SMS goes out here: the code is only printed to standard output, where a real
                // SMS service would deliver it to the phone.
                System.out.println("SMS to " + call.user.get("mobile") + ": " + code);
                return HapuServer.Result.ok("验证码已获取");
            }
        });
        user(server, store, "AccountBalanceDetail/checkVerifyCode.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (!call.get("verifyCode").equals(store.smsCodes.get("wallet" + userNo))) {
                    return HapuServer.Result.fail("验证码错误");
                }
                store.smsCodes.remove("wallet" + userNo);
                verified.add(userNo);
                return HapuServer.Result.ok("验证成功");
            }
        });
        server.route("AccountBalanceDetail/queryDetailList.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (store) {
                    for (Map<String, String> move : store.walletLog) {
                        if (call.user != null && move.get("userNo").equals(call.user.get("userNo"))) {
                            rows.add(move);
                        }
                    }
                }
                return ContentApi.page(call, rows);
            }
        });
        user(server, store, "pay/wxpayEnterprisePayment.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (call.get("openId").length() == 0 || !call.get("openId").equals(call.user.get("wxOpenId"))) {
                    return HapuServer.Result.fail("请先绑定提现账号");
                }
                if (!call.get("pwd").equals(store.paySecrets.get(userNo))) {
                    return HapuServer.Result.fail("支付密码错误");
                }
                double amount;
                try {
                    amount = Double.parseDouble(call.get("amount"));
                } catch (NumberFormatException e) {
                    return HapuServer.Result.fail("请输入正确的金额");
                }
                if (amount <= 0 || amount > store.balance(userNo)) {
                    return HapuServer.Result.fail("提现金额超出可用余额");
                }
                // Only a wallet record is written here. No WeChat enterprise payment is made, so
                // no money leaves for the bound account.
                store.move(userNo, "2", amount, call.get("desc"));
                return HapuServer.Result.ok("提现成功");
            }
        });
        user(server, store, "user/checkIdCard.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (call.get("idCardName").trim().length() == 0 || !call.get("idCardNo").matches("\\d{17}[\\dXx]")) {
                    return HapuServer.Result.fail("身份证号码格式错误");
                }
                call.user.put("idCardName", call.get("idCardName"));
                call.user.put("idCardNo", call.get("idCardNo"));
                return HapuServer.Result.ok("认证成功");
            }
        });
        user(server, store, "user/bindWxOpenId.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (call.get("wxCode").length() == 0) {
                    return HapuServer.Result.fail("微信授权失败");
                }
                // the WeChat account that the code stands for: the caller's own
                call.user.put("wxOpenId", "wx-" + call.get("wxCode"));
                call.user.put("wxNickName", call.user.get("nickName"));
                Map<String, String> account = new LinkedHashMap<String, String>();
                account.put("wxOpenId", call.user.get("wxOpenId"));
                account.put("nickname", call.user.get("wxNickName"));
                return HapuServer.Result.ok(account);
            }
        });
        user(server, store, "user/unbindWxOpenId.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                call.user.remove("wxOpenId");
                call.user.remove("wxNickName");
                return HapuServer.Result.ok("解绑成功");
            }
        });
        user(server, store, "user/bindAlipay.html", new Action() {
            @Override
            public HapuServer.Result act(HapuServer.Call call, String userNo) {
                if (call.get("alipayName").trim().length() == 0 || call.get("alipayNo").trim().length() == 0) {
                    return HapuServer.Result.fail("请填写支付宝账号和姓名");
                }
                call.user.put("alipayName", call.get("alipayName"));
                call.user.put("alipayNo", call.get("alipayNo"));
                return HapuServer.Result.ok("绑定成功");
            }
        });
    }

    /** An endpoint of the logged-in caller's own. */
    private static void user(HapuServer server, final Store store, String path, final Action action) {
        server.route(path, new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                synchronized (store) {
                    return action.act(call, call.user.get("userNo"));
                }
            }
        });
    }

    private static HapuServer.Result secret(Store store, HapuServer.Call call, String userNo) {
        if (!call.get("accountBalanceSecret").matches("\\d{6}")) {
            return HapuServer.Result.fail("支付密码为6位数字");
        }
        store.paySecrets.put(userNo, call.get("accountBalanceSecret"));
        return HapuServer.Result.ok("设置成功");
    }
}
