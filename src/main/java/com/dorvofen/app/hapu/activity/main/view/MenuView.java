/*
 * Popup menu for one content item, with its buttons wired by init from a string map that describes
 * the item. Which buttons show depends on whether the item's author is the signed-in user: the
 * author gets delete, anyone else gets block, report and collect, and share is left as laid out.
 * Each action closes the host's popup and hides this view (delete only once confirmed), then calls
 * FavUtil, opens the share screen, shows the report sheet, or posts a delete request. Block and
 * delete results reach the host through the optional OnMenuListener, and collect results are
 * written back into the item map.
 */
package com.dorvofen.app.hapu.activity.main.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoShareActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.JuBaoBottomView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.FavUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class MenuView extends LinearLayout{
    View view ;
    BaseActivity baseActivity;
    public MenuView(Context context) {
        super(context);
        initView();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    private void initView(){
        // The cast requires the view to be inflated with a BaseActivity as its context; any other
        // context throws ClassCastException here. Every constructor runs this, so baseActivity is
        // set before init can be called.
        baseActivity = (BaseActivity) getContext();
        // view aliases this, so the findViewById calls in init search this layout's own children
        // for the buttons.
        view = this;
    }
    /**
     * Expects a non-null, mutable map. It is written here and again by the collect callback, and
     * every click handler captures the same instance, so later clicks see earlier updates.
     */
    public void init(Map<String,String> data){

        // A non-empty userNo overrides authorUserNo, so callers may supply either key; the map is
        // changed in place.
        if(ToolUtil.stringNotNull(data.get("userNo"))){
            data.put("authorUserNo",data.get("userNo"));
        }
        // Ownership needs an exact string match with the current user id; a missing authorUserNo
        // falls to the non-owner branch.
        if(data.get("authorUserNo")!=null&&data.get("authorUserNo").equals(baseActivity.getCurrentUserId())) {
            view.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
            view.findViewById(R.id.btnPingBi).setVisibility(GONE);
            view.findViewById(R.id.btnJuBao).setVisibility(GONE);
            view.findViewById(R.id.btnCollect).setVisibility(GONE);
        }
        else {

            view.findViewById(R.id.btnDelete).setVisibility(GONE);
            view.findViewById(R.id.btnPingBi).setVisibility(VISIBLE);
            view.findViewById(R.id.btnJuBao).setVisibility(VISIBLE);
            view.findViewById(R.id.btnCollect).setVisibility(VISIBLE);
        }
        TextView txtCollect = (TextView)view.findViewById(R.id.txtCollect);

        // Only the exact value "1" selects the cancel label; null or any other value shows the
        // plain collect label.
        if(data.get("hasCollect")!=null && data.get("hasCollect").equals("1")){
            txtCollect.setText("取消收藏");
        }
        else {
            txtCollect.setText("收藏");
        }

        view.findViewById(R.id.btnCollect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                setVisibility(GONE);
                // The callback's own data parameter shadows the captured map, so the updates below
                // go to the map FavUtil hands back.
                FavUtil.doCollectContent(baseActivity, data, new FavUtil.OnFavListener() {
                    @Override
                    public void onResult(boolean isSuccess, Map<String, String> data) {
                        if(isSuccess){

                            int collectNum=0;
                            try {
                                // A missing or non-numeric count leaves collectNum at 0.
                                collectNum=Integer.parseInt(data.get("collectNum"));
                            }catch (Exception e){

                            }

                            // Only "0" counts as not yet collected; null or any other value is
                            // treated as collected and toggled off. Example: hasCollect "0" with
                            // collectNum "3" becomes "1" and "4", while hasCollect "1" with no
                            // collectNum gives -1, clamped to "0".
                            if(data.get("hasCollect")!=null&&data.get("hasCollect").equals("0")) {
                                data.put("hasCollect", "1");
                                collectNum=collectNum+1;
                                baseActivity.showToast("已收藏");
                            }
                            else{
                                data.put("hasCollect","0");
                                collectNum=collectNum-1;
                                if(collectNum<0){
                                    collectNum=0;
                                }
                                baseActivity.showToast("已取消收藏");
                            }
                            data.put("collectNum", collectNum + "");
                        }else{
                            baseActivity.showToast("操作失败");
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                setVisibility(GONE);
                Intent i =new Intent(baseActivity,ContentInfoShareActivity.class);
                // putIntent's result replaces i, so the item map reaches the share screen through
                // whatever that call adds.
                i = baseActivity.putIntent(i,data);
                baseActivity.startActivity(i);
            }
        });
        view.findViewById(R.id.btnPingBi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                setVisibility(GONE);
                // The toast shows before the listener runs, and this class makes no server call
                // for blocking.
                baseActivity.showToast("已屏蔽相似内容");
                if(null!=onMenuListener){
                    onMenuListener.onPingBi(data);
                }
            }
        });
        view.findViewById(R.id.btnJuBao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                setVisibility(GONE);
               // The report sheet gets publishId plus the fixed type code "2"; a missing publishId
               // is passed as null.
               new JuBaoBottomView(baseActivity, data.get("publishId"),"2").show();
            }
        });
        view.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the menu and sending the request both wait for the confirm callback.
                baseActivity.showDialog("确定删除吗？", new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        baseActivity.hidePop();
                        setVisibility(GONE);
                        Map<String, String> params = new HashMap<>();
                        params.put("publishId", data.get("publishId"));
                        HttpUtil.doPost("publish/deleteActivity.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult actionResult) {
                                // On failure the server's message is shown and the listener is not
                                // called.
                                if (actionResult.isSuccess()) {
                                    baseActivity.showToast("删除成功");
                                    if (null != onMenuListener) {
                                        onMenuListener.onDelete(data);
                                    }
                                } else {
                                    baseActivity.showToast(actionResult.getMessage());
                                }
                            }
                        });
                    }
                });

            }
        });

    }
    private OnMenuListener onMenuListener;
    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    /**
     * A class with empty bodies rather than an interface, so a host overrides only the callbacks
     * it needs. If none is set, block and delete skip the notification.
     */
    public static class OnMenuListener {
        public void onDelete(Map<String, String> data) {

        }
        public void onPingBi(Map<String, String> data) {

        }
        public void onCollect(Map<String, String> data) {

        }

    }
}
