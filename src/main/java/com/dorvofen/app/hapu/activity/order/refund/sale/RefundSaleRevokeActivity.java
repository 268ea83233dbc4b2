/*
 * Collects a seller's rejection of a refund and submits it. The seller picks a reason from a fixed
 * menu, writes a description and may attach images. The refund comes in as the "orderRefundData"
 * JSON extra. On submit, SubmitTask uploads any local image files off the main thread, posts the
 * rejection, and on success returns RESULT_CODE_REVOKE_SUCCESS so the caller reloads.
 */
package com.dorvofen.app.hapu.activity.order.refund.sale;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.OrderRefund;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import android.os.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拒绝退款
 */
public class RefundSaleRevokeActivity extends BaseActivity {

    /**
     * RefundSaleDetailActivity checks for this value to know the rejection went through.
     */
    public static final int RESULT_CODE_REVOKE_SUCCESS = 46546422; //结果代码：提交成功

    Map<String, String> data;
    AsyncLoader loader;
    OrderRefund orderRefund;
    Map<String, String> orderRefundData;

    EditText txtContent;
    LinearLayout contentImage;

    /**
     * Holds local file paths or remote URLs, in display order. Index i matches child i of
     * contentImage.
     */
    ArrayList<String> images = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_detail_revoke);

        data = getIntentData();
        // Throws at OrderRefund construction time only if the extra is absent and the model cannot
        // handle it, so callers must always pass "orderRefundData".
        orderRefundData = ToolUtil.jsonToMap(data.get("orderRefundData"));
        orderRefund = new OrderRefund(orderRefundData);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        txtContent = (EditText) findViewById(R.id.txtContent);
        contentImage = (LinearLayout) findViewById(R.id.contentImage);

        // The first draw with an empty list hides every slot except the add button.
        refreshImage();
    }


    /**
     * 选择拒绝申请的原因
     */
    public void selectReason(View view) {
        showBottomMenu("拒绝申请原因"
                , new String[]{
                "货物拦截中，我们收到货物后会尽快给您退货"
                , "买家已签收，请修改为我要退款退货"
                , "已发货，请承担发货运费"
                , "其他"}
                , new OnMenuSelectListener() {
                    @Override
                    public void onSelect(int position, String content) {
                        // The chosen label is shown in txtReason and later read back from that
                        // view, so the submitted reason is whatever text the view holds.
                        setTextView(R.id.txtReason, content);
                    }
                });
    }

    /**
     * 添加图片
     */
    public void toAddImage(View view) {
        // Passes the current list so earlier choices stay selected, with a limit of 6. The
        // returned list then replaces the old one.
        selectImage(6, images, new OnImageSelectListener() {
            @Override
            public void onSelect(List<String> selectImages) {

                images = (ArrayList) selectImages;
                refreshImage();
            }
        });
    }

    /**
     * Hides every child except the add button, so refreshImage can reveal exactly images.size()
     * slots.
     */
    private void clearImage() {
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            if (contentImage.getChildAt(i).getId() != R.id.btnAdd)
                contentImage.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void refreshImage() {
        clearImage();
        for (int i=0; i<images.size(); i++) {
            contentImage.getChildAt(i).setVisibility(View.VISIBLE);

            ImageView logo = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgLogo);
            ImageView closeButton = (ImageView) contentImage.getChildAt(i).findViewById(R.id.imgClose);

            // Tells a local file from a remote URL by whether the path exists on disk, the same
            // test SubmitTask uses to decide on an upload.
            if (new File(images.get(i)).exists()) {
                loader.displayImageWithFile(images.get(i), logo);
            } else {
                loader.displayImage(images.get(i), logo);
            }

            // Each slot keeps its own index. Because each removal redraws, the later slots get
            // fresh, shifted indexes.
            final int index = i;
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    images.remove(index);
                    //重新显示剩余图片，保证各删除按钮对应的下标正确
                    refreshImage();
                }
            });


        }

        if (images.size() >= 9) {
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交
     */
    public void submit(View view) {
        // The description is checked before the reason, so with both empty only the description
        // toast shows.
        if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
            showToast("请输入描述内容");
            return;
        }

        if (ToolUtil.stringIsNull(getTextView(R.id.txtReason).getText().toString())) {
            showToast("请选择拒绝原因");
            return;
        }




        SubmitTask task = new SubmitTask();
        // The wait dialog opens before the task starts, and onPostExecute hides it on success and
        // on failure alike.
        showWaitTranslate("正在提交拒绝申请...");
        task.execute();
    }

    class SubmitTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... uri) {

            // Builds a comma-joined URL list. For example, one uploaded file returning u1 plus a
            // remote URL r2 gives "u1,r2," before the trailing comma is trimmed.
            String fileUrl = "";
            for (int i=0; i<images.size(); i++) {
                if (new File(images.get(i)).exists()) { //如果是上传文件，就先上传到Oss
                    Map<String, Object> map2 = new HashMap<>();
                    map2.put("file", new File(images.get(i)));
                    ActionResult result = HttpUtil.doPostFile(OssFolderEnum.SALES_RETURN.getFilePath(), map2);
                    if (result.isSuccess()) {
                        fileUrl += result.getMapList().get("url") + ",";
                    } else {
                        // The first failed upload stops the task with its message, and no
                        // rejection is posted; files already uploaded stay uploaded.
                        return result.getMessage();
                    }
                } else {
                    fileUrl += images.get(i) + ",";
                }
            }

            // With no images the string stays empty and is sent as an empty imageSeller.
            if (ToolUtil.stringNotNull(fileUrl)) {
                fileUrl = fileUrl.substring(0, fileUrl.length() - 1);
            }


            Map<String, String> map1 = new HashMap<>();

            map1.put("imageSeller", fileUrl);
            map1.put("id", orderRefund.getId());
            map1.put("reasonSeller", getTextView(R.id.txtReason).getText().toString());
            map1.put("questionSeller", txtContent.getText().toString());

            // State "5" is the rejected state that the detail screen shows as 退款拒绝.
            map1.put("stateReturn", "5");
            map1.put("type", orderRefund.getType() + "");

            // This blocking overload returns its result directly, which works here because it runs
            // on the task's background thread.
            ActionResult result = HttpUtil.doPost("refund/refundAuditBySeller.html", ToolUtil.mapToJson(map1));
            if (result.isSuccess()) {
                return "success";
            } else {
                return result.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            hideWait();
            // The task returns "success" as a marker, and any other string is an error message
            // shown as a toast.
            if (result.equals("success")) {
                setResult(RESULT_CODE_REVOKE_SUCCESS);
                finish();
            } else {
                showToast(result);
            }
    	}
    }

}
