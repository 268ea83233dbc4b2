/*
 * Builds a header block that posts a query for page 1 with row 5 and, once a non-empty list comes
 * back, fills a row of thumbnail tabs plus a trailing "more" entry and a CustViewPager with one
 * page per item. Tab taps and page swipes both go through setTab, which highlights the matching
 * thumbnail and moves the pager, so tab i and page i stay paired. create must run before getView
 * returns a view, and the load listener should be set before the response arrives, since the
 * callback reads it only then.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.headView;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.JiaZiXunListActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTuiJianHeadView3 {


    BaseActivity baseActivity;

    public DefaultTuiJianHeadView3(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    AsyncLoader loader;

    View view;


    CustViewPager viewPager;

    public View create() {
        int height = ToolUtil.dip2px(baseActivity, 5);

        // The loader shows default_image_01 as its placeholder and is shared by every thumbnail
        // built in initList.
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        view = baseActivity.getLayoutInflater().inflate(R.layout.app_default_tuijian_head_view3, null);
        viewPager = view.findViewById(R.id.viewPager);

        Map<String, String> params = new HashMap<>();
        params.put("row", "5");
        params.put("page", "1");


        HttpUtil.doPost("index/queryIndexSuggestPublisVideohList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    List<Map<String, String>> dataList = actionResult.getResultList();
                    // A successful but null or empty list is handled like a failure, except that
                    // no toast is shown.
                    if (dataList != null && dataList.size() > 0) {
                        if (onLoadCompleteListener != null) {
                            onLoadCompleteListener.onLoad(true);
                        }
                        view.setVisibility(View.VISIBLE);
                        initList(dataList);
                    } else {
                        if (onLoadCompleteListener != null) {
                            onLoadCompleteListener.onLoad(false);
                        }
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.onLoad(false);
                    }
                    view.setVisibility(View.GONE);
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });
        // The view is returned hidden; only the success branch with a non-empty list makes it
        // visible.
        view.setVisibility(View.GONE);
        return view;
    }


    private OnLoadCompleteListener onLoadCompleteListener;

    public void setOnLoadCompleteListener(OnLoadCompleteListener onLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener;
    }

    public View getView() {
        return view;
    }

    private void initList(List<Map<String, String>> dataList) {
        List<BaseView> baseViewList = new ArrayList<>();
        LinearLayout contentNavList = view.findViewById(R.id.contentNavList);
        // Clearing first keeps a repeated initList from stacking old tabs before the new ones.
        contentNavList.removeAllViews();

        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> data = dataList.get(i);

            View v = baseActivity.getLayoutInflater().inflate(R.layout.app_default_tuijian_head_view3_nav_item, null);
            ImageView imgIcon = v.findViewById(R.id.imgIcon);
            String imgUrl = data.get("publishImg");
            // Only the first URL from splitUrl is shown in the thumbnail.
            imgUrl = ToolUtil.splitUrl(imgUrl)[0];
            loader.displayImage(imgUrl, imgIcon);
            final int index = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(index);
                }
            });
            contentNavList.addView(v);
            // Pages are added in the same order as tabs, so tab i and pager position i refer to
            // the same item.
            baseViewList.add(new DefaultTuiJianHeadView3ItemView(baseActivity).setData(data));
        }
        // The more entry is appended after every data tab, at index dataList.size(), and has no
        // pager page; it opens the list activity instead of calling setTab.
        View v = baseActivity.getLayoutInflater().inflate(R.layout.app_default_tuijian_head_view3_nav_item_more, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多
                Intent intent = new Intent(baseActivity, JiaZiXunListActivity.class);
                baseActivity.startActivity(intent);
            }
        });
        contentNavList.addView(v);

        viewPager.init(baseViewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });
        setTab(0);
    }

    private void setTab(int index) {
        LinearLayout contentNavList = view.findViewById(R.id.contentNavList);
        // Every child, the more entry included, has its thumbnail background reset; a child whose
        // lookup or update throws is skipped silently.
        for (int s = 0; s < contentNavList.getChildCount(); s++) {
            try {
                View v = contentNavList.getChildAt(s);
                ImageView imgIcon = v.findViewById(R.id.imgIcon);
                imgIcon.setBackgroundColor(baseActivity.getResources().getColor(R.color.transparent));
            } catch (Exception e) {
            }
        }
        // index must be below the child count, otherwise getChildAt returns null and the next line
        // throws.
        View v = contentNavList.getChildAt(index);
        ImageView imgIcon = v.findViewById(R.id.imgIcon);
        imgIcon.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_blue2_corner_5dp_normal));
        viewPager.setCurrentItem(index);
    }


    /**
     * isHasData is true only for a successful response carrying at least one item.
     */
    public interface OnLoadCompleteListener {
        void onLoad(boolean isHasData);
    }
}
