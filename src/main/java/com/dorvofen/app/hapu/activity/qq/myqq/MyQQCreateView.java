/*
 * Shows a paged list of the records returned by posting to social/getMyCreateSocial.html, one row
 * per map of string fields. onCreate inflates the layout and builds two image loaders. It then
 * builds an adapter whose getView fills the icon, counts, status badge, picture strip and avatar
 * strip of each row. Finally it hands this view, the list, the adapter and the shared dataList to
 * a SmartLoadMoreView, with a no-data view and the refresh layout. getData(index) fetches one page
 * and, for the first page only, passes the server total to loadMoreView, so onCreate must have run
 * before it.
 */
package com.dorvofen.app.hapu.activity.qq.myqq;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.qq.add.QQAddPreActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQQCreateView extends BaseView {

    SimpleAdapter adapter;
    CustListView listView;
    /**
     * Backing rows shared by the adapter and loadMoreView; getView reads it by position, so it
     * must be the same list instance the adapter was built with.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SmartLoadMoreView loadMoreView;
    /**
     * Loads the group icon and content pictures; loaderHead is built with user_head_normal and
     * true and is used only for member avatars.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;
    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;

    public MyQQCreateView(Context context) {
        super(context);
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException and
        // the view cannot be built.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflates into this view itself, which is why the findViewById calls below find the list
        // and refresh layout; they must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.my_qq_join_list, this);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh delegates to loadMoreView.reload(); loadMoreView is assigned further
        // down, which works because the listener only fires after onCreate returns.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });
        // SimpleAdapter binds only socialTitle to txtQQName by itself; every other part of the row
        // is set by hand in getView.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.my_qq_join_list_render, new String[]{"socialTitle"}, new int[]{R.id.txtQQName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView may hand back a recycled row, so each optional part below is first
                // reset to hidden before being shown again for this item.
                View view = super.getView(position, convertView, parent);
                final Map<String, String> item = dataList.get(position);

                ImageView img = (ImageView) view.findViewById(R.id.imgHead);
                loader.displayImage(item.get("socialIco"), img);

                setTextView(R.id.txtUserCount, item.get("totalUser") + "人", view);
                setTextView(R.id.txtContentCount, item.get("totalPublish") + "篇内容", view);

                ImageView imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
                // Status "0" and status "2" each pick their own drawable; a missing status or any
                // other value leaves the badge hidden.
                imgStatus.setVisibility(View.GONE);
                if (item.get("status") != null && item.get("status").equals("0")) {
                    imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_qq_shenhe_ing));
                    imgStatus.setVisibility(View.VISIBLE);
                } else if (item.get("status") != null && item.get("status").equals("2")) {
                    imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_qq_shenhe_no_pass));
                    imgStatus.setVisibility(View.VISIBLE);
                }


                // picture holds a JSON array of image addresses; a null or empty list keeps the
                // whole strip GONE.
                List<String> pictureList = ToolUtil.jsonToArray(item.get("picture"));
                LinearLayout contentImage = (LinearLayout) view.findViewById(R.id.contentImage);
                contentImage.setVisibility(View.GONE);
                if (pictureList != null && pictureList.size() > 0) {
                    contentImage.setVisibility(View.VISIBLE);
                    // Slots are set INVISIBLE rather than GONE so unused ones still take their
                    // space. Then one slot is shown per picture. With 5 pictures and 3 slots,
                    // getChildAt(3) returns null, setVisibility throws, and the catch stops the
                    // loop with 3 shown.
                    for (int i = 0; i < contentImage.getChildCount(); i++) {
                        contentImage.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < pictureList.size(); i++) {
                        try {
                            ImageView imgObj = (ImageView) contentImage.getChildAt(i);
                            imgObj.setVisibility(View.VISIBLE);
                            loader.displayImage(pictureList.get(i), imgObj);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                }

                LinearLayout contentUserList = (LinearLayout) view.findViewById(R.id.contentUserList);
                contentUserList.setVisibility(View.GONE);
                // Users beyond the number of child slots are not shown.
                for (int i = 0; i < contentUserList.getChildCount(); i++) {
                    // Clears avatars left visible by a previous item that used this recycled row.
                    contentUserList.getChildAt(i).setVisibility(View.GONE);
                }
                List<Map<String, String>> userList = ToolUtil.jsonToList(item.get("userList"));
                if (userList != null && userList.size() > 0) {
                    contentUserList.setVisibility(View.VISIBLE);
                    // Bounded by both sizes. For example, 7 users and 5 slots fill slots 0 to 4.
                    for (int i = 0; i < userList.size() && i < contentUserList.getChildCount(); i++) {
                        ImageView imgObj = (ImageView) contentUserList.getChildAt(i);
                        imgObj.setVisibility(View.VISIBLE);
                        loaderHead.displayImage(userList.get(i).get("headPortrait"), imgObj);
                    }
                }

                // item is captured per bind, so a click opens QQInfoActivity with the map of the
                // row that was tapped, even after recycling.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QQInfoActivity.start(getContext(), item);
                    }
                });


                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        // Shown by loadMoreView when there are no rows; its button opens QQAddPreActivity.
        View noDataView = new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu, "暂无创建的圈圈信息").createView();
        TextView btnButton = (TextView) noDataView.findViewById(R.id.btnButton);
        btnButton.setVisibility(VISIBLE);
        btnButton.setText("立即创建");
        btnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), QQAddPreActivity.class);
                startActivity(intent);
            }
        });
        loadMoreView.setNoDataView(noDataView);
        // Called last, after the no-data view is attached.
        loadMoreView.init(refreshLayout);

    }

    @Override
    public List getData(int index) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", (index + 1) + "");
            ActionResult ar = HttpUtil.doPost("social/getMyCreateSocial.html", param);
            if (index == 0) {
                loadMoreView.setDataCount(ar.getTotal());
            }
            return ar.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
