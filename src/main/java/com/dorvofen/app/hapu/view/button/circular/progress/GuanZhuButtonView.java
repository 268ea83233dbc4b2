/*
 * Turns a CircularProgressButton into a follow toggle for one user described by a string map. init
 * normalises the follow flag, paints the button, and installs a click handler that posts either an
 * add-follow or a delete-follow request for the map's "userNo". The result callback writes the new
 * flag back into that same map and repaints the button, so the map passed to init is shared,
 * mutated state. Progress 100 shows followed and 0 shows not followed.
 */
package com.dorvofen.app.hapu.view.button.circular.progress;

import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class GuanZhuButtonView {

    CircularProgressButton btnGuanZhu;

    public GuanZhuButtonView(CircularProgressButton btnGuanZhu){
        this.btnGuanZhu = btnGuanZhu;
        btnGuanZhu.setIndeterminateProgressMode(true);
    }

    Map<String,String >data;

    public void init(Map<String,String> data){

        // A non-empty "hasFollowed" value is copied to "hasFollow", the key that every later check
        // reads.
        if(ToolUtil.stringNotNull(data.get("hasFollowed"))){
            data.put("hasFollow",data.get("hasFollowed") );
        }

        this.data = data;
        this.refresh(this.data);
        btnGuanZhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any value other than "1", including a missing key, counts as not followed and
                // sends a follow request.
                if( data.get("hasFollow") == null || !data.get("hasFollow").equals("1") ){
                    // Progress 50 with indeterminate mode on shows the spinning state while the
                    // request runs; the unfollow branch leaves the button as it is.
                    btnGuanZhu.setProgress(50);
                    Map<String,String> params = new HashMap<>();
                    params.put("followUserNo", data.get("userNo") );
                    HttpUtil.doPost("userFollow/addFollow.html", params,new OnHttpResultListener(1000L) {
                        @Override
                        public void onResult(ActionResult result) {
                            if( result.isSuccess() ){
                               data.put("hasFollow","1");
                               refresh(data);
                                showToast("关注成功");
                            }else{
                                // On failure the button falls back to 0, the unfollowed look, and
                                // the server message is shown.
                                btnGuanZhu.setProgress(0);
                                showToast(result.getMessage());
                            }
                        }
                    });
                }else{
                    Map<String,String> params = new HashMap<>();
                    params.put("followUserNo", data.get("userNo") );
                    HttpUtil.doPost("userFollow/delFollow.html", params,new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if( result.isSuccess() ){
                                data.put("hasFollow","0");
                                refresh(data);
                                showToast("已取消关注");
                            }else {
                                // On failure the button goes back to 100, the followed look,
                                // because the unfollow did not succeed.
                                btnGuanZhu.setProgress(100);
                                showToast(result.getMessage());
                            }
                        }
                    });
                }

            }
        });
    }

    public void refresh(Map<String ,String> data){
        if( data.get("hasFollow") != null && data.get("hasFollow").equals("1") ){
            btnGuanZhu.setProgress(100);
            btnGuanZhu.setTextColor( btnGuanZhu.getContext().getResources().getColor(R.color.gray_text) );
        }else{
            btnGuanZhu.setProgress(0);
            btnGuanZhu.setTextColor( btnGuanZhu.getContext().getResources().getColor(R.color.white) );
        }
    }

    /**
     * The button's context must be a BaseActivity, or this cast fails.
     */
    private void showToast(String msg){
        ((BaseActivity)btnGuanZhu.getContext()).showToast(msg);
    }
}
