/*
 * Shows why the seller rejected a refund: the seller's reason, description and evidence images.
 * The launch extras are themselves the refund map, as sent by RefundDetailActivity.toRevokeReason.
 * The comma-separated image URLs fill the child ImageViews at matching indexes, and unused
 * children stay hidden.
 */
package com.dorvofen.app.hapu.activity.order.refund;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.OrderRefund;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.Map;

public class RefundDetailRevokeReasonActivity extends BaseActivity {
    Map<String,String> orderRefundData;
    OrderRefund orderRefund;
    AsyncLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_detail_revoke_reason);
        loader = new AsyncLoader(this,R.drawable.default_image_01,false);
        orderRefundData = getIntentData();
        orderRefund = new OrderRefund(orderRefundData);
        initView();
    }

    private void initView(){
        // Any exception while filling the view is logged and turned into one error toast. Fields
        // set before the exception stay shown.
        try{
            setTextView(R.id.txtReason,orderRefund.getReasonSeller());
            setTextView(R.id.txtDesc, orderRefund.getQuestionSeller());
            LinearLayout contentImage = (LinearLayout) findViewById(R.id.contentImage);

            // Every image slot is hidden first, so only slots with a URL become visible.
            for(int i=0;i<contentImage.getChildCount();i++){
                contentImage.getChildAt(i).setVisibility(View.GONE);
            }

            if(ToolUtil.stringNotNull(orderRefund.getImageSeller())){
                String image[] = orderRefund.getImageSeller().split(",");
                if(image != null && image.length> 0){
                    for(int i=0;i<image.length;i++){
                        ImageView img = (ImageView) contentImage.getChildAt(i);
                        img.setVisibility(View.VISIBLE);
                        loader.displayImage(image[i],img);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            showToast("数据异常");
        }

    }


}
