/*
 * Shows the state of one refund request for an order and lets the buyer act on it. onCreate posts
 * the order number from the launch extras to the refund-detail endpoint. On success it keeps both
 * the raw map and a parsed OrderRefund, fills the refund section, and then chains a second post
 * for the order detail to fill the product section. initRefundView picks buttons, tips and a
 * progress bar from the refund state. The button handlers open the edit, logistics and reason
 * screens or cancel the request, and they report back through setResult before finishing. Those
 * handlers read orderRefund and orderRefundData, which are only assigned once the first request
 * succeeds.
 */
package com.dorvofen.app.hapu.activity.order.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.OrderRefund;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class RefundDetailActivity extends BaseActivity {

    /**
     * Launch extras as a map. Its "orderNo" keys both requests, and the whole map is passed on to
     * the edit screens and returned in result intents.
     */
    Map<String,String> data;
    /**
     * Raw refund map from the detail response. It is kept so it can be re-sent as JSON to the edit
     * and logistics screens, and so its "id" can be used for cancellation.
     */
    Map<String,String> orderRefundData;
    /**
     * Parsed form of the same response, used for every displayed refund field and for the state
     * switch.
     */
    OrderRefund orderRefund;
    AsyncLoader loader;
    /**
     * Returned after the refund request is cancelled, together with the original launch extras.
     */
    public static final int RESULT_CODE_NOTIFY_CLOSE = 15648884;
    /**
     * Returned after the logistics screen reports a successful submit, together with the original
     * launch extras.
     */
    public static final int RESULT_CODE_NOTIFY = 15648885;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(this, true);
        setContentView(R.layout.order_refund_detail);
        // A single loader serves both the product logo and the evidence images.
        loader = new AsyncLoader(this,R.drawable.default_image_01,false);
        //传输上一个界面的参数
        data = getIntentData();
        Map<String,String> param = new HashMap<>();
        param.put("orderNo",data.get("orderNo"));
        // The refund detail is fetched first, and the product request is only issued from its
        // success branch. A failed refund lookup therefore shows the server message and leaves
        // both sections unfilled.
        HttpUtil.doPost("refund/getRefundDetail.html", ToolUtil.mapToJson(param), new OnHttpResultListener(){
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    orderRefundData = result.getMapList();
                    orderRefund = new OrderRefund(result.getMapList());
                    // The refund section is filled before the product request starts, so the state
                    // UI does not wait on the second call.
                    initRefundView();
                    //请求商品详情
                    Map<String,String> param = new HashMap<>();
                    param.put("orderNo",data.get("orderNo"));
                    // A failure here shows nothing; the product section keeps its layout defaults.
                    HttpUtil.doPost("Order/orderDetail.html", param,new OnHttpResultListener(){
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                initProductView(result.getMapList());
                            }
                        }
                    });
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    /**
     * Parses the nested "productDetail" JSON string from the order detail. The logo uses the "url"
     * of the first entry in its "productImg" JSON list. Nothing is filled when the detail parses
     * to null or to an empty map.
     */
    private void initProductView(Map<String,String> orderDetail){
        Map<String,String> orderDetail2 = orderDetail;
        Map<String,String> productDetail = ToolUtil.jsonToMap(orderDetail2.get("productDetail"));
        if(productDetail != null && productDetail.size()>0){
            List<Map<String,String>> listProductImage = ToolUtil.jsonToList(productDetail.get("productImg"));
            //订单logo
            if(listProductImage != null && listProductImage.size()>0){
                ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
                loader.displayImage(listProductImage.get(0).get("url"), imgProductLogo);
            }
            //订单标题
            setTextView(R.id.txtProductTitle, productDetail.get("productDes"));
            //订单价格
            setTextView(R.id.txtProductPrice, "￥" + productDetail.get("productPrice"));
        }

    }

    /**
     * Hides every state-dependent control first and then reopens only the ones for the current
     * state, so each state starts from the same baseline. States 0 to 5 each have a branch. Any
     * other value leaves all buttons hidden, shows no state label and draws the bar at step 0.
     */
    private void initRefundView(){
        //申请退款
        setTextView(R.id.txtRefundMoney,"￥"+orderRefund.getBackMoney());
        //退款订单号
        setTextView(R.id.txtRefundNo, orderRefund.getOrderNo());
        //退款原因
        setTextView(R.id.txtReason,orderRefund.getReason());
        //申请时间
        setTextView(R.id.txtApplyTime,ToolUtil.convertTime(orderRefund.getCrtime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
        //不同类型退款详情
        findViewById(R.id.btnRevoke).setVisibility(View.GONE);
        findViewById(R.id.btnUpdate).setVisibility(View.GONE);
        findViewById(R.id.btnSendProduct).setVisibility(View.GONE);
        ImageView imgOrderStatus = (ImageView) findViewById(R.id.imgOrderStatus);
        findViewById(R.id.contentTip).setVisibility(View.GONE);
        findViewById(R.id.contentTime).setVisibility(View.GONE);
        findViewById(R.id.txtTip).setVisibility(View.GONE);

        // The buyer's question line is shown only when it is non-empty.
        if (ToolUtil.stringNotNull(orderRefund.getQuestion())) {
            findViewById(R.id.txtQuestion).setVisibility(View.VISIBLE);
            setTextView(R.id.txtQuestion, orderRefund.getQuestion());
        } else {
            findViewById(R.id.txtQuestion).setVisibility(View.GONE);
        }
       // The image row's parent and each of its children are hidden, then reopened once per
       // comma-separated URL from getImage. For example, "a.jpg,b.jpg" shows the first two
       // children and leaves the rest hidden.
       LinearLayout contentImage = (LinearLayout) findViewById(R.id.contentImage);
        ((View) contentImage.getParent()).setVisibility(View.GONE);

        for(int i=0;i<contentImage.getChildCount();i++){
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }

        if(ToolUtil.stringNotNull(orderRefund.getImage())){
            ((View) contentImage.getParent()).setVisibility(View.VISIBLE);
            String image[] = orderRefund.getImage().split(",");
            if(image != null && image.length> 0){
                for(int i=0;i<image.length;i++){
                    // Each URL goes into the child at the same index, so the layout must hold at
                    // least as many ImageViews as there are URLs.
                    ImageView img = (ImageView) contentImage.getChildAt(i);
                    img.setVisibility(View.VISIBLE);
                    loader.displayImage(image[i],img);
                }
            }
        }
        // step is the current point on the progress bar: 0 submitted, 1 waiting for seller, 2
        // return goods, 3 waiting for seller to receive, 4 refunded. A rejection sets -1, which
        // makes setStep hide the bar.
        int step = 0;
        if(orderRefund.getRefundState() == 0){
            //已提交
            findViewById(R.id.btnRevoke).setVisibility(View.VISIBLE);
            findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);
            setTextView(R.id.txtStateName,"已提交");

        }else if(orderRefund.getRefundState() == 1){
            //等待卖家处理
            step = 1;
            findViewById(R.id.btnRevoke).setVisibility(View.VISIBLE);
            findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);
            setTextView(R.id.txtStateName,"等待卖家处理");
            // Only reveals the time block; the empty argument is not read.
            setMillsTime("");

            setContentTip("您已成功发起退款申请，请耐心等待卖家处理。",
                    "卖家同意或者超时未处理，系统将给您退款。\n如果卖家拒绝退款，您可以修改退款申请后再次发起，卖家会重新处理。"
            );
        }else if(orderRefund.getRefundState() == 2){
            //退款成功
            setTextView(R.id.txtStateName,"退款成功");
            findViewById(R.id.txtMoneyTip).setVisibility(View.VISIBLE);
            setTextView(R.id.txtMoneyTip,"退款金额："+orderRefund.getBackMoney()+"元");

            findViewById(R.id.txtTip).setVisibility(View.GONE);
            setTextView(R.id.txtTip, ToolUtil.convertTime(orderRefund.getBackMoneyTime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm") );

            findViewById(R.id.contentTip).setVisibility(View.GONE);

            // In setStep, any step beyond the last item's index draws every item as completed.
            step = 4;
        }else if(orderRefund.getRefundState() == 3){
            //请填写物流信息
            step = 2;
            findViewById(R.id.btnSendProduct).setVisibility(View.VISIBLE);
            setTextView(R.id.txtStateName,"请退货并填写物流信息");
            setMillsTime("");

            setContentTip(
                    "卖家已同意退货申请，请尽早退货",
                    "未与卖家协商一致，请勿使用到付，以免卖家拒签货物\n" +
                            "请填写真实物流信息，逾期未填写，退货申请将撤销");
        }else if(orderRefund.getRefundState() == 4){
            //请等待卖家收货并退款
            step = 3;
            setTextView(R.id.txtStateName,"请等待卖家收货并退款");
            setMillsTime("");

            setContentTip(
                    "如果卖家收到货并验货无误，将给您操作退款",
                    "如果卖家拒绝退款，需要您修改退货申请\n" +
                            "如果卖家超时未处理，将自动给您退款");
        }else if(orderRefund.getRefundState() == 5){
            //卖家已拒绝
            findViewById(R.id.btnRevoke).setVisibility(View.VISIBLE);
            findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);
            setTextView(R.id.txtStateName,"卖家已拒绝");
            findViewById(R.id.contentRefund).setVisibility(View.VISIBLE);
            setTextView(R.id.txtReasonSeller,orderRefund.getReasonSeller());
            findViewById(R.id.contentTip).setVisibility(View.GONE);
            // A rejection swaps the title and status backgrounds and the status icon for alternate
            // drawables. It also shows the seller's reason block.
            findViewById(R.id.contentTitle).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_order_info_02));
            findViewById(R.id.contentStatus).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_order_info_02));
            imgOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_ping_bi_01));
            step = -1;
        }

        // The refund type decides whether the two return-goods items stay in the bar.
        setStep(step,orderRefund.getType());
    }

    /**
     * Only makes the contentTime block visible; millSeconds is not read.
     */
    private void setMillsTime(String millSeconds){
        //TODO 尚未实现时间描述
        findViewById(R.id.contentTime).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the tip block and fills each line whose text is non-empty. A line given empty text
     * keeps whatever visibility the layout gave it.
     */
    private void setContentTip(String tip1,String tip2){
        findViewById(R.id.contentTip).setVisibility(View.VISIBLE);
        if(ToolUtil.stringNotNull(tip1)){
            findViewById(R.id.txtContentTip1).setVisibility(View.VISIBLE);
            setTextView(R.id.txtContentTip1,tip1);
        }
        if(ToolUtil.stringNotNull(tip2)){
            findViewById(R.id.txtContentTip2).setVisibility(View.VISIBLE);
            setTextView(R.id.txtContentTip2,tip2);
        }
    }

    /**
     * Draws the progress bar. For any type other than 1, the contentStep2 and contentStep3 items
     * are removed, and the step number then indexes the remaining children. Items before step are
     * completed, with a blue icon and both lines blue. The item at step is current, with only its
     * left line blue. Later items are gray. Example with three items and step 1: item 0 is blue
     * with only a right line, item 1 is current, and item 2 is gray with only a left line.
     */
    private void setStep(int step,int type){
        LinearLayout contentStep = (LinearLayout) findViewById(R.id.contentStep);
        if(step >=0){
            contentStep.setVisibility(View.VISIBLE);
        }else{
            contentStep.setVisibility(View.GONE);
            return;
        }
        if(type != 1){
            contentStep.removeView(findViewById(R.id.contentStep2));
            contentStep.removeView(findViewById(R.id.contentStep3));
        }
        for(int i=0;i<contentStep.getChildCount();i++){
            LinearLayout item = (LinearLayout) contentStep.getChildAt(i);
            if (i < step) {
                setStepItem(item, 1, i != 0, i != (contentStep.getChildCount() - 1), true, true);
            } else if (i == step) {
                setStepItem(item, 2, i != 0, i !=(contentStep.getChildCount() - 1), true,false);
            }else{
                setStepItem(item, 0, i != 0, i != (contentStep.getChildCount() - 1), false,false);
            }
        }
    }

    /**
     *  状态：0 灰色，1 蓝色，2 当前
     * @param item 步骤项
     * @param type 状态
     * @param leftLine   是否有左侧
     * @param rightLine  是否有右侧
     * @param isLineLeftBlue 左侧是否蓝色
     * @param isLineRightBlue 右侧是否蓝色
     */
    private void setStepItem(LinearLayout item,int type,boolean leftLine,boolean rightLine,boolean isLineLeftBlue,boolean isLineRightBlue){
        // All three icons are hidden first, so exactly one shows for type 0, 1 or 2.
        item.findViewById(R.id.imgStepIconGray).setVisibility(View.GONE);
        item.findViewById(R.id.imgStepIconBlue).setVisibility(View.GONE);
        item.findViewById(R.id.imgStepIconCurrent).setVisibility(View.GONE);
        if(type == 1){
            //蓝色
            item.findViewById(R.id.imgStepIconBlue).setVisibility(View.VISIBLE);
        }else if(type == 2){
            //当前
            item.findViewById(R.id.imgStepIconCurrent).setVisibility(View.VISIBLE);
        }else if(type == 0){
            //灰色
            item.findViewById(R.id.imgStepIconGray).setVisibility(View.VISIBLE);
        }

        // The item's first child is a row whose children 0 and 2 are the left and right
        // connectors. The first and last items drop their outer connector. INVISIBLE keeps each
        // connector's space in the row.
        ViewGroup contentLine = (ViewGroup) item.getChildAt(0);
        contentLine.getChildAt(0).setVisibility(View.INVISIBLE);
        contentLine.getChildAt(2).setVisibility(View.INVISIBLE);
        if(leftLine){
            contentLine.getChildAt(0).setVisibility(View.VISIBLE);
        }
        if(rightLine){
            contentLine.getChildAt(2).setVisibility(View.VISIBLE);
        }

        // Both connectors are reset to gray before blue is applied, so an item never keeps an
        // earlier color.
        contentLine.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.gray_split));
        contentLine.getChildAt(2).setBackgroundColor(getResources().getColor(R.color.gray_split));

        if(isLineLeftBlue){
            contentLine.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.blue_text2));
        }

        if(isLineRightBlue){
            contentLine.getChildAt(2).setBackgroundColor(getResources().getColor(R.color.blue_text2));
        }
    }


    /**
     * Opens the apply screen with the original extras plus the refund map as JSON under "detail";
     * type 2 also sets autoApply. Only RESULT_CODE_REFUND_SUCCUSS is passed up, with that screen's
     * result intent, before this screen closes.
     */
    public void updateRefund(View view){
        Intent intent = putIntent(new Intent(this,RefundApplyActivity.class),data);
        if(orderRefund.getType() != null && orderRefund.getType() == 2){
            intent.putExtra("autoApply",true);
        }
        intent.putExtra("detail",ToolUtil.mapToJson(orderRefundData));
        startActivityForResult(intent, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == RefundApplyActivity.RESULT_CODE_REFUND_SUCCUSS){
                    setResult(resultCode,data);
                    finish();
                }
            }
        });
    }

    /**
     * After the user confirms, posts the refund "id" to the cancel endpoint. On success it returns
     * RESULT_CODE_NOTIFY_CLOSE and finishes; otherwise it shows the server message and stays open.
     */
    public void revokeRefund(View view){
        showDialog("您将撤销本次申请，如果问题未解决，您可以再次发起，确认继续吗？", new onDialogClick() {
            @Override
            public void onClick() {
                Map<String,String> param = new HashMap<>();
                param.put("id",orderRefundData.get("id"));
                HttpUtil.doPost("refund/cancelRefundApply.html", param, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            Intent intent = new Intent();
                            // Here data is the activity's launch extras, since this callback has
                            // no parameter of that name.
                            intent = putIntent(intent,data);
                            setResult(RESULT_CODE_NOTIFY_CLOSE,intent);
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the refund map as JSON under "orderRefundData", which the logistics screen parses in
     * onCreate.
     */
    public void toSendProduct(View view){
        Intent intent = putIntent(new Intent(this,RefundDetailEditLogisticsActivity.class),data);
        intent.putExtra("orderRefundData",ToolUtil.mapToJson(orderRefundData));
        startActivityForResult(intent, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == RefundDetailEditLogisticsActivity.RESULT_CODE_EDIT_SUCCESS){
                    Intent intent = new Intent();
                    // The outer field is named explicitly because the callback's own Intent
                    // parameter is also called data.
                    intent = putIntent(intent,RefundDetailActivity.this.data);
                    setResult(RESULT_CODE_NOTIFY,intent);
                    finish();
                }
            }
        });
    }
    //撤销原因查看
    public void toRevokeReason(View view){
        // Passes the raw refund map itself as the extras; the reason screen reads the seller
        // fields from it.
        startActivity(putIntent(new Intent(this,RefundDetailRevokeReasonActivity.class),orderRefundData));
    }

}
