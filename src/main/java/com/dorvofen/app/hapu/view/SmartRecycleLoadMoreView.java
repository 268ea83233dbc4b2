/*
 * Drives paged loading of a RecyclerView inside a SmartRefreshLayout, using the same page scheme
 * as the ListView version. Each refresh, load-more or reload starts an Android AsyncTask, which
 * fetches page pageIndex - 1 from the IRecycleData source if given, otherwise from the
 * BaseActivity, and merges it into the shared dataList on the main thread. Instead of list
 * footers, a loading layout, and for an empty first page the no-data view, is shown inside an
 * optional loadingContainer set by setLoadingContainer. One of the init overloads must run first,
 * because they store the refresh layout and start the first fetch.
 */
package com.dorvofen.app.hapu.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.pub.IRecycleData;
import com.dorvofen.app.hapu.pub.IResultCode;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class SmartRecycleLoadMoreView implements IResultCode {
    public static final int BOY_STATUS_SUCCESS = 0;
    public static final int BOY_STATUS_Loading = 1;
    public static final int BOY_STATUS_Fail = 2;
    BaseActivity baseActivity = null;
    RecyclerView listView = null;
    RecyclerView.Adapter adapter = null;
    public List dataList = null;
    SmartRefreshLayout refreshLayout = null;
    /**
     * Changed only through setDataCount; with the default 0, toLoadingComplete turns load-more off
     * after any page that leaves dataList non-empty.
     */
    int dataCount = 0;
    boolean isLoading = false;
    int pageIndex = 0;
    View viewNoData = null;
    /**
     * True only from init until the first task's onPreExecute, the only window in which
     * showLoading shows anything.
     */
    public boolean isInit = false;
    DataTask dataTask = null;
    LoadingScrollView loadingView = null;
    IRecycleData iData;

    public SmartRecycleLoadMoreView(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public SmartRecycleLoadMoreView(BaseActivity baseActivity, RecyclerView listView, RecyclerView.Adapter adapter, List dataList) {
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public SmartRecycleLoadMoreView(IRecycleData iData, BaseActivity baseActivity, RecyclerView listView, RecyclerView.Adapter adapter, List dataList) {
        this.iData = iData;
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The refresh layout is taken from the RecyclerView's parent, so the RecyclerView must be a
     * direct child of a SmartRefreshLayout or the cast throws.
     */
    public void init() {
        isInit = true;
        refreshLayout = (SmartRefreshLayout) listView.getParent();
        OnRefreshListener onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        };

        refreshLayout.setOnRefreshListener(onRefreshListener);
        OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }
        };
        refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
        listView.setAdapter(adapter);
        dataTask = new DataTask();
        dataTask.execute();
        // Stays off until the first task's onPostExecute enables it.
        this.refreshLayout.setEnableLoadMore(false);
    }

    public void applyLoadMore(SmartRefreshLayout refreshLayout) {
        OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }
        };
        refreshLayout.setOnLoadMoreListener(onLoadMoreListener);

    }

    public void init(SmartRefreshLayout refreshLayout) {
        isInit = true;
        this.refreshLayout = refreshLayout;
        OnRefreshListener onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        };
        refreshLayout.setOnRefreshListener(onRefreshListener);
        OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }
        };
        this.refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dataTask = new DataTask();
        dataTask.execute();
        this.refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Inflated loading layout while it is shown, null otherwise; showLoading checks it to avoid
     * inflating twice.
     */
    View loadingParent;
    ViewGroup loadingContainer;

    public void setLoadingContainer(ViewGroup loadingContainer) {
        this.loadingContainer = loadingContainer;
    }

    /**
     * Resetting to 0 makes the next task fetch page 0 and clear dataList when it returns; the
     * loading layout appears for it only while isInit is still set.
     */
    public void refresh() {
        pageIndex = 0;
        dataTask = new DataTask();
        dataTask.execute();
    }

    AVLoadingIndicatorView loading;

    /**
     * Keeps pageIndex so the next page is requested; isLoading is not checked before starting.
     */
    public void loadMore() {
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * Nothing is shown without a container or after the first task has started, because
     * onPreExecute clears isInit right after calling this.
     */
    private void showLoading() {
        if (loadingParent != null) return;
        if (loadingContainer == null || !isInit) return;
        // The container takes the list's visibility, so a hidden list also keeps the loading
        // layout hidden.
        loadingContainer.setVisibility(listView.getVisibility());
        // Clearing the container also drops a no-data view left from an earlier empty result.
        loadingContainer.removeAllViews();
        loadingParent = LayoutInflater.from(baseActivity).inflate(R.layout.public_boy_result_1, null);
        try {
            loadingContainer.removeView(loadingParent);
        } catch (Exception e) {

        }
        loadingContainer.addView(loadingParent, 0);
        TextView txtDesc = (TextView) loadingContainer.findViewById(R.id.txtDesc);
        txtDesc.setText("正在加载数据...");
        loading = (AVLoadingIndicatorView) loadingContainer.findViewById(R.id.loading);
        loading.show();
    }

    /**
     * Without a container nothing happens. Otherwise the loading layout is removed and the
     * container hidden. A status passing ToolUtil.stringNotNull shows the container again with
     * every child visible; for "no_data" its content is first replaced by viewNoData and load-more
     * is disabled.
     */
    private void hideLoading(String status) {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
            loadingContainer.removeView(loadingParent);
            loadingParent = null;
            if (ToolUtil.stringNotNull(status)) {
                if (status.equals("no_data")) {
                    refreshLayout.setEnableLoadMore(false);
                    loadingContainer.removeAllViews();
                    if (viewNoData != null) {
                        loadingContainer.addView(viewNoData);
                    }
                }
                loadingContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < loadingContainer.getChildCount(); i++) {
                    loadingContainer.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Example: after setDataCount(45) with 40 items loaded, 45 - 40 = 5 keeps load-more on; once
     * 45 are loaded it is turned off. An empty first page goes to toLoadNoneData, whose body is
     * empty.
     */
    public void toLoadingComplete(int pageIndex) {
        if (pageIndex == 1 && dataList.size() == 0) {
            toLoadNoneData();
        } else if (dataCount - dataList.size() > 0) {
            System.out.println("上拉加载更多数据");
        } else {
            adapter.notifyDataSetChanged();
            refreshLayout.setEnableLoadMore(false);
            adapter.notifyDataSetChanged();

        }


    }

    /**
     * Starts over from page 0, cancelling a running task with interruption; exceptions such as a
     * null dataTask are ignored.
     */
    public void reload() {
        try {
            dataTask.cancel(true);
        } catch (Exception e) {

        }

        dataList.clear();
        adapter.notifyDataSetChanged();
        // A Handler built without a Looper binds to the calling thread's looper, so reload must
        // run on a thread that has one, normally the main thread; load-more and the no-more-data
        // flag are restored 500 ms later.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);

        pageIndex = 0;
        dataTask = new DataTask();
        dataTask.execute();
    }

    public void setDataCount(int count) {
        dataCount = count;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setNoDataView(View view) {
        viewNoData = view;
    }

    /**
     * Returns the fetched page, or null for both an empty page and a thrown exception, so
     * onPostExecute cannot tell them apart.
     */
    class DataTask extends AsyncTask<Void,Void,List>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a first-page fetch from init, refresh or reload asks for the loading layout.
            if(pageIndex==0) {
                showLoading();
            }
            isInit = false;
        }

        @Override
        protected List doInBackground(Void... voids) {
            try {
                isLoading = true;
                // After this, pageIndex - 1 is the page requested: the first fetch asks for page 0
                // and leaves pageIndex at 1.
                pageIndex++;

                List list = null;
                if (iData != null) {
                    list = iData.getRecycleData(pageIndex - 1);
                } else {
                    list = baseActivity.getData(pageIndex - 1);
                }
                if (list != null && list.size() != 0) {
                    return list;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Undoing the increment makes a retry request the same page; after a failed first
                // fetch pageIndex is back at 0.
                pageIndex--;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            refreshLayout.setEnableLoadMore(true);
            // pageIndex is 0 here only after a failed first fetch. Example: the init fetch throws,
            // so pageIndex goes 1 then 0 and list is null; dataList is not cleared, but the
            // no-more-data state and the no-data view are shown.
            if (pageIndex <= 1) {
               if(pageIndex==1) {
                   dataList.clear();
               }
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                    refreshLayout.finishRefresh();
                    hideLoading(null);
                } else {
                    refreshLayout.finishRefreshWithNoMoreData();
                    hideLoading("no_data");
                }
                adapter.notifyDataSetChanged();
            } else if (list != null && list.size() > 0) {
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                hideLoading(null);
            } else {
                refreshLayout.finishRefreshWithNoMoreData();
                hideLoading(null);
            }
            // The data source is notified before toLoadingComplete decides whether paging
            // continues.
            if (iData != null) {
                iData.notifyDataSet();
            } else {
                baseActivity.notifyDataSet();
            }

            toLoadingComplete(pageIndex);
            isLoading = false;

        }
    }

    private void toLoadNoneData() {
    }

}
