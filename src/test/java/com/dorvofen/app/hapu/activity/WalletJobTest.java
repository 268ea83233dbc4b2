package com.dorvofen.app.hapu.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.setting.renzheng.IDCardRenZhengActivity;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountActivity;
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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wallet jobs, from the Mine tab's 钱包.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    /** The wallet as the Mine tab opens it. */
    static WalletAccountActivity wallet() throws Exception {
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "钱包"));
        return OrderJobTest.next(mine, WalletAccountActivity.class);
    }

    static String userNo() {
        return ToolUtil.jsonToMap(DataUtil.getString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO)).get("userNo");
    }

    @Test
    public void theWalletAsksForARealNameAndOpensOnceAWellFormedNumberIsChecked() throws Exception {
        PublishJobTest.logIn("13955551101", "新钱包");
        final WalletAccountActivity wallet = wallet();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && Finger.shows(OrderJobTest.dialog(), "需实名认证");
            }
        });
        Finger.tap(Finger.text(OrderJobTest.dialog(), "认证"));
        IDCardRenZhengActivity check = OrderJobTest.next(wallet, IDCardRenZhengActivity.class);
        assertTrue(wallet.isFinishing());
        ((EditText) check.findViewById(R.id.txtRealName)).setText("王五");
        ((EditText) check.findViewById(R.id.txtIDCard)).setText("1101011990");
        Finger.tap(Finger.text(check, "确定"));
        PublishJobTest.waitForToast("身份证号码格式错误");
        ((EditText) check.findViewById(R.id.txtIDCard)).setText("11010119900101123X");
        Finger.tap(Finger.text(check, "确定"));
        OrderJobTest.finished(check);

        int dialogs = ShadowDialog.getShownDialogs().size();
        WalletAccountActivity again = wallet();
        ProductJobTest.waitShows(again.findViewById(R.id.txtBalance), "0.00");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("11010119900101123X", HttpUtil.doPost("user/queryUserByNo.html", ToolUtil.createMap("userNo", userNo())).getMapList().get("idCardNo"));
    }

    /**
     * The user's real name checked through the app's call, and the stored profile refreshed from
     * the server, as the app's profile refresh stores it.
     */
    static void checkedName() {
        OrderJobTest.call("user/checkIdCard.html", "idCardName", "赵六", "idCardNo", "110101199001011234");
        String profile = HttpUtil.doPost("user/queryUserByNo.html", ToolUtil.createMap("userNo", userNo())).getMessage();
        DataUtil.putString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO, profile);
        SysConstant.userInfo = null;
    }

    /** A wallet payment of another seller's product. */
    static void walletPurchase(String sellerMobile, String description, String price, String password) {
        String buyerMobile = ToolUtil.jsonToMap(DataUtil.getString(RuntimeEnvironment.getApplication(), SysConstant.DATA_KEY_USER_INFO)).get("mobile");
        PublishJobTest.logIn(sellerMobile, "壶店");
        String productId = ProductJobTest.product("", description, price, "0", "杭州市");
        PublishJobTest.logIn(buyerMobile, "");
        String orderNo = OrderJobTest.call("Order/orderSubmit.html", "productId", productId, "addressId", OrderJobTest.address("买壶人", buyerMobile)).get("orderNo");
        OrderJobTest.call("AccountBalanceDetail/setAccountBalanceSecret.html", "accountBalanceSecret", password);
        OrderJobTest.call("AccountBalanceDetail/checkPresentSecret.html", "orderNo", orderNo, "accountBalanceSecret", password);
    }

    @Test
    public void theBalanceAndItsHistoryShowASaleAndAWalletPaymentNewestFirst() throws Exception {
        OrderJobTest.sale("钱包卖家", "13955551201", "旧相框", "60");
        walletPurchase("13955551202", "水壶", "25", "112233");
        checkedName();

        WalletAccountActivity wallet = wallet();
        ProductJobTest.waitShows(wallet.findViewById(R.id.txtBalance), "35.00");
        final ViewGroup history = wallet.findViewById(R.id.contentAccountList);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getChildCount() == 2;
            }
        });
        assertTrue(Finger.shows(history.getChildAt(0), "-25.00") && Finger.shows(history.getChildAt(0), "购买：水壶"));
        assertTrue(Finger.shows(history.getChildAt(0), "余额：35.00"));
        assertTrue(Finger.shows(history.getChildAt(1), "+60.00") && Finger.shows(history.getChildAt(1), "卖出：旧相框"));
    }
}
