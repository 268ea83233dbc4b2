/*
 * Collects and submits a refund application for one order item, either as a new request or as an
 * edit of a saved one. onCreate fills the form from the launching intent, then overlays any saved
 * refund parsed from the "detail" JSON. refreshStateOrder decides whether the refund amount can be
 * edited, based on the goods state and on type. selectProductState and selectReason keep the goods
 * state and the reason list consistent. submit validates the form and runs SubmitTask, which
 * uploads local images, posts the application, and opens a success screen whose result closes this
 * activity.
 */
package com.dorvofen.app.hapu.activity.order.refund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.OrderPingSuccessActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundApplyNextActivity extends BaseActivity {
    /**
     * Set as this activity's result after a successful submission, so the launching screen can
     * tell the application went through.
     */
    public static final int RESULT_CODE_PING_SUCCESS = 65465464;
    /**
     * Saved refund fields; when non-null and non-empty, SubmitTask edits that refund by its "id"
     * instead of creating a new one.
     */
    Map<String, String> detail;
    /**
     * Order fields from the intent, read by key: productImgUrl, productDes, realPrice, moneyOrder,
     * moneyLogistics, detail and orderNo.
     */
    Map<String, String> data;
    EditText txtContent;
    /**
     * Each entry is either a local file path still to be uploaded or an already uploaded URL; the
     * two are told apart by whether the file exists.
     */
    ArrayList<String> images = new ArrayList<String>();
    LinearLayout contentImage;
    AsyncLoader loader;
    String stateOrder = "";//1:已收到货 2:未收到货
    /**
     * Compared against "1" and "2": "2" enables choosing the goods state and an editable amount,
     * while "1" always uses the goods-quality reason list.
     */
    String type = "";
    boolean showProduct;//true:显示商品 false：不显示商品
    EditText txtOrderMoney;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_apply_next);
        showProduct = getIntent().getBooleanExtra("showProduct", false);
        stateOrder = getIntent().getStringExtra("stateOrder");
        type = getIntent().getStringExtra("type");
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        txtContent = (EditText) findViewById(R.id.txtContent);
        data = getIntentData();
        ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
        try {
            // Only the first URL of the split list is shown; any failure is swallowed, leaving the
            // loader's default image.
            loader.displayImage(ToolUtil.splitUrl(data.get("productImgUrl"))[0], imgProductLogo);
        } catch (Exception e) {
        }
        setTextView(R.id.txtProductTitle, data.get("productDes"));
        setTextView(R.id.txtProductPrice, data.get("realPrice"));

        txtOrderMoney= (EditText) findViewById(R.id.txtOrderMoney);
        txtOrderMoney.setText(data.get("moneyOrder"));



        contentImage = (LinearLayout) findViewById(R.id.contentImage);
        if (showProduct) {
            findViewById(R.id.contentHasProduct1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentHasProduct1).setVisibility(View.GONE);
        }
        // With type "2", contentTip is hidden.
        if (type.equals("2")) {
            findViewById(R.id.contentTip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.contentTip).setVisibility(View.VISIBLE);
        }

        //描述字数提示
        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays a count such as "37/200"; the 200 limit itself is not enforced
                // here.
                setTextView(R.id.txtTip, txtContent.getText().toString().length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //刷新是否收到货以及退款金额
        refreshStateOrder(stateOrder, data.get("moneyLogistics"));
        try {
            //刷新已有退款信息
            detail = ToolUtil.jsonToMap(data.get("detail"));
            // A new application has no saved refund, and keeps the goods state it was given.
            if (detail.size() == 0) detail = null;
            // The saved images are a comma-separated list, e.g. "u1,u2" becomes two entries that
            // refreshImage shows as remote URLs.
            if (ToolUtil.stringNotNull(detail.get("image"))) {
                String[] iu = detail.get("image").split(",");
                for (int i = 0; i < iu.length; i++) {
                    images.add(iu[i]);
                }
            }

            setTextView(R.id.txtContent, detail.get("question"));
            setTextView(R.id.txtReason, detail.get("reason"));

            // The saved received flag replaces the intent's goods state.
            stateOrder = detail.get("hasReceive");

            // Saved state is only reused when the saved refund has the same type; otherwise the
            // state and reason are cleared, so the user must choose them again.
            if (detail.get("type").equals(type)) {
                if (detail.get("type") != null && detail.get("type").equals("2")) {
                    refreshStateOrder(stateOrder, detail.get("backLogisticsMoney"));
                    // Must follow refreshStateOrder, which resets the amount to moneyOrder; in
                    // this order the saved backMoney wins.
                    txtOrderMoney.setText(detail.get("backMoney"));

                    //是否收到货
                    if (stateOrder.equals("1")) {
                        setTextView(R.id.txtProductState, "已收到货");
                    } else {
                        setTextView(R.id.txtProductState, "未收到货");
                    }
                } else {
                    findViewById(R.id.txtDesc).setVisibility(View.GONE);
                    txtOrderMoney.setText( data.get("moneyOrder"));
                }
            } else {
                stateOrder = "";
                setTextView(R.id.txtProductState, "");
                setTextView(R.id.txtReason, "");
            }

        } catch (Exception e) {
        }


        // Called after images may have been filled from the saved refund, so saved pictures appear
        // in their slots.
        refreshImage();
    }


    /**
     * 按货物状态刷新退款金额是否可修改及其说明
     */
    private void refreshStateOrder(String stateOrder, String moneyLogistics) {
        if (stateOrder != null && stateOrder.equals("1")) {
            if (type.equals("2")) {
                setTextView(R.id.txtDesc, "可修改，最多￥" + data.get("moneyOrder") + "，含发货邮费￥" + moneyLogistics);
                txtOrderMoney.setEnabled(true);


            }
            else {
                txtOrderMoney.setEnabled(false);
                findViewById(R.id.txtDesc).setVisibility(View.GONE);
            }
        } else {
            txtOrderMoney.setEnabled(false);
            setTextView(R.id.txtDesc, "不可修改，最多￥" + data.get("moneyOrder") + "，含发货邮费￥" + moneyLogistics);
        }
        txtOrderMoney.setText(data.get("moneyOrder"));
    }

    /**
     * 选择货物状态
     */
    public void selectProductState(View view) {
        // Menu index 0 ("not received") maps to state "2" and index 1 to "1". The reason is
        // cleared because the reason list depends on the state.
        showBottomMenu("请选择货物状态", new String[]{"未收到货", "已收到货"}, new OnMenuSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                setTextView(R.id.txtProductState, text);
                setTextView(R.id.txtReason, "");
                if (index == 0) {
                    stateOrder = "2";
                } else {
                    stateOrder = "1";
                }
                //刷新stateOrder
                refreshStateOrder(stateOrder, data.get("moneyLogistics"));
            }
        });
    }

    /**
     * 选择退款原因
     */
    public void selectReason(View view) {
        String[] menus = null;
        if (type.equals("1")) {
            menus = new String[]{"商品质量问题", "尺寸/容量与商品描述不符", "收到商品描述不符", "卖家发错货", "收到商品少件或破损", "其他"};
        } else {
            // The reason list for other types depends on the goods state, so a state must be
            // chosen first.
            if (ToolUtil.stringIsNull(stateOrder)) {
                showToast("请选择货物状态");
                return;
            }

            if (stateOrder.equals("2")) {
                menus = new String[]{"快递一直未送到", "未按约定时间发货", "快递无跟踪记录", "其他"};
            } else {
                menus = new String[]{"商品质量问题", "尺寸/容量与商品描述不符", "收到商品描述不符", "卖家发错货", "收到商品少件或破损", "其他"};
            }
        }
        showBottomMenu("请选择退款原因", menus, new OnMenuSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                setTextView(R.id.txtReason, text);
            }
        });
    }

    /**
     * 选择图片
     */
    public void toAddImage(View view) {
            // Allows at most 9 pictures; the current list is passed in and replaced by the
            // selection.
            selectImage(9, images, new OnImageSelectListener() {
                @Override
                public void onSelect(List<String> arr) {
                    images = (ArrayList<String>) arr;
                    refreshImage();
                }
            });
    }

    /**
     * 清除图片
     */
    private void clearImage() {
        // Hides every slot except the add button; refreshImage then re-shows the first
        // images.size() children.
        for (int i=0;i<contentImage.getChildCount();i++){
            if (contentImage.getChildAt(i).getId()!=R.id.btnAdd){
                contentImage.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Relies on the layout placing the image slots as the first children of contentImage, before
     * btnAdd, one per possible picture.
     */
    private void refreshImage() {
        clearImage();
        for (int i = 0; i < images.size(); i++) {
            contentImage.getChildAt(i).setVisibility(View.VISIBLE);
            ImageView imgLogo = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgLogo);
            ImageView imgClose = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgClose);

            // Local files are loaded from disk; anything else is treated as a URL.
            if (new File(images.get(i)).exists()) {
                loader.displayImageWithFile(images.get(i), imgLogo);
            } else {
                loader.displayImage(images.get(i), imgLogo);
            }

            final int index = i;
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    images.remove(index);
                    //重新绑定，避免删除后下标错位
                    refreshImage();
                }
            });
        }
        // Hides the add button once the 9-picture cap is reached.
        if (images.size() >= 9) {
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order: description, goods state (type "2" only), reason, then amount. The
     * first failure shows a toast and stops.
     */
    public void submit(View view) {
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入描述内容");
            return;
        }
        if (type.equals("2")) {
            // Only null is rejected here.
            if (stateOrder == null) {
                showToast("请选择货物状态");
                return;
            }
        }
        if (ToolUtil.stringIsNull(getTextView(R.id.txtReason).getText().toString())) {
            showToast("请选择退款原因");
            return;
        }


        try {
            // For example, with moneyOrder "100.00", an entry of "120" is refused; a non-numeric
            // entry or a missing moneyOrder throws and shows the amount error instead.
            if (Double.parseDouble(txtOrderMoney.getText().toString()) > Double.parseDouble(data.get("moneyOrder"))) {
                showToast("退款金额不能超过" + data.get("moneyOrder") + "元");
                return;
            }
        } catch (Exception e) {
            showToast("退款金额错误");
            return;
        }

        SubmitTask task = new SubmitTask();

        // The wait dialog stays up until onPostExecute hides it.
        showWaitTranslate("正在提交退款申请...");
        task.execute();
    }

    /**
     * Runs uploads and the post off the main thread and returns either "success" or an error
     * message for onPostExecute to show.
     */
    class SubmitTask extends AsyncTask {
        @Override
        public String doInBackground(String[] p1) {
            //上传图片
            String image = "";
            // Uploads only local files and keeps existing URLs as they are; the first failed
            // upload stops the task and returns its message.
            for (int i = 0; i < images.size(); i++) {
                if (new File(images.get(i)).exists()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("file", new File(images.get(i)));
                    ActionResult res = HttpUtil.doPostFile
                            (OssFolderEnum.SALES_RETURN.getFilePath(), map);
                    if (res.isSuccess()) {
                        image += res.getMapList().get("url") + ",";
                    } else {
                        return res.getMessage();
                    }
                } else {
                    image += images.get(i) + ",";
                }
            }
            //去掉末尾逗号
            if (ToolUtil.stringNotNull(image)) {
                // Drops the trailing comma, so "a,b," becomes "a,b"; with no images the value
                // stays empty.
                image = image.substring(0, image.length() - 1);
            }

            Map<String, String> pValue = new HashMap<String, String>();
            pValue.put("image", image);
            pValue.put("number", "1");
            pValue.put("orderNo", data.get("orderNo"));
            pValue.put("backMoney", txtOrderMoney.getText().toString());
            pValue.put("reason", getTextView(R.id.txtReason).getText().toString());
            pValue.put("question", txtContent.getText().toString());

            // An unset goods state is sent as "1".
            if (ToolUtil.stringIsNull(stateOrder)) {
                pValue.put("stateOrder", "1");
            } else {
                pValue.put("stateOrder", stateOrder);
            }
            pValue.put("type", type);

            //提交地址
            String postUrl = "refund/refundApply.html";
            // An existing refund is edited through a different endpoint and must carry its id.
            if (detail != null&&detail.size()>0) {//退款已经存在，编辑
                pValue.put("id", detail.get("id"));
                postUrl = "refund/refundEditByBuyer.html";
            }

            ActionResult res = HttpUtil.doPost(postUrl, ToolUtil.mapToJson(pValue));

            if (res.isSuccess()) {
                return "success";
            }
            return res.getMessage();
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            if (result.equals("success")) {
                Intent intentSuccess = new Intent(RefundApplyNextActivity.this, OrderPingSuccessActivity.class);
                intentSuccess.putExtra("title", "退款申请");
                intentSuccess.putExtra("desc", "您的退款申请已成功提交，等待卖家处理");
                // Request code 100 opens the success screen; this activity stays open until that
                // screen returns its own success code.
                startActivityForResult(intentSuccess, 100);
                setResult(RESULT_CODE_PING_SUCCESS);
            } else {
                showToast(result);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this form only when the success screen reports its success code.
        if (resultCode == OrderPingSuccessActivity.RESULT_CODE_PING_SUCCESS) {
            finish();
        }
    }
}
