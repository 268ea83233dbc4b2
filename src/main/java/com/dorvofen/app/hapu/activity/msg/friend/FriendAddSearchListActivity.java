/*
 * Searches users by nickname and shows the matches as a paged list with follow buttons and a link
 * to each user's page. Pressing enter or the search key calls search, which asks the
 * SmartLoadMoreView to refresh. That view was given the list, adapter and dataList, and it also
 * handles pull-to-refresh. getData builds one page request from the text in the search box at the
 * moment it runs. guanzhu changes a row's map in place and notifies the adapter, so the row
 * redraws without reloading the list.
 */
package com.dorvofen.app.hapu.activity.msg.friend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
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

public class FriendAddSearchListActivity extends BaseActivity {
    EditText txtSearch;
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    AsyncLoader loaderUserHead=null;
    AsyncLoader loaderImage=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_friend_add_search_list);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only toggles the clear icon; typing does not start a search.
                if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean ret = false;
                // Accepts IME_NULL (the Enter key) only when a KeyEvent is present, or
                // IME_ACTION_SEARCH on its own. Empty text shows a toast and returns false,
                // leaving the event unconsumed.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 是回车键
                    if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 当回车被按下时事件
                        if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                            showToast("请输入搜索内容");
                            return false;
                        }
                        hideInput(txtSearch);
                        search(null);


                        ret = true;
                    }
                }

                return ret;
            }
        });

        // 延时弹出软键盘
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtSearch);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);

        listView = (CustListView) findViewById(R.id.listView);
         //初始化
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout){
               // loadMoreView is assigned further down in onCreate. That is fine, since this
               // listener only fires after the user pulls the list.
               loadMoreView.reload();
             }
        });
        loaderUserHead=new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
        loaderImage=new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.dynamic_search_result_yonghu_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                final Map<String, String> item = dataList.get(position);
                setTextView(R.id.txtNickName, item.get("nickName"), v);
                setTextView(R.id.txtFansNum, item.get("fansNum")+"  粉丝", v);


                ImageView imgHead=v.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(item.get("headPortrait"),imgHead);


                // Both buttons are hidden, and the followed label is reset on every bind, because
                // a recycled row may still show the mutual label or the other button.
                v.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                v.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);

                setTextView(R.id.btnGuanZhuYes,"已关注", v);
                if (item.get("hasFollowed") != null && item.get("hasFollowed").equals("1")) {
                    v.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                    //相互关注
                    if(item.get("eachOtherFollow")!=null&&item.get("eachOtherFollow").equals("1")){
                        setTextView(R.id.btnGuanZhuYes,"相互关注", v);
                    }
                } else {
                    v.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                v.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(item);
                    }
                });
                v.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(item);
                    }
                });
                // Tapping anywhere else on the row opens that user's page, keyed by userNo.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(baseActivity, item.get("userNo"));
                     }
                });

                return v;
            }
        };

        //加载更多
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关用户信息").createView());
        loadMoreView.init(refreshLayout);
    }
       public void clearTxt(View view) {
        // Setting the text to empty triggers the watcher, which hides the clear icon. The list is
        // left as it is.
        txtSearch.setText("");
    }
    /**
     * view is ignored, so the editor action can call this with null.
     */
    public void search(View view){
        loadMoreView.refresh();

    }
    /**
     * Follows or unfollows one row with no confirmation in either direction. On success it flips
     * hasFollowed in the same map and notifies the adapter. On failure it only shows the server
     * message.
     */
    private void guanzhu(final Map<String, String> data){
        if(data.get("hasFollowed")!=null&&data.get("hasFollowed").equals("1")){
            Map<String, String> post = new HashMap<String, String>();
            post.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/delFollow.html", post, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        data.put("hasFollowed", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }else {
            Map<String, String> post = new HashMap<String, String>();
            post.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", post, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("hasFollowed", "1");

                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }

            });
        }
    }
    @Override
    public List getData(int page) {
        try{
             Map<String, String> post = new HashMap<String, String>();
            post.put("row", SysConstant.PAGE_LIMIT);
            post.put("page", (page + 1) + "");
            // The nickname is read fresh on each call. If the user edits the box and then loads
            // more, the later pages use the new text.
            post.put("nickName",txtSearch.getText().toString());
            ActionResult result = HttpUtil.doPost("user/getUserInfoByNickName.html", post);
            if(page==0){
                loadMoreView.setDataCount(result.getTotal());
            }
            return result.getResultList();
        }catch (Exception e){
            e.printStackTrace();

        }
        return new ArrayList();

    }

}
