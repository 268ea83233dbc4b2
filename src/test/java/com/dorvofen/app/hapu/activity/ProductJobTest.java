/*
 * Robolectric tests that drive the product screens and check each outcome both on screen and
 * through direct HttpUtil posts to the server. Each test logs a user in with PublishJobTest.logIn
 * and seeds circles and products by HTTP. It then builds the activities one at a time, passing the
 * Intent one screen started into the next and handing finish results back with receiveResult. The
 * helpers share no fields: sheet, keys and comment read whatever popup the application opened
 * last, so each must follow the tap that opens that popup. Views filled from the server are
 * checked through waitShows or Finger.waitFor.
 */
package com.dorvofen.app.hapu.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;

import com.dorvofen.app.hapu.Finger;
import com.dorvofen.app.hapu.Gallery;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.order.OrderConfirmActivity;
import com.dorvofen.app.hapu.activity.product.CityProductSearchActivity;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.activity.product.ProductXiaJiaActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductAddActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductUpdateActivity;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product jobs: publishing, editing, viewing and acting on a product, and managing one's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobTest extends JobTest {

    /**
     * Waits until the view shows the text by passing Finger.waitFor a check that calls
     * Finger.shows on each poll; used wherever the content comes from the server.
     */
    public static void waitShows(final View view, final String text) throws Exception {
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Finger.shows(view, text);
            }
        });
    }

    /** Types the keys on the price sheet that is open. */
    private static void keys(View sheet, String keys) throws Exception {
        // Each character is tapped as the key labelled with it, so "1200" taps 1, 2, 0, 0 in turn,
        // and every character must have a key on the sheet.
        for (char key : keys.toCharArray()) {
            Finger.tap(Finger.text(sheet, "" + key));
        }
    }

    @Test
    public void aProductWithTwoPicturesShowsInMyGoodsItsCircleAndItsCitysKind() throws Exception {
        // The seller is logged in first, so the circle, the product and the later server queries
        // all belong to this user.
        PublishJobTest.logIn("13977770011", "卖家");
        String socialId = PublishJobTest.circleAt("二手圈", "31.2304,121.4737,上海市,上海市,黄浦区,上海市黄浦区人民大道200号");
        // the picker is an embedded tab that Robolectric can't host: its result is where this starts
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toPicker = PublishJobTest.openPicker(main, "发好物");
        Intent picked = new Intent().putStringArrayListExtra("images", new ArrayList<>(Gallery.photos("#7F3FBF", "#3FBFBF")));
        // The picked photos come back as the picker's result, and main answers by starting the add
        // screen, whose Intent is read next.
        shadowOf(main).receiveResult(toPicker, 12312435, picked);
        Intent toAdd = Finger.started(main);
        ProductAddActivity add = Robolectric.buildActivity(ProductAddActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.txtContent)).setText("九成新相机");
        PublishJobTest.pick(add, "选择圈子", "二手圈");
        PublishJobTest.pick(add, "选择分类", "手机");
        PublishJobTest.pick(add, "选择位置", "上海市黄浦区人民大道200号");
        Finger.tap(Finger.text(add, "确定"));
        // With no price set, tapping 确定 only raises this prompt; the price sheet is filled below
        // before the second tap publishes.
        assertEquals("请输入商品价格", ShadowToast.getTextOfLatestToast());
        Finger.tap(Finger.text(add, "选择价格"));
        View prices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        keys(prices, "1200");
        // Tapping the freight row sends the next keys to the freight field, so "10" becomes the
        // freight stored as "10.0" below, while "1200" stays the price.
        Finger.tap(prices.findViewById(R.id.contentYunFei));
        keys(prices, "10");
        Finger.tap(Finger.text(prices, "确定"));
        Finger.tap(Finger.text(add, "确定"));
        assertTrue(add.isFinishing());
        // The add screen finishes with a result that main must receive before the publish toast is
        // awaited.
        shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        PublishJobTest.waitForToast("发布成功");

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine.findViewById(R.id.tab_home), "有货"));
        waitShows(mine.findViewById(R.id.viewPager), "九成新相机");
        // The product was published under the category 手机, yet it is found through this kind "1"
        // list named 数码, in the circle's city of 上海市.
        Intent kind = new Intent().putExtra("city", "上海市").putExtra("kind", "1").putExtra("kindName", "数码");
        CityProductSearchActivity city = Robolectric.buildActivity(CityProductSearchActivity.class, kind).setup().get();
        waitShows(city.getWindow().getDecorView(), "九成新相机");
        // A price typed as "1200" is shown with one decimal and the currency sign.
        assertTrue(Finger.shows(city.getWindow().getDecorView(), "￥1200.0"));
        Map<String, String> circle = new HashMap<>();
        circle.put("socialId", socialId);
        // The circle was created just above, so the first product it holds is the one published
        // here.
        Map<String, String> product = HttpUtil.doPost("product/selectProductBySocialId.html", circle).getResultList().get(0);
        assertEquals("九成新相机", product.get("productDes"));
        assertEquals("10.0", product.get("productTransportPrice"));
        // Both picked photos are stored in the product's image list.
        assertEquals(2, com.dorvofen.app.hapu.util.ToolUtil.jsonToList(product.get("productImg")).size());
    }

    /** A product of the user's into the circle, on sale in the city. */
    static String product(String socialId, String description, String price, String freight, String city) {
        Map<String, String> product = new HashMap<>();
        product.put("productDes", description);
        product.put("productName", description);
        product.put("productPrice", price);
        product.put("productTransportPrice", freight);
        product.put("publishCity", city);
        // Every seeded product gets the same GPS point, whatever city is passed.
        product.put("publishGps", "30.27,120.15");
        product.put("kind", "101");
        product.put("productStockNum", "1");
        product.put("socialId", socialId);
        // The single master image path is built from the price, so a price of "88" gives
        // product/img/88.jpg.
        product.put("productImg", "[{\"url\":\"product/img/" + price + ".jpg\",\"urlType\":1,\"isMaster\":1}]");
        // The new product's id comes back in the response map and is what details and the other
        // product calls take.
        return HttpUtil.doPost("product/addProduct.html", product).getMapList().get("productId");
    }

    /** The product as the city's goods list shows it, opened by a tap. */
    static ProductInfoActivity open(String city, String description) throws Exception {
        Intent kind = new Intent().putExtra("city", city).putExtra("kind", "1").putExtra("kindName", "数码");
        CityProductSearchActivity goods = Robolectric.buildActivity(CityProductSearchActivity.class, kind).setup().get();
        waitShows(goods.getWindow().getDecorView(), description);
        Finger.tap(Finger.text(goods, description));
        // The tap on the list item starts the product screen, and the Intent it started is used to
        // build that screen here.
        ProductInfoActivity product = Robolectric.buildActivity(ProductInfoActivity.class, Finger.started(goods)).setup().get();
        waitShows(product.findViewById(R.id.txtProductTitle), description);
        return product;
    }

    private static Map<String, String> details(String productId) {
        Map<String, String> product = new HashMap<>();
        product.put("productId", productId);
        // The detail is read as whoever is logged in at the time, so hasPraise and hasCollect
        // reflect the current user.
        return HttpUtil.doPost("product/productDetail.html", product).getMapList();
    }

    /** Sends the text from the bottom input that the screen opened, and waits for it in the comments. */
    private static void comment(ViewGroup comments, String text) throws Exception {
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) input.findViewById(R.id.txtValue)).setText(text);
        Finger.tap(Finger.text(input, "评论"));
        waitShows(comments, text);
    }

    @Test
    public void aBuyerPraisesCollectsAndCommentsOnAProductAndReachesItsSellerAndCircle() throws Exception {
        PublishJobTest.logIn("13977770021", "摊主");
        Map<String, String> circle = new HashMap<>();
        circle.put("socialTitle", "灯具圈");
        String socialId = HttpUtil.doPost("social/createSocial.html", circle).getMapList().get("socialId");
        String productId = product(socialId, "复古台灯", "88", "0", "杭州市");
        PublishJobTest.logIn("13977770022", "淘客");

        ProductInfoActivity product = open("杭州市", "复古台灯");
        // The product screen, opened by the buyer, names the seller who created the product.
        assertTrue(Finger.shows(product.findViewById(R.id.txtNickName), "摊主"));
        // The product was seeded with freight "0", and the free-shipping label shows for it.
        assertEquals(View.VISIBLE, product.findViewById(R.id.txtBaoYou).getVisibility());
        // The buyer sees no manage button.
        assertEquals(View.GONE, product.findViewById(R.id.btnManager).getVisibility());
        Finger.tap(Finger.text(product, "赞"));
        waitShows(product.findViewById(R.id.txtContentZanCount), "1");
        assertEquals("1", details(productId).get("hasPraise"));
        // Praise toggles: the second tap takes the count back from 1 to 0 on screen and on the
        // server.
        Finger.tap(Finger.text(product, "赞"));
        waitShows(product.findViewById(R.id.txtContentZanCount), "0");
        assertEquals("0", details(productId).get("praiseNum"));
        Finger.tap(Finger.text(product, "收藏"));
        waitShows(product.findViewById(R.id.txtCollectNum), "1");
        // A collected product shows the red collect drawable, checked by the resource it was
        // created from.
        assertEquals(R.drawable.shoucang_red, shadowOf(((ImageView) product.findViewById(R.id.imgCollect)).getDrawable()).getCreatedFromResId());
        assertEquals("1", details(productId).get("hasCollect"));

        ViewGroup comments = product.findViewById(R.id.contentPing);
        waitShows(comments, "还没有任何留言");
        Finger.tap(Finger.text(product, "评论"));
        comment(comments, "还有货吗");
        assertFalse(Finger.shows(comments, "还没有任何留言"));
        // Tapping an existing comment opens the input again, so "有的" is sent as a reply;
        // commentNum then counts both comments as 2.
        Finger.tap(Finger.text(comments, "还有货吗"));
        comment(comments, "有的");
        assertEquals("2", details(productId).get("commentNum"));

        Finger.tap(Finger.text(product, "立即购买"));
        // These taps only check which screen each button starts; the started activities are not
        // built.
        assertEquals(OrderConfirmActivity.class.getName(), Finger.started(product).getComponent().getClassName());
        Finger.tap(Finger.text(product, "聊天"));
        assertEquals(ChatActivity.class.getName(), Finger.started(product).getComponent().getClassName());
        Finger.tap(Finger.text(product, "圈子详情"));
        Intent toCircle = Finger.started(product);
        assertEquals(QQInfoActivity.class.getName(), toCircle.getComponent().getClassName());
        // The circle link carries the product's circle id to the circle screen.
        assertEquals(socialId, toCircle.getStringExtra("socialId"));
    }

    private static View sheet() {
        // Read afresh on each call, so after a menu action opens a new popup, the next call
        // returns that new popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the menu's action and 确定 in the dialog that asks, then waits for the toast. */
    private static void confirm(String action, String done) throws Exception {
        Finger.tap(Finger.text(sheet(), action));
        // The action opens a dialog asking for confirmation, and only its 确定 sends the change.
        Finger.tap(Finger.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        PublishJobTest.waitForToast(done);
    }

    /** Whether the city's goods list (of this test's products alone) shows the text, once it has loaded. */
    private static boolean onSale(String city, final String text) throws Exception {
        Intent kind = new Intent().putExtra("city", city).putExtra("kind", "1").putExtra("kindName", "数码");
        // The view is declared final so the polling check below can read it.
        final View goods = Robolectric.buildActivity(CityProductSearchActivity.class, kind).setup().get().getWindow().getDecorView();
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends either when the text appears or when the list shows "未找到相关内容", so
                // a list without the text still ends the wait.
                return Finger.shows(goods, text) || Finger.shows(goods, "未找到相关内容");
            }
        });
        return Finger.shows(goods, text);
    }

    @Test
    public void theSellerMarksDownTakesOffPutsBackAndDeletesAProduct() throws Exception {
        PublishJobTest.logIn("13977770031", "老板");
        Map<String, String> circle = new HashMap<>();
        circle.put("socialTitle", "家具圈");
        String productId = product(HttpUtil.doPost("social/createSocial.html", circle).getMapList().get("socialId"), "旧书架", "100", "10", "苏州市");

        ProductInfoActivity product = open("苏州市", "旧书架");
        // The seller sees no buy button on their own product.
        assertEquals(View.GONE, product.findViewById(R.id.btnBuy).getVisibility());
        Finger.tap(Finger.text(product, "管理"));
        Finger.tap(Finger.text(sheet(), "降价"));
        View prices = sheet();
        Finger.tap(prices.findViewById(R.id.content2));
        // For the price of 100 this option fills the field with 50.00, which is then shown as 50.0
        // and listed as ￥50.0.
        assertEquals("50.00", ((EditText) prices.findViewById(R.id.txtValue)).getText().toString());
        Finger.tap(Finger.text(prices, "确定"));
        waitShows(product.findViewById(R.id.txtPrice), "50.0");
        assertTrue(onSale("苏州市", "￥50.0"));

        Finger.tap(Finger.text(product, "管理"));
        confirm("下架", "下架成功");
        // Confirming the take-down starts the taken-down list, which then holds the product, while
        // the city list no longer shows it.
        ProductXiaJiaActivity off = Robolectric.buildActivity(ProductXiaJiaActivity.class, Finger.started(product)).setup().get();
        waitShows(off.getWindow().getDecorView(), "旧书架");
        assertFalse(onSale("苏州市", "旧书架"));

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine.findViewById(R.id.tab_home), "有货"));
        View goods = mine.findViewById(R.id.viewPager);
        waitShows(goods, "旧书架");
        Finger.tap(Finger.text(goods, "更多"));
        // The product is off sale, so its menu offers 上架 in place of 下架.
        assertFalse(Finger.shows(sheet(), "下架"));
        confirm("上架", "上架成功");
        assertTrue(onSale("苏州市", "旧书架"));

        Finger.tap(Finger.text(goods, "旧书架"));
        Intent toProduct = Finger.started(mine);
        // The product screen is rebuilt from the Intent the seller's own list started, so its
        // finish result can go back to that list.
        product = Robolectric.buildActivity(ProductInfoActivity.class, toProduct).setup().get();
        waitShows(product.findViewById(R.id.txtProductTitle), "旧书架");
        Finger.tap(Finger.text(product, "管理"));
        confirm("删除", "删除成功");
        assertTrue(product.isFinishing());
        // Only after the list receives the finished screen's result is the product expected to
        // leave it.
        shadowOf(mine).receiveResult(toProduct, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Finger.shows(goods, "旧书架");
            }
        });
        assertFalse(onSale("苏州市", "旧书架"));
        // Once deleted, the product's detail lookup fails.
        assertFalse(HttpUtil.doPost("product/productDetail.html", ToolUtil.createMap("productId", productId)).isSuccess());
    }

    @Test
    public void anEditedProductShowsItsNewDescriptionPicturesAndFreeShipping() throws Exception {
        PublishJobTest.logIn("13977770041", "店家");
        Map<String, String> circle = new HashMap<>();
        circle.put("socialTitle", "乐器圈");
        String productId = product(HttpUtil.doPost("social/createSocial.html", circle).getMapList().get("socialId"), "二手吉他", "300", "20", "无锡市");
        Map<String, String> second = new HashMap<>();
        second.put("productId", productId);
        second.put("productDes", "二手吉他");
        second.put("productName", "二手吉他");
        second.put("productPrice", "300");
        second.put("productStockNum", "1");
        second.put("productTransportPrice", "20");
        second.put("publishCity", "无锡市");
        second.put("publishGps", "31.49,120.31");
        second.put("kind", "101");
        // product was given the circle id inline, so it is read back from the detail for the full
        // modification.
        second.put("socialId", details(productId).get("socialId"));
        // The product is first given two pictures, front and back, so the edit below has one to
        // remove.
        second.put("productImg", "[{\"url\":\"product/img/front.jpg\",\"urlType\":1,\"isMaster\":1},{\"url\":\"product/img/back.jpg\",\"urlType\":1,\"isMaster\":0}]");
        assertTrue(HttpUtil.doPost("product/modProduct.html", second).isSuccess());

        MineActivity5 mine = Robolectric.buildActivity(MineActivity5.class).setup().get();
        Finger.tap(Finger.text(mine.findViewById(R.id.tab_home), "有货"));
        View goods = mine.findViewById(R.id.viewPager);
        waitShows(goods, "二手吉他");
        Finger.tap(Finger.text(goods, "更多"));
        Finger.tap(Finger.text(sheet(), "编辑"));
        Intent toEdit = Finger.started(mine);
        ProductUpdateActivity edit = Robolectric.buildActivity(ProductUpdateActivity.class, toEdit).setup().get();
        waitShows(edit.findViewById(R.id.txtContent), "二手吉他");
        assertTrue(Finger.shows(edit.findViewById(R.id.txtQQ), "乐器圈") && Finger.shows(edit.findViewById(R.id.txtProductType), "手机"));
        assertTrue(Finger.shows(edit.findViewById(R.id.txtPrice), "300"));
        ((EditText) edit.findViewById(R.id.txtContent)).setText("二手吉他，送琴包");
        ViewGroup pictures = edit.findViewById(R.id.contentImage);
        // Removing the first picture drops front.jpg, leaving back.jpg as the only image kept.
        Finger.tap(pictures.getChildAt(0).findViewById(R.id.imgClose));
        Finger.tap(Finger.text(edit, "选择价格"));
        View prices = sheet();
        keys(prices, "280");
        Finger.tap(prices.findViewById(R.id.contentYunFei));
        keys(prices, "20");
        // Tapping the checkbox after keying "20" as freight makes the saved freight 0.0, and the
        // free-shipping label shows on the edited product.
        Finger.tap(prices.findViewById(R.id.checkbox));
        Finger.tap(Finger.text(prices, "确定"));
        Finger.tap(Finger.text(edit, "确定"));
        PublishJobTest.waitForToast("修改成功");
        assertTrue(edit.isFinishing());

        Map<String, String> edited = details(productId);
        assertEquals("二手吉他，送琴包", edited.get("productDes"));
        assertEquals("280.0", edited.get("productPrice"));
        assertEquals("0.0", edited.get("productTransportPrice"));
        List<Map<String, String>> kept = ToolUtil.jsonToList(edited.get("productImg"));
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).get("url").endsWith("product/img/back.jpg"));
        ProductInfoActivity product = open("无锡市", "二手吉他，送琴包");
        assertEquals(View.VISIBLE, product.findViewById(R.id.txtBaoYou).getVisibility());
    }

    @Test
    public void onlyTheSellerChangesAProductAndOnlyFromTheStatesItsMenuOffers() {
        PublishJobTest.logIn("13977770051", "货主");
        Map<String, String> circle = new HashMap<>();
        circle.put("socialTitle", "杂货圈");
        String productId = product(HttpUtil.doPost("social/createSocial.html", circle).getMapList().get("socialId"), "旧台扇", "40", "0", "南京市");
        Map<String, String> it = ToolUtil.createMap("productId", productId);
        // The product is already on sale, so even its seller cannot put it on sale again.
        assertFalse(HttpUtil.doPost("product/sellProduct.html", it).isSuccess());
        Map<String, String> price = new HashMap<>(it);
        price.put("price", "便宜点");
        // A price that is not a number is refused.
        assertFalse(HttpUtil.doPost("product/modProductPrice.html", price).isSuccess());

        PublishJobTest.logIn("13977770052", "路人");
        assertFalse(HttpUtil.doPost("product/offProduct.html", it).isSuccess());
        assertFalse(HttpUtil.doPost("product/delProduct.html", it).isSuccess());
        Map<String, String> mine = new HashMap<>();
        // The second user has no products of their own, and the seller's product is not in this
        // list.
        assertEquals(0, HttpUtil.doPost("product/myProductList.html", mine).getResultList().size());

        PublishJobTest.logIn("13977770053", "货主二");
        // A third user cannot modify the product, even with its id.
        assertFalse(HttpUtil.doPost("product/modProduct.html", it).isSuccess());
        Map<String, String> goods = new HashMap<>();
        goods.put("userNo", details(productId).get("createUserNo"));
        // Listing the creator's products on sale still returns one, so none of the refused calls
        // above took the product off sale.
        assertEquals(1, HttpUtil.doPost("product/onSellProductList.html", goods).getResultList().size());
    }
}
