/*
 * Renders one tab's paged order list, where SmartLoadMoreView ties the list view, adapter and
 * dataList together and pull-to-refresh reloads it. The getData override posts a zero-based page
 * number, turned into a one-based one, together with this view's orderState to the order-list
 * endpoint, and records the total count on the first page. Each row is bound by hand in getView,
 * which shows only the action buttons suited to the row's orderState and refundState and tags them
 * with the row map. setOrderState must run before any page is requested, since its value goes into
 * every request.
 */
package com.dorvofen.app.hapu.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.OrderInfo;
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

public class OrderPagerItemView extends BaseView {
    SimpleAdapter adapter;
    List<Map<String,String>> dataList=new ArrayList<>();
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    AsyncLoader loader,loaderHead;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;
    /**
     * State code set by setOrderState and sent unchanged as orderState in getData.
     */
    String orderState;

    public OrderPagerItemView(Context context) {
        super(context);
        // The context must be a BaseActivity or this cast throws; the activity is handed to
        // SmartLoadMoreView in onCreate.
        baseActivity=(BaseActivity)context;
    }
    public OrderPagerItemView setOrderState(String state)
    {
        orderState=state;
        return this;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Product images and user heads use separate loaders with different placeholder drawables
        // and a different final flag.
        this.loader=new AsyncLoader(this.getContext(), R.drawable.default_image_01,false);
        this.loaderHead=new AsyncLoader(this.getContext(), R.drawable.user_head_normal,true);
        LayoutInflater.from(this.getContext()).inflate(R.layout.order_list_item_list_view,this);
        this.listView=this.findViewById(R.id.listView);
        this.refreshLayout=this.findViewById(R.id.refreshLayout);
        // loadMoreView is only assigned further down, but this listener reads the field when the
        // user pulls, not at registration.
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });
        // The empty from and to arrays stop SimpleAdapter from binding any field itself, so every
        // value is set in getView.
        this.adapter=new SimpleAdapter(this.getContext(),this.dataList,R.layout.order_list_item_list_render,new String[]{},new int[]{}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView= super.getView(position,convertView,parent);
                final Map<String,String> map = dataList.get(position);
                ImageView imgHead=convertView.findViewById(R.id.imgHead);
                loaderHead.displayImage(map.get("productCreateUserImg"),imgHead);
                ImageView imgProductLogo=convertView.findViewById(R.id.imgProductLogo);
                // productImgUrl may hold several URLs; only the first piece returned by
                // ToolUtil.splitUrl is shown.
                loader.displayImage(ToolUtil.splitUrl(map.get("productImgUrl"))[0],imgProductLogo);
                setTextView(R.id.txtNickName,map.get("productCreateUserName"), convertView);
                setTextView(R.id.txtProductTitle,map.get("productTitle"),convertView);
                // The label comes from both orderState and refundState, and grey is the default
                // that the branches below may override.
                setTextView(R.id.txtStateName, OrderInfo.getOrderStateName(map.get("orderState"),map.get("refundState")),convertView);
                getTextView(R.id.txtStateName,convertView).setTextColor(getResources().getColor(R.color.gray_text));
                setTextView(R.id.txtPrice,map.get("realPrice"),convertView);
                LinearLayout contentButton = convertView.findViewById(R.id.contentButton);
                // Recycled rows keep their old visibility, so every button is hidden and retagged
                // with this row's map before the state checks show the right ones.
                for (int i=0;i<contentButton.getChildCount();i++)
                {
                    contentButton.getChildAt(i).setVisibility(View.GONE);
                    contentButton.getChildAt(i).setTag(map);
                }
                if (map.get("orderState").equals("1"))
                {
                    getTextView(R.id.txtStateName,convertView).setTextColor(getResources().getColor(R.color.text_red));
                    convertView.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btnPay).setVisibility(View.VISIBLE);
                }
                if (map.get("orderState").equals("2"))
                {
                    getTextView(R.id.txtStateName,convertView).setTextColor(getResources().getColor(R.color.text_red));
                    convertView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                }
                if (map.get("orderState").equals("3"))//已付款，等待发货
                {
                    getTextView(R.id.txtStateName,convertView).setTextColor(getResources().getColor(R.color.text_red));
                    convertView.findViewById(R.id.btnTuiHuo).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btnTiXingFaHuo).setVisibility(View.VISIBLE);
                }
                if (map.get("orderState").equals("4"))//卖家已发货，请注意查收
                {
                    getTextView(R.id.txtStateName,convertView).setTextColor(getResources().getColor(R.color.blue_text2));
                    convertView.findViewById(R.id.btnChaKanWuLiu).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btnConfirmOrder).setVisibility(View.VISIBLE);
                }
                if (map.get("orderState").equals("5"))
                {
                    convertView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    // A missing commentId, or one equal to "-1" or "0", counts as not yet reviewed
                    // and shows the review button; any other id shows the view-review button
                    // instead.
                    if (ToolUtil.stringIsNull(map.get("commentId")) || map.get("commentId").equals("-1") || map.get("commentId").equals("0")){
                        convertView.findViewById(R.id.btnPing).setVisibility(View.VISIBLE);
                    }else {
                        convertView.findViewById(R.id.btnViewPing).setVisibility(View.VISIBLE);
                    }
                }
                if (map.get("orderState").equals("6"))
                {
                    convertView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                }
                if (map.get("orderState")!=null&&map.get("orderState").equals("7"))
                {
                    getTextView(R.id.txtStateName,convertView).setTextColor(getResources().getColor(R.color.text_red));
                    convertView.findViewById(R.id.btnTuiKuanDetail).setVisibility(View.VISIBLE);
                }
                // This check runs last, so a refundState of "2" overrides any buttons shown above
                // and leaves only delete and refund detail visible.
                if (map.get("refundState")!=null&&map.get("refundState").equals("2"))
                {
                    for (int i=0;i<contentButton.getChildCount();i++) {
                        contentButton.getChildAt(i).setVisibility(View.GONE);
                    }
                    convertView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btnTuiKuanDetail).setVisibility(View.VISIBLE);
                }

                // The chat area and the whole row carry the map too, since OrderListActivity's
                // handlers cast the tag of the View they receive to a Map.
                convertView.findViewById(R.id.contentChat).setTag(map);
                convertView.setTag(map);
                return convertView;
            }
        };
        // SmartLoadMoreView shares dataList and the adapter with this view, and the no-data view
        // shows the empty-list message.
        this.loadMoreView=new SmartLoadMoreView(this,this.baseActivity,this.listView,this.adapter,this.dataList);
        this.loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu,"没有找到订单信息").createView());
        this.loadMoreView.init(this.refreshLayout);
    }
    @Override
    public void onRefresh() {
        // Before onCreate has run, loadMoreView is null and a refresh request is ignored.
        if (loadMoreView!=null)
        {
            loadMoreView.refresh();
        }
    }
    @Override
    public List getData(int page) {
        try{
            Map postData=new HashMap();
            postData.put("row",SysConstant.PAGE_LIMIT);
            // page is zero-based here but sent one-based: page 0 is posted as "1", page 2 as "3".
            postData.put("page",(page+1)+"");
            postData.put("type","1");
            postData.put("orderState",this.orderState);
            ActionResult result= HttpUtil.doPost("Order/orderList.html",postData);
            // The total count is taken only from the first page's result and passed to
            // loadMoreView.
            if (page==0)
            {
                this.loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String,String>> list=result.getResultList();
            for (int i=0;i<list.size();i++)
            {
                Map map=list.get(i);
            }
            return list;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return new ArrayList();
        }
    }

}
