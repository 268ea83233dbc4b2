/*
 * Entry screen for a refund request: it shows the order's product and lets the user choose one of
 * two refund types, each opening RefundApplyNextActivity with the intent data plus a type extra.
 * Product fields come from the intent or, when a productDetail JSON is present, are first copied
 * out of it. With autoApply set, it skips the choice, opens the type "2" flow at once and closes
 * on any return from that screen.
 */
package com.dorvofen.app.hapu.activity.order.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.List;
import java.util.Map;

/**
 * 申请退款
 */
public class RefundApplyActivity extends BaseActivity {
    AsyncLoader loader;

    Map<String, String> data;

    /**
     * When true, onCreate opens the type "2" step directly, and the screen finishes whenever that
     * step returns.
     */
    boolean autoApply = false;

    public static final int RESULT_CODE_REFUND_SUCCUSS = 23421111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_apply);
        autoApply = getIntent().getBooleanExtra("autoApply", false);
        data = getIntentData();

        // Fields from productDetail override the intent's; productPrice is stored as realPrice so
        // the display below reads one key either way.
        Map<String, String> map = ToolUtil.jsonToMap(data.get("productDetail"));
        if (map != null && map.size() > 0) {
            data.put("productDes", map.get("productDes"));
            data.put("realPrice", map.get("productPrice"));

            try {
                List<Map<String, String>> mapList = ToolUtil.jsonToList(map.get("productImg"));
                // The URL of the first productImg entry is used; a missing or empty list is
                // ignored and any earlier productImgUrl stays.
                data.put("productImgUrl", mapList.get(0).get("url"));
            } catch (Exception e) {
            }


        }
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        ImageView image = (ImageView) findViewById(R.id.imgProductLogo);
        try {
            loader.displayImage(ToolUtil.splitUrl(data.get("productImgUrl"))[0], image);
        } catch (Exception e) {
        }
        setTextView(R.id.txtProductTitle, data.get("productDes"));
        setTextView(R.id.txtProductPrice, data.get("realPrice"));

        if (autoApply) {
            // A null view marks the automatic call, which selectTab1 uses to hide the product and
            // send stateOrder "2".
            selectTab1(null);
        }

    }


    public void selectTab1(View v) {
        Intent intent = new Intent(this, RefundApplyNextActivity.class);
        intent = putIntent(intent, data);
        intent.putExtra("type", "2");

        // From a button tap the product is shown and no stateOrder is sent.
        if (v == null) {
            intent.putExtra("showProduct", false);
            intent.putExtra("stateOrder", "2");
        } else {
            intent.putExtra("showProduct", true);
        }

        startActivityForResult(intent, 100);
    }

    public void selectTab2(View v) {
        Intent intent = new Intent(this, RefundApplyNextActivity.class);
        intent = putIntent(intent, data);
        // Type "1" always hides the product and sends stateOrder "1".
        intent.putExtra("type", "1");

        intent.putExtra("showProduct", false);
        intent.putExtra("stateOrder", "1");

        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the intent data is passed back to the caller with RESULT_CODE_REFUND_SUCCUSS.
        if (resultCode == RefundApplyNextActivity.RESULT_CODE_PING_SUCCESS) {
            Intent intent = putIntent(new Intent(), this.data);
            setResult(RESULT_CODE_REFUND_SUCCUSS, intent);
            finish();
        }
        // In auto mode the screen also closes after a cancel or any other result, since no choice
        // screen is left to show.
        if (autoApply) {
            finish();
        }
    }
}
