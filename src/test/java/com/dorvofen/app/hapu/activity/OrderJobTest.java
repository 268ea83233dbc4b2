/*
 * Drives the app's order screens under Robolectric, using direct HttpUtil calls to set up users,
 * products, orders, payments and shipments, then tapping through the built activities to check
 * what each side sees. The helpers chain together. next builds the activity a screen has just
 * started. back waits for that activity to finish and hands its result to the caller. tab, row,
 * sheet, dialog and keypad find the view to tap. Each test switches the logged-in user with
 * PublishJobTest.logIn before each side's steps, so the order of logIn and call lines matters.
 * Screens left open across those switches, such as an order list, are read again through tab,
 * which pulls to refresh until the expected text shows.
 */
package com.dorvofen.app.hapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.main.HomeJobTest;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.order.OrderConfirmActivity;
import com.dorvofen.app.hapu.activity.order.OrderInfoActivity;
import com.dorvofen.app.hapu.activity.order.OrderListActivity;
import com.dorvofen.app.hapu.activity.order.OrderLogisticsActivity;
import com.dorvofen.app.hapu.activity.order.OrderPingActivity;
import com.dorvofen.app.hapu.activity.order.OrderPingInfoActivity;
import com.dorvofen.app.hapu.activity.order.OrderPingSuccessActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundApplyActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundApplyNextActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundDetailActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundDetailEditLogisticsActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundDetailRevokeReasonActivity;
import com.dorvofen.app.hapu.activity.order.refund.sale.RefundSaleDetailActivity;
import com.dorvofen.app.hapu.activity.order.refund.sale.RefundSaleRevokeActivity;
import com.dorvofen.app.hapu.activity.order.refund.sale.RefundSaleSendAddressActivity;
import com.dorvofen.app.hapu.activity.order.sale.SaleOrderFaHuoActivity;
import com.dorvofen.app.hapu.activity.order.sale.SaleOrderInfoActivity;
import com.dorvofen.app.hapu.activity.order.sale.SaleOrderListActivity;
import com.dorvofen.app.hapu.activity.order.sale.SaleOrderUpdatePriceActivity;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.activity.user.userAddress.UserAddressAddActivity;
import com.dorvofen.app.hapu.activity.user.userAddress.UserAddressEditActivity;
import com.dorvofen.app.hapu.activity.user.userAddress.UserAddressListActivity;
import com.dorvofen.app.hapu.activity.util.SelectCityActivity;
import com.dorvofen.app.hapu.activity.util.ScannerActivity;
import com.dorvofen.app.hapu.activity.util.SelectDisActivity;
import com.dorvofen.app.hapu.activity.util.SelectExpressActivity;
import com.dorvofen.app.hapu.activity.util.SelectProvinceActivity;
import com.dorvofen.app.hapu.activity.wallet.InputPayPwdActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSet1Activity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSet2Activity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSetSuccessActivity;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.StarView;
import com.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order jobs: buying and paying, the buyer's orders, rating, refunds, the seller's side, and
 * shipping addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest extends JobTest {

    /** An address of the user's, through the app's own call. */
    static String address(String name, String mobile) {
        // Only the name and mobile vary: every address made here gets the same street, region ids,
        // region text and "state" "1". The new address's id is read from the "userAddressId" key
        // of the response map, so callers can pass the result straight on as addressId to
        // Order/orderSubmit.html.
        Map<String, String> address = new HashMap<>();
        address.put("name", name);
        address.put("mobile", mobile);
        address.put("addressInfo", "文三路100号");
        address.put("provinceId", "33");
        address.put("cityId", "3301");
        address.put("areaId", "330106");
        address.put("addAll", "浙江省杭州市西湖区");
        address.put("state", "1");
        return HttpUtil.doPost("userAddress/addAddressInfo.html", ToolUtil.mapToJson(address)).getMapList().get("userAddressId");
    }

    /**
     * Turns a flat list of alternating keys and values into a map, posts it as JSON and returns
     * the response map. For call("Order/orderAccomplish.html", "orderNo", n) the loop runs once
     * with i = 0 and puts orderNo → n. The pairs must come in an even count, because an odd count
     * reads past the end at pairs[i + 1] and throws. A repeated key keeps its last value, since
     * HashMap.put replaces.
     */
    static Map<String, String> call(String path, String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return HttpUtil.doPost(path, ToolUtil.mapToJson(params)).getMapList();
    }

    /**
     * A whole sale through the app's calls: the seller's product bought by a second user, paid by
     * Alipay (which only a test may let through), shipped and received. The seller is left logged
     * in, with the money in the wallet.
     */
    static void sale(String seller, String sellerMobile, String description, String price) {
        // The product is published with freight "0", so the buyer pays exactly the price. The
        // first test relies on this when it expects a wallet of 50.00 after a sale at "50".
        PublishJobTest.logIn(sellerMobile, seller);
        String productId = ProductJobTest.product("", description, price, "0", "杭州市");
        // The buyer's mobile is built from the seller's: a leading "1", characters 1 to 9 of the
        // seller's number, then a trailing "9". For "13966660101" that gives "1" + "396666010" +
        // "9" = "13966660109". substring(1, 10) needs a mobile of at least ten characters.
        PublishJobTest.logIn("1" + sellerMobile.substring(1, 10) + "9", seller + "的买家");
        String orderNo = call("Order/orderSubmit.html", "productId", productId, "addressId", address("买家", "13800000000")).get("orderNo");
        Map<String, String> pay = new HashMap<>();
        pay.put("orderNo", orderNo);
        pay.put("payMethod", "1");
        PayTask.payNext();
        // The payment string is the message returned by pay/createOrder.html. payNext is called
        // before payV2, and the sale stops with an assertion failure unless the result status is
        // "9000".
        assertEquals("9000", new PayTask(null).payV2(HttpUtil.doPost("pay/createOrder.html", pay).getMessage(), true).get("resultStatus"));
        // Shipping and completion alternate logins: the seller ships with a fixed waybill, the
        // buyer confirms receipt, and the seller is logged in last.
        PublishJobTest.logIn(sellerMobile, seller);
        call("Order/orderForShipment.html", "orderNo", orderNo, "logisticsNo", "SF1000", "logisticsId", "1");
        PublishJobTest.logIn("1" + sellerMobile.substring(1, 10) + "9", seller + "的买家");
        call("Order/orderAccomplish.html", "orderNo", orderNo);
        PublishJobTest.logIn(sellerMobile, seller);
    }

    /** The activity that the caller started, built once it has. */
    static <T extends Activity> T next(Activity caller, Class<T> type) throws Exception {
        // Finger.started gives the intent the caller launched. The class-name check fails the test
        // at once if a different screen was started, before anything is built. setup() takes the
        // new activity through create, start, resume and visible, so it can be tapped straight
        // away.
        Intent started = Finger.started(caller);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static void finished(final Activity activity) throws Exception {
        // Polls until the activity reports isFinishing, that is until it has called finish(). back
        // uses this, and so do tests waiting for a screen that closes itself after a server reply.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits for the callee to finish, and hands its result to the caller. */
    static void back(Activity caller, final Activity callee) throws Exception {
        // The callee must be finishing before its result code and intent are read, or the caller
        // would receive values the callee had not yet set. The callee's own intent is passed as
        // the request so Robolectric can match it to the caller's startActivityForResult and
        // deliver onActivityResult with the right request code.
        finished(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The sheet that is up, once one is. */
    static View sheet() throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The popup must both exist and be showing, since the latest popup window can be
                // one that was already dismissed.
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                        && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
            }
        });
        // Only the latest popup counts, so when one sheet opens another, the newer sheet is
        // returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static View dialog() {
        // Reads the latest dialog at the moment of the call, without waiting. Tests that expect a
        // dialog to appear poll for it first.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types the digits on the keypad sheet that the screen has opened, and taps 确定. */
    static void keypad(String digits) throws Exception {
        // the screen puts its keypad up half a second after it opens
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // The main looper is idled past the half-second in virtual time, and the thread also
        // sleeps the same span in real time, so the screen's delay has elapsed on either clock.
        Thread.sleep(600);
        // The sheet is accepted only once it holds btnNumber0, so an earlier sheet still on screen
        // is not mistaken for the keypad. sheet() inside the poll waits in a loop of its own.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sheet().findViewById(R.id.btnNumber0) != null;
            }
        });
        View keys = sheet();
        // Each character is tapped on the key whose label equals it, so "28" taps 2 and then 8. 确定
        // is tapped last to submit.
        for (char digit : digits.toCharArray()) {
            Finger.tap(Finger.text(keys, "" + digit));
        }
        Finger.tap(Finger.text(keys, "确定"));
    }

    static List<Map<String, String>> orders(String type, String state) {
        // Unlike call, the map is posted as it is rather than through mapToJson, and the
        // response's result list is returned instead of its map.
        Map<String, String> list = new HashMap<>();
        list.put("type", type);
        list.put("orderState", state);
        return HttpUtil.doPost("Order/orderList.html", list).getResultList();
    }

    @Test
    public void aBuyerOrdersAProductAlipayLeavesItUnpaidAndTheWalletPaysIt() throws Exception {
        // The account that later buys first sells something for 50, so its wallet holds 50.00. The
        // product bought below costs 30 plus freight 5, which gives the ￥35.00 checked on the
        // confirm screen.
        sale("花农", "13966660101", "旧花盆", "50");
        PublishJobTest.logIn("13966660102", "卖花人");
        ProductJobTest.product("", "绿萝", "30", "5", "宁波市");
        PublishJobTest.logIn("13966660101", "花农");
        // With an address on file, the confirm screen fills it in (awaited below) instead of
        // raising the no-address dialog seen in the address test.
        address("花农", "13966660101");

        ProductInfoActivity product = ProductJobTest.open("宁波市", "绿萝");
        Finger.tap(Finger.text(product, "立即购买"));
        OrderConfirmActivity confirm = next(product, OrderConfirmActivity.class);
        ProductJobTest.waitShows(confirm.findViewById(R.id.contentAddress), "文三路100号");
        assertTrue(Finger.shows(confirm.findViewById(R.id.txtPayMoney), "￥35.00"));
        Finger.tap(Finger.text(confirm, "确定"));
        ProductJobTest.waitShows(sheet(), "35.00");
        // Paying through the sheet's first 付款 ends with the toast 用户中途取消. The order then stays in
        // the list read with type "1" and state "1".
        Finger.tap(Finger.text(sheet(), "付款"));
        PublishJobTest.waitForToast("用户中途取消");
        assertEquals("绿萝", orders("1", "1").get(0).get("productTitle"));

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的订单"));
        OrderListActivity list = next(mine, OrderListActivity.class);
        Finger.tap(Finger.text(list.findViewById(R.id.tabLayout), "待付款"));
        View unpaid = HomeJobTest.shownPage(list.findViewById(R.id.viewPager), 1);
        ProductJobTest.waitShows(unpaid, "绿萝");
        Finger.tap(Finger.text(unpaid, "付款"));
        ProductJobTest.waitShows(sheet(), "35.00");
        View pay = sheet();
        // Opening contentType shows the wallet option with the 50.00 left from the sale. Choosing
        // it and tapping 付款 leads to the dialog saying no pay password is set yet.
        Finger.tap(pay.findViewById(R.id.contentType));
        ProductJobTest.waitShows(pay, "余额：50.00");
        Finger.tap(Finger.text(pay, "钱包余额"));
        Finger.tap(Finger.text(pay, "付款"));
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && Finger.shows(dialog(), "您还没有设置支付密码");
            }
        });
        Finger.tap(Finger.text(dialog(), "去设置"));
        // The password screens are started from the order list, because the pay sheet belongs to
        // that activity. The same six digits go in twice, once on each set screen.
        PayPwdSet1Activity set1 = next(list, PayPwdSet1Activity.class);
        keypad("135790");
        PayPwdSet2Activity set2 = next(set1, PayPwdSet2Activity.class);
        keypad("135790");
        PayPwdSetSuccessActivity done = next(set2, PayPwdSetSuccessActivity.class);
        // The success page is finished by hand. Results then travel back innermost first, from
        // done to set2, from set2 to set1 and from set1 to the list, so each caller has its result
        // before it is finished in turn.
        done.finish();
        back(set2, done);
        back(set1, set2);
        back(list, set1);
        // With a password now set, 付款 opens the password entry from the list. A wrong password
        // comes back with the toast 支付密码错误 and leaves the sheet usable, so 付款 is tapped again on
        // that same sheet.
        InputPayPwdActivity wrong = next(list, InputPayPwdActivity.class);
        keypad("000000");
        back(list, wrong);
        PublishJobTest.waitForToast("支付密码错误");
        Finger.tap(Finger.text(pay, "付款"));
        InputPayPwdActivity right = next(list, InputPayPwdActivity.class);
        keypad("135790");
        back(list, right);
        PublishJobTest.waitForToast("支付成功");
        // Worked check: the 50.00 in the wallet minus the 35.00 paid leaves the "15.00" asserted
        // next.
        assertEquals("绿萝", orders("1", "3").get(0).get("productTitle"));
        assertEquals("15.00", HttpUtil.doPost("AccountBalanceDetail/queryAccountBalance.html", new HashMap<String, String>()).getMapList().get("accountBalance"));
    }

    /** Pays the order by Alipay, which a test alone may let through. */
    static void alipay(String orderNo) {
        // Uses the same payment steps as inside sale, for an order whose buyer is already logged
        // in.
        Map<String, String> pay = new HashMap<>();
        pay.put("orderNo", orderNo);
        pay.put("payMethod", "1");
        PayTask.payNext();
        assertEquals("9000", new PayTask(null).payV2(HttpUtil.doPost("pay/createOrder.html", pay).getMessage(), true).get("resultStatus"));
    }

    /** The order list's page of the tab, pulled down to refresh, once it shows the text. */
    static View tab(Activity list, String tab, int index, String shows) throws Exception {
        // In these tests the tab indexes run 全部 0, 待付款 1, 待发货 2, 待收货 3 and 已完成 4. The page at that
        // index is the one checked.
        Finger.tap(Finger.text(list.findViewById(R.id.tabLayout), tab));
        final View page = HomeJobTest.shownPage(list.findViewById(R.id.viewPager), index);
        final com.scwang.smart.refresh.layout.SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pulled again while a pull that was already under way brought the old rows
                if (!Finger.shows(page, shows)) {
                    // Each poll that misses the text starts a fresh refresh, so a page loaded
                    // before a change on the server catches up. Such changes include another
                    // login's shipment or a cancel. Once the text shows, no further pull is
                    // started.
                    refresh.autoRefresh();
                }
                return Finger.shows(page, shows);
            }
        });
        return page;
    }

    /** The row of the list page that shows the text. */
    static View row(View page, String text) {
        // The text must sit inside a ListView. The walk climbs from the matching view until its
        // parent is the list, so the whole row is returned and its own buttons can be found within
        // it, not those of a neighbouring row.
        View row = Finger.text(page, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void theBuyersOrdersMoveThroughTheirTabsAsEachActionIsTaken() throws Exception {
        // One product is left unpaid and the other is paid by Alipay, so they land on different
        // tabs: only the unpaid pen is under 待付款, as asserted below.
        PublishJobTest.logIn("13966660201", "文具店");
        String pen = ProductJobTest.product("", "钢笔", "20", "0", "苏州市");
        String book = ProductJobTest.product("", "笔记本", "12", "3", "苏州市");
        PublishJobTest.logIn("13966660202", "学生");
        String addressId = address("学生", "13966660202");
        call("Order/orderSubmit.html", "productId", pen, "addressId", addressId);
        String paid = call("Order/orderSubmit.html", "productId", book, "addressId", addressId).get("orderNo");
        alipay(paid);

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的订单"));
        OrderListActivity list = next(mine, OrderListActivity.class);
        View unpaid = tab(list, "待付款", 1, "钢笔");
        assertFalse(Finger.shows(unpaid, "笔记本"));
        Finger.tap(Finger.text(unpaid, "钢笔"));
        OrderInfoActivity info = next(list, OrderInfoActivity.class);
        ProductJobTest.waitShows(info.findViewById(R.id.txtStateName), "等待付款");
        // Cancelling with a reason from the sheet, then returning to the list, gives the pen's row
        // 已取消 under 全部, where 删除订单 is offered.
        Finger.tap(Finger.text(info, "取消订单"));
        View reasons = sheet();
        ProductJobTest.waitShows(reasons, "不想买了");
        Finger.tap(Finger.text(reasons, "不想买了"));
        Finger.tap(Finger.text(reasons, "提交"));
        PublishJobTest.waitForToast("取消成功");
        back(list, info);
        View all = tab(list, "全部", 0, "已取消");
        Finger.tap(Finger.text(row(all, "钢笔"), "删除订单"));
        Finger.tap(Finger.text(dialog(), "确定"));
        PublishJobTest.waitForToast("订单删除成功");
        // The poll fetches page 0 afresh each time and waits until the deleted pen no longer shows
        // there.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !Finger.shows(HomeJobTest.shownPage(list.findViewById(R.id.viewPager), 0), "钢笔");
            }
        });

        View toShip = tab(list, "待发货", 2, "笔记本");
        Finger.tap(Finger.text(toShip, "提醒发货"));
        PublishJobTest.waitForToast("提醒成功");
        PublishJobTest.logIn("13966660201", "文具店");
        // The shipment is made under the seller's login, and the buyer is logged back in before
        // the list is refreshed through tab.
        call("Order/orderForShipment.html", "orderNo", paid, "logisticsNo", "SF2024", "logisticsId", "1");
        PublishJobTest.logIn("13966660202", "学生");

        View toReceive = tab(list, "待收货", 3, "笔记本");
        Finger.tap(Finger.text(toReceive, "笔记本"));
        info = next(list, OrderInfoActivity.class);
        ProductJobTest.waitShows(info.findViewById(R.id.txtStateName), "等待买家确认收货");
        Finger.tap(Finger.text(info, "查看物流"));
        OrderLogisticsActivity logistics = next(info, OrderLogisticsActivity.class);
        // The logistics screen must show a courier name and the waybill number "SF2024" that was
        // given at shipment.
        assertTrue(Finger.shows(logistics.getWindow().getDecorView(), "顺丰速运") && Finger.shows(logistics.getWindow().getDecorView(), "SF2024"));
        // 私信 is checked only through the intent it starts: its nickName extra must be the seller's
        // nickname. The chat screen itself is never built.
        Finger.tap(Finger.text(info, "私信"));
        assertEquals("文具店", Finger.started(info).getStringExtra("nickName"));
        // Confirming receipt through the dialog moves the order to 已完成, the last tab.
        Finger.tap(Finger.text(info, "确认收货"));
        Finger.tap(Finger.text(dialog(), "我已收到货，确认收货"));
        PublishJobTest.waitForToast("确认收货成功");
        back(list, info);
        tab(list, "已完成", 4, "笔记本");
    }

    /** Taps the row with the text on the region picker that the caller opened, and hands its result back. */
    static void pickRegion(Activity caller, Class<? extends Activity> picker, final String region) throws Exception {
        final Activity regions = next(caller, picker);
        // the list's rows are laid out a frame after its data arrives
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // Finger.text failing with AssertionError is treated as "not yet", so the poll
                    // keeps waiting for the row instead of failing the test.
                    return Finger.text(regions.findViewById(R.id.listView), region) != null;
                } catch (AssertionError notYet) {
                    return false;
                }
            }
        });
        Finger.tap(Finger.text(regions.findViewById(R.id.listView), region));
        // The picker's result goes back to the caller, which then opens the next picker. Province,
        // city and district are picked in that order, and the area field then shows the three
        // names joined.
        back(caller, regions);
    }

    @Test
    public void addressesAreAddedEditedAndOneIsPickedForTheOrder() throws Exception {
        PublishJobTest.logIn("13966660601", "灯具店");
        ProductJobTest.product("", "落地灯", "99", "0", "厦门市");
        // This buyer has no address, so the confirm screen raises a dialog whose 确定 starts the add
        // screen.
        PublishJobTest.logIn("13966660602", "搬家人");

        ProductInfoActivity product = ProductJobTest.open("厦门市", "落地灯");
        Finger.tap(Finger.text(product, "立即购买"));
        OrderConfirmActivity confirm = next(product, OrderConfirmActivity.class);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && Finger.shows(dialog(), "您还没有设置收货地址");
            }
        });
        Finger.tap(Finger.text(dialog(), "确定"));
        UserAddressAddActivity add = next(confirm, UserAddressAddActivity.class);
        ((EditText) add.findViewById(R.id.txtUserName)).setText("张三");
        ((EditText) add.findViewById(R.id.txtPhone)).setText("12345");
        Finger.tap(add.findViewById(R.id.txtArea));
        pickRegion(add, SelectProvinceActivity.class, "浙江省");
        pickRegion(add, SelectCityActivity.class, "杭州市");
        pickRegion(add, SelectDisActivity.class, "西湖区");
        assertTrue(Finger.shows(add.findViewById(R.id.txtArea), "浙江省杭州市西湖区"));
        ((EditText) add.findViewById(R.id.txtAddress)).setText("文一路1号");
        Finger.tap(Finger.text(add, "保存"));
        // "12345" is rejected with the toast 手机号码格式错误. Clearing the name then disables btnSubmit.
        // Only after both checks are the valid values entered and saved.
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.txtUserName)).setText("");
        assertFalse(add.findViewById(R.id.btnSubmit).isEnabled());
        ((EditText) add.findViewById(R.id.txtUserName)).setText("张三");
        ((EditText) add.findViewById(R.id.txtPhone)).setText("13966660602");
        Finger.tap(Finger.text(add, "保存"));
        // The add screen's result brings the new address onto the confirm screen.
        back(confirm, add);
        ProductJobTest.waitShows(confirm.findViewById(R.id.contentAddress), "文一路1号");

        // A second address is added through the server, so the list opened below holds two rows.
        address("李四", "13966660603");
        Finger.tap(Finger.text(confirm, "选择地址"));
        UserAddressListActivity addresses = next(confirm, UserAddressListActivity.class);
        ListView rows = addresses.findViewById(R.id.listView);
        ProductJobTest.waitShows(rows, "李四");
        // Rows show the name and mobile separated by three spaces. 编辑 is tapped within the
        // matching row so that the right address is edited.
        Finger.tap(Finger.text(row(rows, "张三   13966660602"), "编辑"));
        UserAddressEditActivity edit = next(addresses, UserAddressEditActivity.class);
        ProductJobTest.waitShows(edit.findViewById(R.id.txtAddress), "文一路1号");
        ((EditText) edit.findViewById(R.id.txtUserName)).setText("张三丰");
        Finger.tap(Finger.text(edit, "保存"));
        back(addresses, edit);
        ProductJobTest.waitShows(rows, "张三丰");
        // Tapping a row on a list opened from the confirm screen picks that address and returns
        // it, so the order goes to the second address.
        Finger.tap(Finger.text(rows, "李四   13966660603"));
        back(confirm, addresses);
        ProductJobTest.waitShows(confirm.findViewById(R.id.contentAddress), "李四");
        Finger.tap(Finger.text(confirm, "确定"));
        // Here sheet() only waits for the pay sheet, which shows the order was submitted. Its
        // receiveName is then read from the server.
        sheet();
        assertEquals("李四", orders("1", "1").get(0).get("receiveName"));
    }

    /** The seller's product bought, paid by Alipay and (when sent) shipped; the buyer is left logged in. */
    static String order(String seller, String sellerMobile, String buyer, String buyerMobile, String description, boolean sent) {
        PublishJobTest.logIn(sellerMobile, seller);
        // Every order made here costs 80 with freight "0". When sent, it is shipped with waybill
        // "YT3000" and logisticsId "3", and in either case the buyer is logged in last.
        String productId = ProductJobTest.product("", description, "80", "0", "杭州市");
        PublishJobTest.logIn(buyerMobile, buyer);
        String orderNo = call("Order/orderSubmit.html", "productId", productId, "addressId", address(buyer, buyerMobile)).get("orderNo");
        alipay(orderNo);
        if (sent) {
            PublishJobTest.logIn(sellerMobile, seller);
            call("Order/orderForShipment.html", "orderNo", orderNo, "logisticsNo", "YT3000", "logisticsId", "3");
            PublishJobTest.logIn(buyerMobile, buyer);
        }
        return orderNo;
    }

    @Test
    public void aRatedOrderShowsItsRatingToBothSidesAndOffersNoSecondOne() throws Exception {
        String orderNo = order("茶农", "13966660301", "茶客", "13966660302", "龙井", true);
        // The order is completed through the server before any screen opens, so the 已完成 tab holds
        // it from the start.
        call("Order/orderAccomplish.html", "orderNo", orderNo);
        String photo = Gallery.photos("#3FBF3F").get(0);

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的订单"));
        OrderListActivity list = next(mine, OrderListActivity.class);
        View done = tab(list, "已完成", 4, "龙井");
        Finger.tap(Finger.text(row(done, "龙井"), "评价"));
        OrderPingActivity ping = next(list, OrderPingActivity.class);
        ((EditText) ping.findViewById(R.id.txtContent)).setText("香气很正");
        Finger.tap(ping.findViewById(R.id.btnAdd));
        Gallery.pick(ping);
        // No star is touched on the rating screen, yet the rating page later shows a value of 5.
        Finger.tap(Finger.text(ping, "确定"));
        OrderPingSuccessActivity success = next(ping, OrderPingSuccessActivity.class);
        Finger.tap(Finger.text(success, "返回"));
        back(ping, success);
        back(list, ping);
        // After rating, the row offers 查看评价 and its btnPing is GONE, so no second rating is
        // offered from the list. The order page repeats the same check through btnViewPing and
        // btnPing.
        ProductJobTest.waitShows(row(done, "龙井"), "查看评价");
        assertEquals(View.GONE, row(done, "龙井").findViewById(R.id.btnPing).getVisibility());

        Finger.tap(Finger.text(row(done, "龙井"), "查看评价"));
        OrderPingInfoActivity rating = next(list, OrderPingInfoActivity.class);
        ProductJobTest.waitShows(rating.findViewById(R.id.txtContent), "香气很正");
        assertEquals(5f, ((StarView) rating.findViewById(R.id.starView)).getValue(), 0);
        assertEquals(View.VISIBLE, ((ViewGroup) rating.findViewById(R.id.contentImage)).getChildAt(0).getVisibility());
        Finger.tap(Finger.text(done, "龙井"));
        OrderInfoActivity info = next(list, OrderInfoActivity.class);
        ProductJobTest.waitShows(info.findViewById(R.id.txtTip), "何不交个朋友");
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnViewPing).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnPing).getVisibility());

        // The seller logs in while the buyer's list is still open. Its 我卖出的 entry then opens the
        // seller's sales, where the same rating shows.
        PublishJobTest.logIn("13966660301", "茶农");
        Finger.tap(Finger.text(list, "我卖出的"));
        SaleOrderListActivity sales = next(list, SaleOrderListActivity.class);
        View sold = tab(sales, "已完成", 4, "龙井");
        Finger.tap(Finger.text(sold, "龙井"));
        SaleOrderInfoActivity sale = next(sales, SaleOrderInfoActivity.class);
        ProductJobTest.waitShows(sale.findViewById(R.id.txtTip), "何不交个朋友");
        Finger.tap(Finger.text(sale, "查看评价"));
        OrderPingInfoActivity sellerSees = next(sale, OrderPingInfoActivity.class);
        ProductJobTest.waitShows(sellerSees.findViewById(R.id.txtContent), "香气很正");
    }

    /** The order of the buyer's (logged in) whose product is the one described. */
    static Map<String, String> order(String type, String description) {
        // Takes the first order in list order whose productTitle equals the description, fetched
        // with state "0". It returns null when none matches, so a get chained on the result
        // throws.
        for (Map<String, String> order : orders(type, "0")) {
            if (order.get("productTitle").equals(description)) {
                return order;
            }
        }
        return null;
    }

    /** The seller's sales, from the Mine tab through 我的订单 and 我卖出的. */
    static SaleOrderListActivity sales() throws Exception {
        // Builds a new Mine screen on each call instead of reusing one, so callers get a sales
        // list opened after their latest login.
        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的订单"));
        OrderListActivity list = next(mine, OrderListActivity.class);
        Finger.tap(Finger.text(list, "我卖出的"));
        return next(list, SaleOrderListActivity.class);
    }

    @Test
    public void theSellerRepricesCancelsShipsAndRemindsAndTheBuyerSeesEachOnTheOrder() throws Exception {
        PublishJobTest.logIn("13966660501", "果园");
        // The apple costs 30 with freight 5. After repricing to 28, its row must show 28 + 5 =
        // 33.00, and the buyer's moneyOrder reads "33.00" too.
        String apple = ProductJobTest.product("", "苹果", "30", "5", "烟台市");
        String pear = ProductJobTest.product("", "梨", "20", "0", "烟台市");
        PublishJobTest.logIn("13966660502", "吃货");
        String addressId = address("吃货", "13966660502");
        String appleOrder = call("Order/orderSubmit.html", "productId", apple, "addressId", addressId).get("orderNo");
        call("Order/orderSubmit.html", "productId", pear, "addressId", addressId);
        PublishJobTest.logIn("13966660501", "果园");

        SaleOrderListActivity sales = sales();
        View unpaid = tab(sales, "待付款", 1, "苹果");
        Finger.tap(Finger.text(row(unpaid, "苹果"), "修改价格"));
        SaleOrderUpdatePriceActivity reprice = next(sales, SaleOrderUpdatePriceActivity.class);
        assertTrue(Finger.shows(reprice.findViewById(R.id.txtPrice), "30.00"));
        assertTrue(Finger.shows(reprice.findViewById(R.id.txtYunFei), "5.00"));
        Finger.tap(Finger.text(reprice, "输入价格"));
        keypad("28");
        Finger.tap(Finger.text(reprice, "确定"));
        // The screen's 確定 is followed by a confirmation dialog, which must be accepted before the
        // success toast.
        Finger.tap(Finger.text(dialog(), "确定"));
        PublishJobTest.waitForToast("价格修改成功");
        back(sales, reprice);
        ProductJobTest.waitShows(row(unpaid, "苹果"), "33.00");
        Finger.tap(Finger.text(unpaid, "梨"));
        SaleOrderInfoActivity pearInfo = next(sales, SaleOrderInfoActivity.class);
        ProductJobTest.waitShows(pearInfo.findViewById(R.id.txtOrderNo), "");
        // The seller cancels the unpaid pear with a reason. The pear then drops out of 待付款 (polled
        // below) and shows 已取消 under 全部, where it is deleted.
        Finger.tap(Finger.text(pearInfo, "取消订单"));
        View reasons = sheet();
        ProductJobTest.waitShows(reasons, "商品已售出");
        Finger.tap(Finger.text(reasons, "商品已售出"));
        Finger.tap(Finger.text(reasons, "提交"));
        PublishJobTest.waitForToast("取消成功");
        back(sales, pearInfo);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Finger.shows(unpaid, "梨");
            }
        });
        View all = tab(sales, "全部", 0, "已取消");
        Finger.tap(Finger.text(row(all, "梨"), "删除订单"));
        Finger.tap(Finger.text(dialog(), "确定"));
        PublishJobTest.waitForToast("订单删除成功");

        PublishJobTest.logIn("13966660502", "吃货");
        // The buyer's side shows the new price on the apple and orderState "2" on the pear. Paying
        // for the apple then puts it under 待发货 for the seller.
        assertEquals("33.00", order("1", "苹果").get("moneyOrder"));
        assertEquals("2", order("1", "梨").get("orderState"));
        alipay(appleOrder);
        PublishJobTest.logIn("13966660501", "果园");

        View toShip = tab(sales, "待发货", 2, "苹果");
        Finger.tap(Finger.text(toShip, "发货"));
        SaleOrderFaHuoActivity ship = next(sales, SaleOrderFaHuoActivity.class);
        // The waybill number goes into the hapu.scan.result system property, and camera and
        // storage permissions are granted before 扫一扫. The same number is later expected in
        // txtExpressNo.
        System.setProperty("hapu.scan.result", "ZT7788");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Finger.tap(Finger.text(ship, "扫一扫"));
        ScannerActivity scanner = next(ship, ScannerActivity.class);
        CaptureActivity camera = next(scanner, CaptureActivity.class);
        // Results travel back from the camera to the scanner, then from the scanner to the ship
        // screen, in that order.
        back(scanner, camera);
        back(ship, scanner);
        Finger.tap(Finger.text(ship, "选择快递"));
        SelectExpressActivity couriers = next(ship, SelectExpressActivity.class);
        ProductJobTest.waitShows(couriers.getWindow().getDecorView(), "中通快递");
        Finger.tap(Finger.text(couriers, "中通快递"));
        back(ship, couriers);
        assertTrue(Finger.shows(ship.findViewById(R.id.txtExpressNo), "ZT7788"));
        Finger.tap(Finger.text(ship, "确定"));
        PublishJobTest.waitForToast("订单已发货");
        back(sales, ship);
        View toReceive = tab(sales, "待收货", 3, "苹果");
        Finger.tap(Finger.text(toReceive, "提醒收货"));
        PublishJobTest.waitForToast("提醒成功");
        Finger.tap(Finger.text(toReceive, "苹果"));
        SaleOrderInfoActivity info = next(sales, SaleOrderInfoActivity.class);
        ProductJobTest.waitShows(info.findViewById(R.id.txtOrderNo), appleOrder);
        // The buyer's nickname must arrive as the nickName extra of the intent that 私信 starts.
        Finger.tap(Finger.text(info, "私信"));
        assertEquals("吃货", Finger.started(info).getStringExtra("nickName"));

        PublishJobTest.logIn("13966660502", "吃货");
        Map<String, String> bought = order("1", "苹果");
        // On the buyer's side after shipment the apple reads orderState "4" with the picked
        // courier and the scanned number, while the cancelled pear still reads "2".
        assertEquals("4", bought.get("orderState"));
        assertEquals("中通快递", bought.get("logisticsName"));
        assertEquals("ZT7788", bought.get("logisticsNo"));
        assertEquals("2", order("1", "梨").get("orderState"));
    }

    /** The buyer's refund page of the order, from its row in the list's 全部 tab. */
    static RefundDetailActivity refundPage(OrderListActivity list, String description, String rowState, String state) throws Exception {
        // rowState is text the 全部 page must show before its row is used, which makes tab keep
        // refreshing until the newest refund state has reached the list. state is then awaited on
        // the refund page itself.
        View all = tab(list, "全部", 0, rowState);
        Finger.tap(Finger.text(row(all, description), "退款详情"));
        RefundDetailActivity refund = next(list, RefundDetailActivity.class);
        ProductJobTest.waitShows(refund.findViewById(R.id.txtStateName), state);
        return refund;
    }

    /** The seller's refund page of the order, through the sale's details. */
    static RefundSaleDetailActivity saleRefundPage(String description, String state) throws Exception {
        SaleOrderListActivity sales = sales();
        View all = tab(sales, "全部", 0, description);
        Finger.tap(Finger.text(all, description));
        SaleOrderInfoActivity info = next(sales, SaleOrderInfoActivity.class);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sale's page shows btnTuiKuanDetail only after its data arrives, so the tap
                // waits until the button is visible.
                return info.findViewById(R.id.btnTuiKuanDetail).getVisibility() == View.VISIBLE;
            }
        });
        Finger.tap(Finger.text(info, "退款详情"));
        RefundSaleDetailActivity refund = next(info, RefundSaleDetailActivity.class);
        ProductJobTest.waitShows(refund.findViewById(R.id.txtStateName), state);
        return refund;
    }

    static String balance() {
        // Returns the logged-in user's wallet balance as the string the server sends, for example
        // "25.00".
        return HttpUtil.doPost("AccountBalanceDetail/queryAccountBalance.html", new HashMap<String, String>()).getMapList().get("accountBalance");
    }

    @Test
    public void aRefundIsAgreedAndTheWalletPaidBackAndAnotherIsRefusedWithAReasonThenRevoked() throws Exception {
        // Worked balance: the sale leaves 60.00. Paying the cup (25) and the bag (10) from the
        // wallet, with the password set through the server, leaves 60 − 25 − 10 = 25.00.
        sale("退款人", "13966660401", "旧书", "60");
        PublishJobTest.logIn("13966660402", "杯店");
        String cup = ProductJobTest.product("", "水杯", "25", "0", "杭州市");
        String bag = ProductJobTest.product("", "布袋", "10", "0", "杭州市");
        PublishJobTest.logIn("13966660401", "退款人");
        String addressId = address("退款人", "13966660401");
        call("AccountBalanceDetail/setAccountBalanceSecret.html", "accountBalanceSecret", "123456");
        for (String productId : new String[]{cup, bag}) {
            String orderNo = call("Order/orderSubmit.html", "productId", productId, "addressId", addressId).get("orderNo");
            call("AccountBalanceDetail/checkPresentSecret.html", "orderNo", orderNo, "accountBalanceSecret", "123456");
        }
        assertEquals("25.00", balance());

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的订单"));
        OrderListActivity list = next(mine, OrderListActivity.class);
        View toShip = tab(list, "待发货", 2, "水杯");
        Finger.tap(Finger.text(row(toShip, "水杯"), "申请退款"));
        RefundApplyActivity apply = next(list, RefundApplyActivity.class);
        RefundApplyNextActivity form = next(apply, RefundApplyNextActivity.class);
        // An empty description is rejected with the toast 请输入描述内容. The form succeeds only once
        // text and a reason are both given.
        Finger.tap(Finger.text(form, "确定"));
        assertEquals("请输入描述内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.txtContent)).setText("不想等了");
        Finger.tap(Finger.text(form, "选择原因"));
        Finger.tap(Finger.text(sheet(), "未按约定时间发货"));
        Finger.tap(Finger.text(form, "确定"));
        OrderPingSuccessActivity sent = next(form, OrderPingSuccessActivity.class);
        Finger.tap(Finger.text(sent, "返回"));
        back(form, sent);
        back(apply, form);
        // After the results are handed back, the list itself opens the new refund's detail page.
        back(list, apply);
        RefundDetailActivity refund = next(list, RefundDetailActivity.class);
        ProductJobTest.waitShows(refund.findViewById(R.id.txtStateName), "已提交");
        // This refund-only case shows three step views on the detail page. The return case later
        // shows five.
        assertEquals(3, ((ViewGroup) refund.findViewById(R.id.contentStep)).getChildCount());

        PublishJobTest.logIn("13966660402", "杯店");
        RefundSaleDetailActivity seller = saleRefundPage("水杯", "请处理退款申请");
        Finger.tap(Finger.text(seller, "同意退款"));
        // Agreeing closes the seller's page by itself. The buyer is then refunded 25, giving 25.00
        // + 25.00 = 50.00.
        finished(seller);
        PublishJobTest.logIn("13966660401", "退款人");
        assertEquals("50.00", balance());
        refundPage(list, "水杯", "退款成功", "退款成功");

        String bagOrder = order("1", "布袋").get("orderNo");
        // The second refund is applied through the server rather than the screens, with backMoney
        // "10", equal to the bag's whole price.
        call("refund/refundApply.html", "orderNo", bagOrder, "type", "2", "reason", "其他", "question", "不要了", "backMoney", "10", "stateOrder", "2", "number", "1", "image", "");
        PublishJobTest.logIn("13966660402", "杯店");
        // the sales list offers the open refund on its row
        SaleOrderListActivity sales = sales();
        // Here the row's own 退款详情 button is used, whereas saleRefundPage reaches the refund
        // through the sale's detail page.
        Finger.tap(Finger.text(row(tab(sales, "全部", 0, "布袋"), "布袋"), "退款详情"));
        seller = next(sales, RefundSaleDetailActivity.class);
        ProductJobTest.waitShows(seller.findViewById(R.id.txtStateName), "请处理退款申请");
        Finger.tap(Finger.text(seller, "拒绝申请"));
        RefundSaleRevokeActivity refuse = next(seller, RefundSaleRevokeActivity.class);
        ((EditText) refuse.findViewById(R.id.txtContent)).setText("已经打包好了");
        Finger.tap(Finger.text(refuse, "选择原因"));
        View reasons = sheet();
        // Whatever label the first reason in the sheet's contentList has is tapped. The text then
        // shown in txtReason is kept so it can be matched on the buyer's page.
        Finger.tap(Finger.text(reasons, ((android.widget.TextView) ((ViewGroup) reasons.findViewById(R.id.contentList)).getChildAt(0).findViewById(R.id.button)).getText().toString()));
        String reason = ((android.widget.TextView) refuse.findViewById(R.id.txtReason)).getText().toString();
        Gallery.photos("#BF3F7F");
        Finger.tap(refuse.findViewById(R.id.btnAdd));
        Gallery.pick(refuse);
        Finger.tap(Finger.text(refuse, "确定"));
        finished(refuse);

        PublishJobTest.logIn("13966660401", "退款人");
        refund = refundPage(list, "布袋", "退款中", "卖家已拒绝");
        // On the buyer's side the refusal shows with the seller's reason. The reason page shows
        // the typed text and the attached image.
        assertTrue(Finger.shows(refund.findViewById(R.id.txtReasonSeller), reason));
        Finger.tap(Finger.text(refund, "拒绝原因"));
        RefundDetailRevokeReasonActivity why = next(refund, RefundDetailRevokeReasonActivity.class);
        assertTrue(Finger.shows(why.getWindow().getDecorView(), "已经打包好了"));
        assertEquals(View.VISIBLE, ((ViewGroup) why.findViewById(R.id.contentImage)).getChildAt(0).getVisibility());
        Finger.tap(Finger.text(refund, "撤销申请"));
        Finger.tap(Finger.text(dialog(), "确定"));
        finished(refund);
        // After the buyer revokes, the bag's order reads orderState "3" again on the buyer's side.
        assertEquals("3", order("1", "布袋").get("orderState"));
    }

    /** Fills the return number by the scanner and picks the courier, on the screen that offers them. */
    static void waybill(Activity screen, String number, String courier) throws Exception {
        // Runs the same scan and courier steps as the seller's shipment, with results handed back
        // from camera to scanner, then from scanner to the screen.
        System.setProperty("hapu.scan.result", number);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Finger.tap(Finger.text(screen, "扫一扫"));
        ScannerActivity scanner = next(screen, ScannerActivity.class);
        CaptureActivity camera = next(scanner, CaptureActivity.class);
        back(scanner, camera);
        back(screen, scanner);
        Finger.tap(Finger.text(screen, "选择快递"));
        SelectExpressActivity couriers = next(screen, SelectExpressActivity.class);
        ProductJobTest.waitShows(couriers.getWindow().getDecorView(), courier);
        Finger.tap(Finger.text(couriers, courier));
        back(screen, couriers);
    }

    @Test
    public void aReturnGoesToTheSellersAddressComesBackAndIsRefunded() throws Exception {
        PublishJobTest.logIn("13966660701", "鞋店");
        // The seller adds an address before selling. The return-address page later shows it,
        // awaited by the street that every address() call uses.
        address("鞋店仓库", "13966660701");
        order("鞋店", "13966660701", "穿鞋人", "13966660702", "跑鞋", true);

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine, "我的订单"));
        OrderListActivity list = next(mine, OrderListActivity.class);
        View toReceive = tab(list, "待收货", 3, "跑鞋");
        Finger.tap(Finger.text(toReceive, "跑鞋"));
        OrderInfoActivity info = next(list, OrderInfoActivity.class);
        ProductJobTest.waitShows(info.findViewById(R.id.txtStateName), "等待买家确认收货");
        Finger.tap(Finger.text(info, "申请退款"));
        RefundApplyActivity apply = next(info, RefundApplyActivity.class);
        // 退货退款 starts the return-and-refund path, whose detail page shows five steps instead of
        // three.
        Finger.tap(Finger.text(apply, "退货退款"));
        RefundApplyNextActivity form = next(apply, RefundApplyNextActivity.class);
        ((EditText) form.findViewById(R.id.txtContent)).setText("尺码小了");
        Finger.tap(Finger.text(form, "选择原因"));
        Finger.tap(Finger.text(sheet(), "尺寸/容量与商品描述不符"));
        Finger.tap(Finger.text(form, "确定"));
        OrderPingSuccessActivity sent = next(form, OrderPingSuccessActivity.class);
        Finger.tap(Finger.text(sent, "返回"));
        back(form, sent);
        back(apply, form);
        back(info, apply);
        back(list, info);
        RefundDetailActivity refund = next(list, RefundDetailActivity.class);
        ProductJobTest.waitShows(refund.findViewById(R.id.txtStateName), "已提交");
        assertEquals(5, ((ViewGroup) refund.findViewById(R.id.contentStep)).getChildCount());

        PublishJobTest.logIn("13966660701", "鞋店");
        RefundSaleDetailActivity seller = saleRefundPage("跑鞋", "请处理退货申请");
        Finger.tap(Finger.text(seller, "聊天"));
        assertEquals("穿鞋人", Finger.started(seller).getStringExtra("nickName"));
        // Agreeing to the return opens the send-address page. 发送地址 returns to the seller's page,
        // which then closes itself.
        Finger.tap(Finger.text(seller, "同意退货"));
        RefundSaleSendAddressActivity returnTo = next(seller, RefundSaleSendAddressActivity.class);
        ProductJobTest.waitShows(returnTo.findViewById(R.id.txtAddress), "文三路100号");
        Finger.tap(Finger.text(returnTo, "发送地址"));
        back(seller, returnTo);
        finished(seller);

        PublishJobTest.logIn("13966660702", "穿鞋人");
        refund = refundPage(list, "跑鞋", "退款中", "请退货并填写物流信息");
        Finger.tap(Finger.text(refund, "寄回商品"));
        RefundDetailEditLogisticsActivity waybill = next(refund, RefundDetailEditLogisticsActivity.class);
        // The courier picked here is the one the seller's logistics page must show later, together
        // with the scanned number.
        waybill(waybill, "JD5566", "圆通速递");
        Finger.tap(Finger.text(waybill, "确定"));
        back(refund, waybill);
        finished(refund);

        PublishJobTest.logIn("13966660701", "鞋店");
        seller = saleRefundPage("跑鞋", "请确认收货");
        Finger.tap(Finger.text(seller, "查看物流"));
        OrderLogisticsActivity logistics = next(seller, OrderLogisticsActivity.class);
        assertTrue(Finger.shows(logistics.getWindow().getDecorView(), "圆通速递") && Finger.shows(logistics.getWindow().getDecorView(), "JD5566"));
        // Once the seller sees the return in transit and agrees, the buyer's list and refund page
        // both read 退款成功.
        Finger.tap(Finger.text(seller, "同意退款"));
        finished(seller);

        PublishJobTest.logIn("13966660702", "穿鞋人");
        refund = refundPage(list, "跑鞋", "退款成功", "退款成功");
    }

    @Test
    public void ordersMoveOnlyByTheirPartiesAndOnlyFromTheStatesTheScreensOffer() {
        PublishJobTest.logIn("13966660801", "规则卖家");
        String productId = ProductJobTest.product("", "台灯", "40", "0", "杭州市");
        String sellerAddress = address("规则卖家", "13966660801");
        // A seller ordering their own product gets no orderNo back.
        assertEquals(null, call("Order/orderSubmit.html", "productId", productId, "addressId", sellerAddress).get("orderNo"));
        PublishJobTest.logIn("13966660802", "规则买家");
        // A buyer using the seller's address gets no orderNo either. Only the buyer's own address
        // works.
        assertEquals(null, call("Order/orderSubmit.html", "productId", productId, "addressId", sellerAddress).get("orderNo"));
        String orderNo = call("Order/orderSubmit.html", "productId", productId, "addressId", address("规则买家", "13966660802")).get("orderNo");
        Map<String, String> wallet = new HashMap<>();
        wallet.put("orderNo", orderNo);
        wallet.put("accountBalanceSecret", "654321");
        call("AccountBalanceDetail/setAccountBalanceSecret.html", "accountBalanceSecret", "654321");
        // The new buyer's wallet holds nothing, so paying with the just-set password fails with
        // the message 余额不足.
        assertEquals("余额不足", HttpUtil.doPost("AccountBalanceDetail/checkPresentSecret.html", wallet).getMessage());
        // Shipping is refused while the buyer is logged in and the order is unpaid. Completion is
        // then refused after payment but before shipment.
        assertFalse(HttpUtil.doPost("Order/orderForShipment.html", ToolUtil.createMap("orderNo", orderNo)).isSuccess());
        alipay(orderNo);
        assertFalse(HttpUtil.doPost("Order/orderAccomplish.html", ToolUtil.createMap("orderNo", orderNo)).isSuccess());
        Map<String, String> tooMuch = new HashMap<>();
        tooMuch.put("orderNo", orderNo);
        tooMuch.put("type", "2");
        tooMuch.put("reason", "其他");
        tooMuch.put("backMoney", "41");
        // Worked limit: the lamp costs 40 with freight 0, so backMoney 41 is refused and 40, the
        // full amount, is accepted.
        assertFalse(HttpUtil.doPost("refund/refundApply.html", ToolUtil.mapToJson(tooMuch)).isSuccess());
        tooMuch.put("backMoney", "40");
        assertTrue(HttpUtil.doPost("refund/refundApply.html", ToolUtil.mapToJson(tooMuch)).isSuccess());
        // With a refund open, the buyer cannot delete the order.
        assertFalse(HttpUtil.doPost("Order/delOrder.html", ToolUtil.createMap("orderNo", orderNo)).isSuccess());
        PublishJobTest.logIn("13966660801", "规则卖家");
        // The seller cannot revoke the buyer's refund. Its id comes from
        // refund/getRefundDetail.html under the seller's login.
        assertFalse(HttpUtil.doPost("refund/cancelRefundApply.html", ToolUtil.createMap("id", call("refund/getRefundDetail.html", "orderNo", orderNo).get("id"))).isSuccess());
        assertEquals("7", order("2", "台灯").get("orderState"));
    }
}
