package server;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The wallet endpoints: the caller's balance (the sum of the wallet history) and whether a pay
 * password is set, and setting it (six digits).
 */
class WalletApi {

    static void register(HapuServer server) {
        final Store store = server.store;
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
        server.route("AccountBalanceDetail/setAccountBalanceSecret.html", new HapuServer.Api() {
            @Override
            public HapuServer.Result handle(HapuServer.Call call) {
                if (call.user == null) {
                    return HapuServer.Result.fail("USER_ERROR_001", "请先登录");
                }
                if (!call.get("accountBalanceSecret").matches("\\d{6}")) {
                    return HapuServer.Result.fail("支付密码为6位数字");
                }
                synchronized (store) {
                    if (store.paySecrets.containsKey(call.user.get("userNo"))) {
                        return HapuServer.Result.fail("支付密码已设置");
                    }
                    store.paySecrets.put(call.user.get("userNo"), call.get("accountBalanceSecret"));
                }
                return HapuServer.Result.ok("设置成功");
            }
        });
    }
}
