/*
 * Shows a compact user card with head image, nickname, profile text, a follow button and a second
 * button. The second button posts the user's number to index/createUserRecommend.html and reports
 * success through OnDeleteUserListener. Follow state works as in GuanZhuTuiJianView but is kept
 * under the key hasFollowed. setData and setIndex must be called before onCreate reads them.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustListViewPager;

import java.util.HashMap;
import java.util.Map;

public class GuanZhuTuiJianView2 extends BaseView {
    Map<String, String> data;
    int index;
    AsyncLoader loader, loaderHead;
    ImageView btnGuanZhu;
    CustListViewPager viewPager;

    public GuanZhuTuiJianView2(Context context) {
        super(context);
    }

    public GuanZhuTuiJianView2 setViewPager(CustListViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        LayoutInflater.from(getContext()).inflate(R.layout.app_guanzhu_list_tuijian_render_item2, this);
        btnGuanZhu = (ImageView) findViewById(R.id.btnGuanZhu);
        refreshGuanZhu();

        ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
        loader.displayImage(data.get("headPortrait"), imgHead);
        setTextView(R.id.txtNickName, data.get("nickName"));
        setTextView(R.id.txtPersonalProfile, data.get("personalProfile"));

        btnGuanZhu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {//已经关注
                    cancelGuanZhu(v);
                } else {//还未关注
                    guanZhu(v);
                }
            }
        });
        findViewById(R.id.btnNoTuiJian).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap while a request is pending returns here. The flag is cleared in the
                // callback on both success and failure, so a failed request can be tried again.
                if (isDeleting) {
                    return;
                }
                isDeleting = true;
                Map<String, String> map = new HashMap<>();
                map.put("otherUserNo", data.get("userNo"));
                // Unlike the follow calls, this sends the map as JSON through ToolUtil.mapToJson.
                HttpUtil.doPost("index/createUserRecommend.html", ToolUtil.mapToJson(map), new OnHttpResultListener(500L) {
                    @Override
                    public void onResult(ActionResult actionResult) {
                        if (actionResult.isSuccess()) {
                            // onDeleteUserListener is called without a null check, so it must be
                            // set before this request can succeed; index tells the listener which
                            // card it came from.
                            onDeleteUserListener.onDelete(GuanZhuTuiJianView2.this, index);
                        } else {
                            showToast(actionResult.getMessage());
                        }
                        isDeleting = false;
                    }
                });
            }
        });
    }

    /**
     * Static, so it is shared by every GuanZhuTuiJianView2: while any card's request is pending,
     * this button is ignored on all cards.
     */
    static boolean isDeleting = false;

    private OnDeleteUserListener onDeleteUserListener;

    public void setOnDeleteUserListener(OnDeleteUserListener onDeleteUserListener) {
        this.onDeleteUserListener = onDeleteUserListener;
    }

    /**
     * Receives the card and the index set through setIndex once the server accepts the request.
     */
    public interface OnDeleteUserListener {
        void onDelete(BaseView view, int index);
    }

    private void refreshGuanZhu() {////如果关注了，图片变淡
        // Followed users get the gray heart with 7dp padding; unfollowed users get the gradient
        // heart with 10dp padding, so the two icons draw at different sizes.
        int smallSzie = ToolUtil.dip2px(getContext(), 7);
        int bigSzie = ToolUtil.dip2px(getContext(), 10);
        if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {//已经关注
            btnGuanZhu.setImageDrawable(getResources().getDrawable(R.drawable.icon_xin_gray));
            btnGuanZhu.setPadding(smallSzie, smallSzie, smallSzie, smallSzie);

        } else {//还未关注
            btnGuanZhu.setPadding(bigSzie, bigSzie, bigSzie, bigSzie);
            btnGuanZhu.setImageDrawable(getResources().getDrawable(R.drawable.icon_xin_fense_jianbian));
        }
    }

    public void guanZhu(final View view) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("followUserNo", data.get("userNo"));
        // Sets hasFollowed, not the hasFollow key used by GuanZhuTuiJianView, and only when the
        // server reports success.
        HttpUtil.doPost("userFollow/addFollow.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    data.put("hasFollowed", "1");
                    refreshGuanZhu();
                    showToast("关注成功");
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    public void cancelGuanZhu(final View view) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("followUserNo", data.get("userNo"));
        // Success writes "0" back into the data map, so the next tap follows again.
        HttpUtil.doPost("userFollow/delFollow.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    data.put("hasFollowed", "0");
                    refreshGuanZhu();
                    showToast("已取消关注");
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Stores the caller's map itself, so follow changes are visible to whoever passed it.
     */
    public GuanZhuTuiJianView2 setData(Map<String, String> data) {
        this.data = data;
        return this;
    }

    /**
     * index defaults to 0 if never set, and is the value onDelete reports.
     */
    public GuanZhuTuiJianView2 setIndex(int index) {
        this.index = index;
        return this;
    }
}
