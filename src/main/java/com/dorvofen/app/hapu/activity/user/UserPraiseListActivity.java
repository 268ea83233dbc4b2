/*
 * Shows a praise page and a collect page under a tab strip, each with its own edit toggle and
 * delete button. The edit toggle switches that page into selection mode; the delete button asks
 * for confirmation, posts the selected ids and reloads the list. A page change hides both pages'
 * controls and shows only the current page's edit toggle, plus its delete button when selection
 * mode is on and something is selected.
 */
package com.dorvofen.app.hapu.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.view.UserPraiseCollectView;
import com.dorvofen.app.hapu.activity.user.view.UserPraiseZanView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.CustTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPraiseListActivity extends BaseActivity{
    CustTabLayout tabLayout;
    CustViewPager viewPager;
    /**
     * Tab labels in page order: index 0 labels the praise page, index 1 the collect page.
     */
    String[] titles={"点亮","收藏"};
    List<BaseView> viewList=new ArrayList<>();
    UserPraiseZanView userPraiseZanView;
    UserPraiseCollectView userPraiseCollectView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_praise_list);

        tabLayout=(CustTabLayout)findViewById(R.id.tabLayout);
        viewPager=(CustViewPager)findViewById(R.id.viewPager);

        // Each array repeats one colour in every slot, so every tab gets the same normal, selected
        // and indicator colours whatever its index.
        int[] normals={Color.parseColor("#8F8F8F"),Color.parseColor("#8F8F8F"),Color.parseColor("#8F8F8F"),Color.parseColor("#8F8F8F"),Color.parseColor("#8F8F8F")};
        int[] selecteds={Color.parseColor("#333333"),Color.parseColor("#333333"),Color.parseColor("#333333"),Color.parseColor("#333333"),Color.parseColor("#333333")};
        int[] indicators={Color.parseColor("#0078FF"),Color.parseColor("#0078FF"),Color.parseColor("#0078FF"),Color.parseColor("#0078FF"),Color.parseColor("#0078FF")};

        tabLayout.setColorNormals(normals);
        tabLayout.setColorSelecteds(selecteds);
        tabLayout.setColorIndicators(indicators);
        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(true);
        // Kept in fields as well as in viewList because the callbacks below reach into each page's
        // adapter and loadMoreView directly.
        userPraiseZanView =new UserPraiseZanView(this);
        userPraiseCollectView=new UserPraiseCollectView(this);
        viewList.add(userPraiseZanView);
        viewList.add(userPraiseCollectView);
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                // All four controls are hidden first, then only the current page's ones return.
                // Switching to page 1 with two collected items ticked in selection mode shows
                // txtEdit2 and btnDelete2; with none ticked, only txtEdit2.
                findViewById(R.id.txtEdit1).setVisibility(View.GONE);
                findViewById(R.id.txtEdit2).setVisibility(View.GONE);
                findViewById(R.id.btnDelete1).setVisibility(View.GONE);
                findViewById(R.id.btnDelete2).setVisibility(View.GONE);
                if(position==0){
                    findViewById(R.id.txtEdit1).setVisibility(View.VISIBLE);
                    if(userPraiseZanView.adapter.selectedIndex.size()>0&& userPraiseZanView.adapter.isSelected){
                        findViewById(R.id.btnDelete1).setVisibility(View.VISIBLE);
                    }
                }else{
                    findViewById(R.id.txtEdit2).setVisibility(View.VISIBLE);
                    if(userPraiseCollectView.adapter.selectedIndex.size()>0&& userPraiseCollectView.adapter.isSelected){
                        findViewById(R.id.btnDelete2).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Binds the tabs after the pager is initialised, matching titles to pages by index.
        tabLayout.init(viewPager,titles);

    }

    /**
     * Branches on the button's own text: the edit label switches it to the cancel label and enters
     * selection mode; any other text switches back, hides both delete buttons and leaves selection
     * mode.
     */
    public void changeSelected1(View view){
        TextView txtEdit=(TextView) view;
        if(txtEdit.getText().toString().equals("编辑")){
            txtEdit.setText("取消");
            userPraiseZanView.changeSelected(true);
        }else{
            txtEdit.setText("编辑");
            baseActivity.findViewById(R.id.btnDelete1).setVisibility(View.GONE);
            baseActivity.findViewById(R.id.btnDelete2).setVisibility(View.GONE);
            userPraiseZanView.changeSelected(false);

        }
    }
    /**
     * Same toggle as changeSelected1, applied to the collect page.
     */
    public void changeSelected2(View view){
        TextView txtEdit=(TextView) view;
        if(txtEdit.getText().toString().equals("编辑")){
            txtEdit.setText("取消");
            userPraiseCollectView.changeSelected(true);
        }else{
            txtEdit.setText("编辑");
            baseActivity.findViewById(R.id.btnDelete1).setVisibility(View.GONE);
            baseActivity.findViewById(R.id.btnDelete2).setVisibility(View.GONE);
            userPraiseCollectView.changeSelected(false);

        }
    }

    /**
     * After confirmation, posts the selected praise ids as a single pubIds string built by
     * getSelectedIdString().
     */
    public void doDelete1(View view){
        showDialog("确定删除吗？", new BaseActivity.onDialogClick() {
            @Override
            public void onClick() {
                Map<String,String> map=new HashMap<>();
                map.put("pubIds", userPraiseZanView.getSelectedIdString());
                HttpUtil.doPost("userPraise/cancelPraisePublishes.html", map, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if(result.isSuccess()){
                            // On success the list reloads from the server rather than dropping
                            // items locally, and the removed rows' positions are no longer selected.
                            userPraiseZanView.adapter.selectedIndex.clear();
                            userPraiseZanView.loadMoreView.refresh();
                            showToast("删除成功");
                        }else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }
    /**
     * Same confirm, post and reload flow as doDelete1, against the collect endpoint with the
     * collect page's selection.
     */
    public void doDelete2(View view){
        showDialog("确定删除吗？", new BaseActivity.onDialogClick() {
            @Override
            public void onClick() {
                Map<String,String> map=new HashMap<>();
                map.put("pubIds", userPraiseCollectView.getSelectedIdString());
                HttpUtil.doPost("userCollect/cancelCollectPublishes.html", map, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if(result.isSuccess()){
                            userPraiseCollectView.adapter.selectedIndex.clear();
                            userPraiseCollectView.loadMoreView.refresh();
                            showToast("删除成功");
                        }else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }
}
