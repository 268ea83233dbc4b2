/*
 * Presents a bottom sheet of cancellation reasons for one order and posts the chosen cancellation
 * to the server. show fetches the reason list through OrderCacheManager, copies it into list and
 * builds the sheet, where initList turns each reason map into a row whose check box carries that
 * map as its tag. checkButton recolors the rows and enables or disables submit from the check
 * states. Submit and autoCancel both post orderNo, Reason and cancelWay to the same endpoint, hide
 * the popup and pass true or false to OnCancelListener; autoCancel needs no sheet and no user
 * choice.
 */
package com.dorvofen.app.hapu.activity.order.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.cache.OrderCacheManager;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.CustCircleCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelOrderBottomView {
    /**
     * Reason maps from the cache manager; each row reads itemText for its label, and submit sends
     * itemValue as Reason. The list is refilled on every show.
     */
    List<Map<String,String>> list=new ArrayList<Map<String, String>>();
    /**
     * Filled in the same loop and order as the rows of contentList, so index i points at the same
     * reason in both; checkButton relies on this.
     */
    List<CustCircleCheckBox> checkBoxList=new ArrayList<CustCircleCheckBox>();

    BaseActivity baseActivity;
    /**
     * Only orderNo is read from this map.
     */
    Map<String, String> order;
    private OnCancelListener onCancelListener;
    public CancelOrderBottomView(BaseActivity baseActivity, Map<String, String> order, OnCancelListener onCancelListener)
    {
        this.baseActivity=baseActivity;
        this.order=order;
        this.onCancelListener =onCancelListener;
    }
    /**
     * Posts without showing the sheet, using a fixed Reason of "7" and cancelWay of "1"; the
     * result is handled the same way as a manual submit, including hidePop.
     */
    public void autoCancel()
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("orderNo", order.get("orderNo"));
        postData.put("Reason", "7");
        postData.put("cancelWay", "1");
        HttpUtil.doPost("Order/orderCancel.html", ToolUtil.mapToJson(postData), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                baseActivity.hidePop();
                if (actionResult.isSuccess()) {
                    baseActivity.showToast("取消成功");
                    onCancelListener.onCancel(true);
                } else {
                    baseActivity.showToast(actionResult.getMessage());
                    onCancelListener.onCancel(false);
                }
            }
        });
    }
    public void show(final String cancelWay)
    {
        // The callback replaces the whole list with clear then addAll, so repeated calls do not
        // pile up reasons, and it runs before showView so initList sees the fresh data.
        new OrderCacheManager(baseActivity).getOrderCancelSelectList(cancelWay, new OrderCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String,String>> dataList) {
                list.clear();
                list.addAll(dataList);
                showView(cancelWay);
            }
        });
    }
    /**
     * Root of the most recently inflated sheet; initList and checkButton look up their children
     * through it, so they only work after showView has set it.
     */
    View view;
    private void showView(final String cancelWay)
    {
        view = baseActivity.getLayoutInflater().inflate(R.layout.order_cancel_bottom_view, null);
        // The rows must exist before submit can scan checkBoxList for a selection.
        initList();
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> itemData=null;
                // Takes the first checked box; the single-choice handling in initList keeps at
                // most one checked.
                for(CustCircleCheckBox checkBox:checkBoxList)
                {
                    if(checkBox.isChecked())
                    {
                        itemData= (Map<String, String>) checkBox.getTag();
                        break;
                    }
                }
                // With no selection, or an empty reason map, only a prompt toast appears and
                // nothing is posted.
                if(itemData==null||itemData.size()==0)
                {
                    baseActivity.showToast("请选择取消原因");
                }
                else{
                    Map<String, String> postData = new HashMap<String, String>();
                    postData.put("orderNo", order.get("orderNo"));
                    postData.put("Reason", itemData.get("itemValue"));
                    postData.put("cancelWay", cancelWay);
                    HttpUtil.doPost("Order/orderCancel.html", ToolUtil.mapToJson(postData), new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult actionResult) {
                            baseActivity.hidePop();
                            if (actionResult.isSuccess()) {
                                baseActivity.showToast("取消成功");
                                onCancelListener.onCancel(true);
                            } else {
                                baseActivity.showToast(actionResult.getMessage());
                                onCancelListener.onCancel(false);
                            }
                        }
                    });
                }
            }
        });
        // Closing hides the sheet without calling OnCancelListener.
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });

        baseActivity.showBottomView(view);
    }
    private void initList()
    {
        // Both the box list and the container are emptied so a rebuilt sheet holds only the
        // current reasons.
        checkBoxList.clear();
        LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);
        contentList.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final Map<String,String> map=list.get(i);
            // This local view shadows the field and refers to the row only.
            View view = baseActivity.getLayoutInflater().inflate(R.layout.order_cancel_bottom_view_item_view, null);
            TextView txtDesc= (TextView) view.findViewById(R.id.txtDesc);
            txtDesc.setText(map.get("itemText"));
            final CustCircleCheckBox checkBox = (CustCircleCheckBox) view.findViewById(R.id.checkbox);
            checkBoxList.add(checkBox);
            // When a box turns on, every box is cleared and this one set again, which keeps the
            // group single-choice; turning a box off only recolors.
            checkBox.setOnCheckChangeListener(new CustCircleCheckBox.OnCheckChangeListener() {
                @Override
                public void onChecked(boolean isSelected) {
                    if (isSelected) {
                        for(CustCircleCheckBox tempCheckBox:checkBoxList)
                        {
                            tempCheckBox.setChecked(false);
                        }
                        checkBox.setChecked(true);
                    }
                    checkButton();
                }
            });
            // Tapping anywhere on the row selects its box in the same single-choice way.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(CustCircleCheckBox tempCheckBox:checkBoxList)
                    {
                        tempCheckBox.setChecked(false);
                    }
                    checkBox.setChecked(true);
                    checkButton();
                }
            });
            checkBox.setTag(map);
            contentList.addView(view);
        }
    }
    private void checkButton()
    {
        // First every label is reset to black, then only the first checked row is painted blue.
        LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);
        for (int i = 0; i < contentList.getChildCount(); i++) {
            TextView txtDesc= (TextView) contentList.getChildAt(i).findViewById(R.id.txtDesc);
            txtDesc.setTextColor(baseActivity.getResources().getColor(R.color.black_text));
        }
        boolean isSelected=false;
        for (int i = 0; i < checkBoxList.size(); i++) {
            CustCircleCheckBox circleCheckBox= (CustCircleCheckBox) checkBoxList.get(i);
            if(circleCheckBox.isChecked()) {
                TextView txtDesc= (TextView) contentList.getChildAt(i).findViewById(R.id.txtDesc);
                txtDesc.setTextColor(baseActivity.getResources().getColor(R.color.blue_text2));
                isSelected=true;
                break;
            }
        }
        // A selection makes submit clickable with the blue background; otherwise it is unclickable
        // and gray.
        if(isSelected)
        {
            view.findViewById(R.id.btnSubmit).setClickable(true);
            view.findViewById(R.id.btnSubmit).setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
        }
        else{
            view.findViewById(R.id.btnSubmit).setClickable(false);
            view.findViewById(R.id.btnSubmit).setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
        }
    }
    public interface OnCancelListener {
        void onCancel(boolean isSuccess);
    }
}
