/*
 * Robolectric tests that drive the wallet screens opened from the Mine tab's 钱包 entry, checking
 * each result both on screen and through direct HttpUtil calls to the server. The helpers log
 * users in, make sales or wallet purchases and refresh the stored profile; each test then opens
 * the wallet, walks a chain of activities with Finger taps and OrderJobTest.next, and finishes
 * with server-side checks. Login, the stored user profile and the server's account state are
 * shared across the helpers, so the order of calls matters: a user must be logged in and, for most
 * screens, name-checked through checkedName before the wallet is opened.
 */
package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.ServerStandIn;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.setting.renzheng.IDCardRenZhengActivity;
import com.dorvofen.app.hapu.activity.wallet.InputPayPwdActivity;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountActivity;
import com.dorvofen.app.hapu.activity.wallet.cash.CashActivity;
import com.dorvofen.app.hapu.activity.wallet.cash.CashNoAlipayBindActivity;
import com.dorvofen.app.hapu.activity.wallet.cash.CashNoManagerActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayManagerActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSet1Activity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSet2Activity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSetCheckCodeActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSetCheckOldActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSetPhoneActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSetSuccessActivity;
import com.dorvofen.app.hapu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wallet jobs, from the Mine tab's 钱包.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest extends JobTest {

    /** The wallet as the Mine tab opens it. */
    static WalletAccountActivity wallet() throws Exception {
        // Building the Mine activity through setup() runs its full start-up lifecycle, so its 钱包
        // entry can be found and tapped.
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "钱包"));
        return OrderJobTest.next(mine, WalletAccountActivity.class);
    }

    static String userNo() {
        // The stored profile is a JSON string under DATA_KEY_USER_INFO, which jsonToMap turns into
        // a map; this returns the number of whichever user last stored a profile.
        return ToolUtil.jsonToMap(DataUtil.getString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO)).get("userNo");
    }

    @Test
    public void theWalletAsksForARealNameAndOpensOnceAWellFormedNumberIsChecked() throws Exception {
        // A fresh user with no real-name check, so opening the wallet must ask for one first.
        PublishJobTest.logIn("13955551101", "新钱包");
        final WalletAccountActivity wallet = wallet();
        // The dialog can appear after the wallet starts, so this polls until one exists and shows
        // the 需实名认证 prompt.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && Finger.shows(OrderJobTest.dialog(), "需实名认证");
            }
        });
        Finger.tap(Finger.text(OrderJobTest.dialog(), "认证"));
        IDCardRenZhengActivity check = OrderJobTest.next(wallet, IDCardRenZhengActivity.class);
        // Choosing 认证 closes the wallet, leaving the real-name screen in its place.
        assertTrue(wallet.isFinishing());
        ((EditText) check.findViewById(R.id.txtRealName)).setText("王五");
        ((EditText) check.findViewById(R.id.txtIDCard)).setText("1101011990");
        Finger.tap(Finger.text(check, "确定"));
        // A 10-character number is refused with a format toast; the 18-character number typed next
        // is accepted and the check screen finishes.
        PublishJobTest.waitForToast("身份证号码格式错误");
        ((EditText) check.findViewById(R.id.txtIDCard)).setText("11010119900101123X");
        Finger.tap(Finger.text(check, "确定"));
        OrderJobTest.finished(check);

        // The number of dialogs shown so far is taken before reopening, so the equality below
        // proves the checked user gets no new real-name prompt.
        int dialogs = ShadowDialog.getShownDialogs().size();
        WalletAccountActivity again = wallet();
        ProductJobTest.waitShows(again.findViewById(R.id.txtBalance), "0.00");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The server must hold the exact ID number typed on the screen.
        assertEquals("11010119900101123X", HttpUtil.doPost("user/queryUserByNo.html", ToolUtil.createMap("userNo", userNo())).getMapList().get("idCardNo"));
    }

    /**
     * The user's real name checked through the app's call, and the stored profile refreshed from
     * the server, as the app's profile refresh stores it.
     */
    static void checkedName() {
        // The profile fetched after the check carries the checked name, and it is written back
        // where the app and userNo read it.
        OrderJobTest.call("user/checkIdCard.html", "idCardName", "赵六", "idCardNo", "110101199001011234");
        String profile = HttpUtil.doPost("user/queryUserByNo.html", ToolUtil.createMap("userNo", userNo())).getMessage();
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, profile);
        SysConstant.userInfo = null;
    }

    /** A wallet payment of another seller's product. */
    static void walletPurchase(String sellerMobile, String description, String price, String password) {
        // The buyer's mobile is read from the stored profile first, so the buyer can log back in
        // after the seller's steps.
        String buyerMobile = ToolUtil.jsonToMap(DataUtil.getString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO)).get("mobile");
        PublishJobTest.logIn(sellerMobile, "壶店");
        // The seller publishes the product, so the buyer later pays someone else's product from
        // the wallet.
        String productId = ProductJobTest.product("", description, price, "0", "杭州市");
        PublishJobTest.logIn(buyerMobile, "");
        String orderNo = OrderJobTest.call("Order/orderSubmit.html", "productId", productId, "addressId", OrderJobTest.address("买壶人", buyerMobile)).get("orderNo");
        // The wallet password is set before it is checked against the order, and the same value is
        // then used to pay.
        OrderJobTest.call("AccountBalanceDetail/setAccountBalanceSecret.html", "accountBalanceSecret", password);
        OrderJobTest.call("AccountBalanceDetail/checkPresentSecret.html", "orderNo", orderNo, "accountBalanceSecret", password);
    }

    @Test
    public void theBalanceAndItsHistoryShowASaleAndAWalletPaymentNewestFirst() throws Exception {
        // A sale of 60 followed by a wallet purchase of 25 leaves 60 - 25 = 35.00, the balance
        // awaited below.
        OrderJobTest.sale("钱包卖家", "13955551201", "旧相框", "60");
        walletPurchase("13955551202", "水壶", "25", "112233");
        // Run after the purchase so the stored profile, and the real-name check, belong to the
        // buyer who owns both entries.
        checkedName();

        WalletAccountActivity wallet = wallet();
        ProductJobTest.waitShows(wallet.findViewById(R.id.txtBalance), "35.00");
        final ViewGroup history = wallet.findViewById(R.id.contentAccountList);
        // The history list fills after the balance, so this waits until both entries are present.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getChildCount() == 2;
            }
        });
        // Newest first: entry 0 is the purchase with the balance left after it (35.00), entry 1
        // the earlier 60 sale.
        assertTrue(Finger.shows(history.getChildAt(0), "-25.00") && Finger.shows(history.getChildAt(0), "购买：水壶"));
        assertTrue(Finger.shows(history.getChildAt(0), "余额：35.00"));
        assertTrue(Finger.shows(history.getChildAt(1), "+60.00") && Finger.shows(history.getChildAt(1), "卖出：旧相框"));
    }

    /** The withdrawal accounts, through 支付管理 and 提现账户. */
    static CashNoManagerActivity accounts(WalletAccountActivity wallet) throws Exception {
        Finger.tap(Finger.text(wallet, "支付管理"));
        PayManagerActivity manager = OrderJobTest.next(wallet, PayManagerActivity.class);
        Finger.tap(Finger.text(manager, "提现账户"));
        // Each call opens a new manager and accounts screen from the given wallet, which is how
        // the test reopens the accounts later.
        return OrderJobTest.next(manager, CashNoManagerActivity.class);
    }

    @Test
    public void weChatAndAlipayBindingsShowAndSurviveReopeningAndWeChatUnbinds() throws Exception {
        PublishJobTest.logIn("13955551301", "绑号人");
        checkedName();
        WalletAccountActivity wallet = wallet();
        CashNoManagerActivity accounts = accounts(wallet);
        Finger.tap(Finger.text(accounts, "绑定微信"));
        // Binding WeChat starts an activity in the WeChat app's package, which is as far as the
        // app itself can go.
        assertTrue(Finger.started(accounts).getComponent().getClassName().startsWith("com.tencent.mm"));
        // the WeChat app's answer, as the WeChat SDK hands it to the entry screen
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // An ERR_OK authorisation answer with a code, handed to the entry screen as the WeChat SDK
        // would, completes the binding; the accounts screen then shows the user's name.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "AUTH-1301";
        entry.onResp(answer);
        ProductJobTest.waitShows(accounts.findViewById(R.id.txtWechatNo), "已绑定：绑号人");

        Finger.tap(Finger.text(accounts, "绑定支付宝"));
        CashNoAlipayBindActivity alipay = OrderJobTest.next(accounts, CashNoAlipayBindActivity.class);
        ((EditText) alipay.findViewById(R.id.txtAlipayName)).setText("绑号人");
        // With only the name filled, the submit button stays unclickable; it is tapped once the
        // account number is also typed.
        assertFalse(alipay.findViewById(R.id.btnSubmit).isClickable());
        ((EditText) alipay.findViewById(R.id.txtAlipayNo)).setText("bind1301@example.com");
        Finger.tap(Finger.text(alipay, "绑定"));
        OrderJobTest.back(accounts, alipay);
        ProductJobTest.waitShows(accounts.findViewById(R.id.txtAlipayNo), "已绑定：bind1301@example.com");

        Thread.sleep(700);
        // Both bindings must show on a freshly opened accounts screen, not just on the one that
        // made them.
        CashNoManagerActivity reopened = accounts(wallet);
        assertTrue(Finger.shows(reopened.findViewById(R.id.txtWechatNo), "已绑定：绑号人"));
        assertTrue(Finger.shows(reopened.findViewById(R.id.txtAlipayNo), "已绑定：bind1301@example.com"));
        // Tapping 绑定微信 on a bound account asks to unbind, and 确定 confirms it.
        Finger.tap(Finger.text(reopened, "绑定微信"));
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        PublishJobTest.waitForToast("解绑成功");
        assertFalse(Finger.shows(reopened.findViewById(R.id.txtWechatNo), "已绑定"));
        Map<String, String> stored = HttpUtil.doPost("user/queryUserByNo.html", ToolUtil.createMap("userNo", userNo())).getMapList();
        // Unbinding clears the WeChat id on the server but leaves the Alipay account bound.
        assertEquals(null, stored.get("wxOpenId"));
        assertEquals("bind1301@example.com", stored.get("alipayNo"));
    }

    /**
     * Types the amount on the withdrawal keypad (opened again and cleared of the amount before,
     * when there was one), then the password on the screen that asks for it.
     */
    private static InputPayPwdActivity withdraw(CashActivity cash, String before, String amount, String password) throws Exception {
        // An empty before means the keypad is already open; otherwise it is reopened and 删除 is
        // tapped once per character, e.g. before "200" takes three taps.
        if (before.length() > 0) {
            Finger.tap(Finger.text(cash, "输入金额"));
            OrderJobTest.sheet();
            for (int i = 0; i < before.length(); i++) {
                Finger.tap(Finger.text(OrderJobTest.sheet(), "删除"));
            }
        }
        OrderJobTest.keypad(amount);
        InputPayPwdActivity pay = OrderJobTest.next(cash, InputPayPwdActivity.class);
        OrderJobTest.keypad(password);
        // Control returns to the withdrawal screen once the password screen closes; the returned
        // password screen can still be inspected by the caller.
        OrderJobTest.back(cash, pay);
        return pay;
    }

    @Test
    public void aWithdrawalLowersTheBalanceAndTooMuchOrAWrongPasswordIsRefused() throws Exception {
        // The sale gives this user a balance of 60, against which the withdrawals below are
        // measured.
        OrderJobTest.sale("提现人", "13955551401", "旧台灯", "60");
        OrderJobTest.call("AccountBalanceDetail/setAccountBalanceSecret.html", "accountBalanceSecret", "246810");
        checkedName();
        WalletAccountActivity wallet = wallet();
        Finger.tap(Finger.text(wallet, "提现"));
        CashActivity cash = OrderJobTest.next(wallet, CashActivity.class);
        // With no withdrawal account bound, submitting shows a dialog whose 确定 starts the accounts
        // screen instead of a withdrawal.
        Finger.tap(cash.findViewById(R.id.btnSubmit));
        Finger.tap(Finger.text(OrderJobTest.dialog(), "确定"));
        assertEquals(CashNoManagerActivity.class.getName(), Finger.started(cash).getComponent().getClassName());

        // WeChat is bound through the server call directly, then checkedName stores the refreshed
        // profile so the withdrawal screen sees the binding.
        OrderJobTest.call("user/bindWxOpenId.html", "wxCode", "AUTH-1401");
        checkedName();
        Thread.sleep(700);
        Finger.tap(Finger.text(wallet, "提现"));
        cash = OrderJobTest.next(wallet, CashActivity.class);
        ProductJobTest.waitShows(cash.findViewById(R.id.txtPayTypeTip), "将提现到微信账号：提现人");
        // 200 exceeds the 60 balance; the password screen still lists a 服务费 line before the server
        // refuses the amount.
        InputPayPwdActivity pay = withdraw(cash, "", "200", "246810");
        assertTrue(Finger.shows(pay.findViewById(R.id.contentList), "服务费"));
        PublishJobTest.waitForToast("提现金额超出可用余额");
        // Clears the three characters of 200, types 20, then a wrong password, which the server
        // refuses.
        withdraw(cash, "200", "20", "111111");
        PublishJobTest.waitForToast("支付密码错误");
        // the screen's own 提现 takes the amount typed before
        Finger.tap(cash.findViewById(R.id.btnSubmit));
        pay = OrderJobTest.next(cash, InputPayPwdActivity.class);
        OrderJobTest.keypad("246810");
        OrderJobTest.back(cash, pay);
        PublishJobTest.waitForToast("提现成功");
        // The 20 withdrawn from 60 leaves 40.00, and the newest detail entry is typed 余额提现.
        assertEquals("40.00", OrderJobTest.balance());
        assertEquals("余额提现", HttpUtil.doPost("AccountBalanceDetail/queryDetailList.html", new HashMap<String, String>()).getResultList().get(0).get("typeName"));
    }

    /** Types the password on the keypad of each of the two setting screens that the caller opens. */
    private static void setPassword(Activity caller, String first, String second) throws Exception {
        PayPwdSet1Activity set1 = OrderJobTest.next(caller, PayPwdSet1Activity.class);
        OrderJobTest.keypad(first);
        PayPwdSet2Activity set2 = OrderJobTest.next(set1, PayPwdSet2Activity.class);
        OrderJobTest.keypad(second);
        // When the two entries differ, the mismatch toast is awaited, the second entry deleted and
        // the first retyped, so the password set is always first; e.g. ("111111", "222222") ends
        // with 111111.
        if (!second.equals(first)) {
            PublishJobTest.waitForToast("两次输入的密码不一致");
            for (int i = 0; i < second.length(); i++) {
                Finger.tap(Finger.text(OrderJobTest.sheet(), "删除"));
            }
            OrderJobTest.keypad(first);
        }
        PayPwdSetSuccessActivity done = OrderJobTest.next(set2, PayPwdSetSuccessActivity.class);
        // The success screen is finished here, then control is followed back through both setting
        // screens to the caller.
        done.finish();
        OrderJobTest.back(set2, done);
        OrderJobTest.back(set1, set2);
        OrderJobTest.back(caller, set1);
    }

    /** Whether the password pays a new order of the logged-in user's. */
    private static boolean pays(String sellerMobile, String password) {
        // As in walletPurchase, the buyer's mobile is read before the seller logs in so the buyer
        // can log back in.
        String buyerMobile = ToolUtil.jsonToMap(DataUtil.getString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO)).get("mobile");
        PublishJobTest.logIn(sellerMobile, "密码卖家");
        String productId = ProductJobTest.product("", "试付款", "1", "0", "杭州市");
        PublishJobTest.logIn(buyerMobile, "");
        String orderNo = OrderJobTest.call("Order/orderSubmit.html", "productId", productId, "addressId", OrderJobTest.address("付款人", buyerMobile)).get("orderNo");
        Map<String, String> pay = new HashMap<>();
        pay.put("orderNo", orderNo);
        pay.put("accountBalanceSecret", password);
        // Posted directly rather than through OrderJobTest.call, so a refused password comes back
        // as false.
        return HttpUtil.doPost("AccountBalanceDetail/checkPresentSecret.html", pay).isSuccess();
    }

    @Test
    public void thePayPasswordIsSetThenChangedAfterTheOldOneAndAfterAnSmsCode() throws Exception {
        OrderJobTest.sale("改密人", "13955551501", "旧书架", "60");
        checkedName();
        WalletAccountActivity wallet = wallet();
        Finger.tap(Finger.text(wallet, "支付管理"));
        final PayManagerActivity manager = OrderJobTest.next(wallet, PayManagerActivity.class);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tip's hint reads 未设置 until a password exists and 去修改 after, as asserted
                // below.
                return "未设置".equals(((TextView) manager.findViewById(R.id.txtPayPwdTip)).getHint());
            }
        });
        Finger.tap(Finger.text(manager, "支付密码"));
        setPassword(manager, "111111", "222222");
        assertEquals("去修改", ((TextView) manager.findViewById(R.id.txtPayPwdTip)).getHint());

        Thread.sleep(700);
        Finger.tap(Finger.text(manager, "支付密码"));
        // 记得 leads to checking the old password; 不记得, used later, leads to the SMS route.
        Finger.tap(Finger.text(OrderJobTest.dialog(), "记得"));
        PayPwdSetCheckOldActivity old = OrderJobTest.next(manager, PayPwdSetCheckOldActivity.class);
        // A wrong old password gives a toast; six deletions clear it before the real one, 111111
        // from the first setting, is typed.
        OrderJobTest.keypad("999999");
        PublishJobTest.waitForToast("原支付密码错误");
        for (int i = 0; i < 6; i++) {
            Finger.tap(Finger.text(OrderJobTest.sheet(), "删除"));
        }
        OrderJobTest.keypad("111111");
        OrderJobTest.back(manager, old);
        setPassword(manager, "333333", "333333");

        Thread.sleep(700);
        Finger.tap(Finger.text(manager, "支付密码"));
        Finger.tap(Finger.text(OrderJobTest.dialog(), "不记得"));
        final PayPwdSetPhoneActivity phone = OrderJobTest.next(manager, PayPwdSetPhoneActivity.class);
        // smsCode returns the code sent to 13955551501 around the given step, which taps 确定 and
        // waits for the phone screen to finish; checked exceptions are rethrown as AssertionError
        // because run cannot throw them.
        String code = ServerStandIn.smsCode("13955551501", new Runnable() {
            @Override
            public void run() {
                try {
                    Finger.tap(Finger.text(phone, "确定"));
                    OrderJobTest.finished(phone);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        OrderJobTest.back(manager, phone);
        PayPwdSetCheckCodeActivity check = OrderJobTest.next(manager, PayPwdSetCheckCodeActivity.class);
        // Always wrong: if the real code is 000000 it types 000001, otherwise 000000.
        OrderJobTest.keypad("000000".equals(code) ? "000001" : "000000");
        Finger.tap(Finger.text(check, "提交"));
        PublishJobTest.waitForToast("验证码错误");
        // The code field is reopened and its six digits cleared before the real code is typed.
        Finger.tap(Finger.text(check, "输入验证码"));
        for (int i = 0; i < 6; i++) {
            Finger.tap(Finger.text(OrderJobTest.sheet(), "删除"));
        }
        OrderJobTest.keypad(code);
        Finger.tap(Finger.text(check, "提交"));
        OrderJobTest.back(manager, check);
        setPassword(manager, "444444", "444444");

        // The SMS route replaced 333333 with 444444, so only the new password pays.
        assertFalse(pays("13955551502", "333333"));
        assertTrue(pays("13955551502", "444444"));
    }

    @Test
    public void thePasswordChangesOnlyAfterAProofAndMoneyLeavesOnlyToTheUsersOwnAccount() {
        PublishJobTest.logIn("13955551601", "规则用户");
        // Setting succeeds only while no password exists; a second set is refused.
        assertTrue(HttpUtil.doPost("AccountBalanceDetail/setAccountBalanceSecret.html", ToolUtil.createMap("accountBalanceSecret", "123456")).isSuccess());
        assertFalse(HttpUtil.doPost("AccountBalanceDetail/setAccountBalanceSecret.html", ToolUtil.createMap("accountBalanceSecret", "654321")).isSuccess());
        // Modifying is refused until checkOldSecret confirms the current password, and once one
        // modify has succeeded a further modify without a new proof is refused.
        assertFalse(HttpUtil.doPost("AccountBalanceDetail/modifyAccountBalanceSecret.html", ToolUtil.createMap("accountBalanceSecret", "654321")).isSuccess());
        assertTrue(HttpUtil.doPost("AccountBalanceDetail/checkOldSecret.html", ToolUtil.createMap("accountBalanceSecret", "123456")).isSuccess());
        assertTrue(HttpUtil.doPost("AccountBalanceDetail/modifyAccountBalanceSecret.html", ToolUtil.createMap("accountBalanceSecret", "654321")).isSuccess());
        assertFalse(HttpUtil.doPost("AccountBalanceDetail/modifyAccountBalanceSecret.html", ToolUtil.createMap("accountBalanceSecret", "111111")).isSuccess());

        Map<String, String> out = new HashMap<>();
        out.put("pwd", "654321");
        out.put("amount", "1");
        out.put("openId", "wx-someone-else");
        // A withdrawal naming some other openId is refused with a request to bind a withdrawal
        // account first.
        assertEquals("请先绑定提现账号", HttpUtil.doPost("pay/wxpayEnterprisePayment.html", out).getMessage());
        Map<String, String> alipay = new HashMap<>();
        alipay.put("alipayNo", "rule@example.com");
        // A binding request carrying only alipayNo is refused for this user.
        assertFalse(HttpUtil.doPost("user/bindAlipay.html", alipay).isSuccess());
    }
}
