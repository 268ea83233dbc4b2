/*
 * Shows the courier's order list as five tabs over a CustViewPager, with each page an OrderView
 * set to an order-state code. A click on the first tab opens a drop-down condition popup and
 * returns false. The tab arrow icon points up while the popup is open and down after it closes.
 * Other handlers open the mine page and the message page, and show a RenZhengBottomView.
 */
package com.dorvofen.app.hapu.activity.transport.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.transport.mine.TransportMineActivity;
import com.dorvofen.app.hapu.activity.transport.msg.TransportMsgActivity;
import com.dorvofen.app.hapu.activity.transport.order.view.OrderView;
import com.dorvofen.app.hapu.activity.transport.order.view.RenZhengBottomView;
import com.dorvofen.app.hapu.util.CustPopupWindow;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.CustTabLayout;
import com.dorvofen.app.hapu.widget.CustTabLayoutTitleView;

import java.util.ArrayList;
import java.util.List;

public class TransportOrderListActivity extends BaseActivity {
    CustTabLayout tabLayout;
    CustViewPager viewPager;
    /**
     * Titles line up by index with the five pages added in onCreate, so the two lists must keep
     * the same order and count.
     */
    String[] titles = {"待抢单", "待取货", "待送达", "已完成", "已取消"};
    List<BaseView> viewList = new ArrayList<BaseView>();

    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.transport_order_list);

        tabLayout = (CustTabLayout) findViewById(R.id.tabLayout);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);



        // Each colour array has five entries, one per tab. All entries are equal, so every tab
        // shares the same normal, selected and indicator colours.
        int[] mNormalTextColors = {Color.parseColor("#555555"), Color.parseColor("#555555"), Color.parseColor("#555555"), Color.parseColor("#555555"), Color.parseColor("#555555")};
        int[] mSelectedTextColors = {Color.parseColor("#242424"), Color.parseColor("#242424"), Color.parseColor("#242424"), Color.parseColor("#242424"), Color.parseColor("#242424")};
        int[] mIndicatorColors = {Color.parseColor("#5D37FF"), Color.parseColor("#5D37FF"), Color.parseColor("#5D37FF"), Color.parseColor("#5D37FF"), Color.parseColor("#5D37FF")};
        tabLayout.setColorNormals(mNormalTextColors);
        tabLayout.setColorSelecteds(mSelectedTextColors);
        tabLayout.setColorIndicators(mIndicatorColors);
        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(false);

        // Page index and state code match only for the first two pages. Codes "0", "1", "3", "4"
        // and "5" are used and "2" is skipped, so page 2 shows state "3".
        viewList.add(new OrderView(this).setOrderState("0"));
        viewList.add(new OrderView(this).setOrderState("1"));
        viewList.add(new OrderView(this).setOrderState("3"));
        viewList.add(new OrderView(this).setOrderState("4"));
        viewList.add(new OrderView(this).setOrderState("5"));
        // The page-selected callback is empty, so page changes do nothing extra here.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });

        // The first tab gets a minimum width of 65 dp converted by ToolUtil.dip2px, and the others
        // each get a fifth of the screen width. For example, a 1080 px wide screen gives 216 px
        // per tab.
        int dp65 = ToolUtil.dip2px(TransportOrderListActivity.this, 65);
        int dpScreen1 = ToolUtil.getScreentWidth(TransportOrderListActivity.this) / 5;
        tabLayout.setMinWidths(dp65, dpScreen1, dpScreen1, dpScreen1, dpScreen1);

        // Position 0 opens the condition popup and returns false, while every other position
        // returns true. The first tab's click is therefore handled differently from the rest.
        tabLayout.setOnTitleClickLisetner(new CustTabLayout.OnTitleClickLisetner() {
            @Override
            public boolean onClick(int pos, CustTabLayoutTitleView title) {
                if (pos == 0) {
                    showPopMenu(title);
                    return false;
                } else {
                    return true;
                }
            }
        });

        tabLayout.init(viewPager, titles);
        tabLayout.setIcons(R.drawable.icon_jiantou_bottom_1);
    }

    /**
     * Both fields are replaced on every showPopMenu call, so they only ever refer to the most
     * recently shown popup.
     */
    CustPopupWindow popupWindow = null;
    View popLayout = null;

    public void showPopMenu(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popLayout = LayoutInflater.from(this).inflate(R.layout.transport_order_list_condition_01_view, null);
        // Height is the screen height minus the anchor's top and its height, so the popup runs
        // from just below the tab to the screen bottom. Example: screen 1920, tab top 200, tab
        // height 120 gives 1600.
        popupWindow = new CustPopupWindow(this, popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.getScreentHeight(TransportOrderListActivity.this) - location[1] - view.getHeight());
        popupWindow.setTouchable(true);
        // The interceptor returns false for every touch, so the popup handles touches normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Restores the downward arrow however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabLayout.setIcons(R.drawable.icon_jiantou_bottom_1);
            }
        });

        // Focusable lets the popup take focus, so the back key dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);
        // Set after showAsDropDown: the arrow points up only while the popup is showing, and the
        // dismiss listener above reverts it.
        tabLayout.setIcons(R.drawable.icon_jiantou_top_1);
    }

    public void toTransportMine(View e) {
        Intent minePageIntent = new Intent(this, TransportMineActivity.class);
        startActivity(minePageIntent);
    }


    public void toTransportMsg(View e) {
        Intent msgPageIntent = new Intent(this, TransportMsgActivity.class);
        startActivity(msgPageIntent);
    }

    /**
     * Creates a new RenZhengBottomView on each tap and shows it at once.
     */
    public void jiedan(View view){
        RenZhengBottomView bottomView=new RenZhengBottomView(TransportOrderListActivity.this);
        bottomView.show();
    }
}
