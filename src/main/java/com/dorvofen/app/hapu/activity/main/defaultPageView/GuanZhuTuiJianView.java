/*
 * Shows one user card: head image, nickname, city, profile text, up to three published photos and
 * a follow button. setData, and optionally setIndex, must be called before onCreate, because
 * onCreate reads data and index straight away. The follow button posts to addFollow or delFollow
 * depending on the map's hasFollow value. On success it writes the new value back into that same
 * map and redraws the heart icon.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuanZhuTuiJianView extends BaseView {
    /**
     * Card fields keyed by headPortrait, nickName, city, personalProfile, publishes, userNo and
     * hasFollow; hasFollow "1" means already followed.
     */
    Map<String, String> data;
    /**
     * Position of the card; only used to pick the background colour.
     */
    int index;
    AsyncLoader loader, loaderHead;
    LinearLayout contentImage;
    ImageView btnGuanZhu;

    public GuanZhuTuiJianView(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        LayoutInflater.from(getContext()).inflate(R.layout.app_guanzhu_list_tuijian_render_item, this);
        int[] colors = new int[]{
                Color.parseColor("#81D3F8"),
                Color.parseColor("#70B700"),
                Color.parseColor("#248BBB"),
        };
        contentImage = (LinearLayout) findViewById(R.id.contentImage);
        btnGuanZhu = (ImageView) findViewById(R.id.btnGuanZhu);
        refreshGuanZhu();

        // Cycles the three colours by position, e.g. index 4 gives 4 % 3 = 1, the second colour.
        findViewById(R.id.content).setBackgroundColor(colors[index % 3]);

        ImageView imgBanner = (ImageView) findViewById(R.id.imgBanner);
        ImageView imgHead = (ImageView) findViewById(R.id.imgHead);

        loaderHead.displayImage(data.get("headPortrait"), imgHead);
        setTextView(R.id.txtNickName, data.get("nickName"));
        setTextView(R.id.txtCityName, data.get("city"));
        setTextView(R.id.txtPersonalProfile, data.get("personalProfile"));

        // publishes is a JSON array string. All photo slots are hidden first, so with fewer than
        // three photos the remaining slots stay empty.
        List<Map<String, String>> publishes = ToolUtil.jsonToList(data.get("publishes"));
        //刷新下面的三张照片
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            contentImage.getChildAt(i).setVisibility(GONE);
        }

        if (publishes != null && publishes.size() > 0) {
            for (int i = 0; i < publishes.size(); i++) {
                // Stops after three entries. The children of contentImage are used as ImageViews
                // by position, so there must be at least as many of them as photos shown.
                if (i == 3) {
                    break;
                }
                Map<String, String> publish = publishes.get(i);
                ImageView imageView = (ImageView) contentImage.getChildAt(i);

                imageView.setVisibility(View.VISIBLE);
                // ToolUtil.splitUrl returns an array and only its first element is displayed.
                loader.displayImage(ToolUtil.splitUrl(publish.get("imgUrl"))[0], imageView);
            }
        }

        // hasFollow is read at click time, so after a successful follow the next click cancels it.
        btnGuanZhu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (data.get("hasFollow") != null && data.get("hasFollow").equals("1")) {//已经关注
                    cancelGuanZhu(v);
                } else {//还未关注
                    guanZhu(v);
                }
            }
        });
    }

    /**
     * Red heart when hasFollow is "1", gray otherwise; called once in onCreate and again after
     * each successful request.
     */
    private void refreshGuanZhu() {
        if (data.get("hasFollow") != null && data.get("hasFollow").equals("1")) {//已经关注
            btnGuanZhu.setImageDrawable(getResources().getDrawable(R.drawable.icon_xin_red));
        } else {//还未关注
            btnGuanZhu.setImageDrawable(getResources().getDrawable(R.drawable.icon_xin_gray));
        }
    }

    public void guanZhu(final View view) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("followUserNo", data.get("userNo"));
        // Local state changes only on success; on failure the server message is shown and the icon
        // stays as it was.
        HttpUtil.doPost("userFollow/addFollow.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    data.put("hasFollow", "1");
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
        HttpUtil.doPost("userFollow/delFollow.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    data.put("hasFollow", "0");
                    refreshGuanZhu();
                    showToast("已取消关注");
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Keeps the map itself, so later hasFollow updates are written into the caller's map.
     */
    public BaseView setData(Map<String, String> data) {
        this.data = data;
        return this;
    }

    public GuanZhuTuiJianView setIndex(int index) {
        this.index = index;
        return this;
    }
}
