/*
 * Drives paged loading of a RecyclerView inside a SmartRefreshLayout. Refresh, load-more and
 * reload each start a new DataTask, which fetches one page in the background from iData (or from
 * baseActivity when iData is null) and then, on the main thread, appends it to dataList and
 * notifies the adapter. pageIndex is the shared cursor: it is reset to 0 for a first page,
 * incremented in doInBackground and passed on minus one, so pages are requested from 0.
 * refreshLayout must be set through applyLoadMore or init(SmartRefreshLayout) before any task
 * finishes, since onPostExecute calls it. An optional loadingContainer shows a spinner on first
 * loads and the no-data view when a first page comes back empty.
 */
package com.dorvofen.app.hapu.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.Map;

public class SmartRecycleLoadMoreView2 implements IResultCode {

    BaseActivity baseActivity = null;
    RecyclerView listView = null;
    RecyclerView.Adapter adapter = null;
    public List dataList = null;

    SmartRefreshLayout refreshLayout = null;
    /**
     * Total rows expected, set by setDataCount. toLoadingComplete keeps load-more enabled only
     * while dataList is shorter than this, so at the default 0 load-more is switched off after
     * every load.
     */
    int dataCount = 0;

    /**
     * Count of pages loaded so far; 0 means the next task fetches the first page, with page
     * argument 0.
     */
    int pageIndex = 0;

    //View一个空数据，可以有图片也可以没有，随需求而变
    View viewNoData = null;
    IRecycleData iData;
    /**
     * Lets showLoading display the spinner; onPreExecute clears it, so only the first task started
     * after it is set can show the spinner.
     */
    public boolean isInit = false;
    DataTask dataTask = null;
    LoadingScrollView loadingView = null;
    ViewGroup loadingContainer;

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Order matters here: execute() runs onPreExecute synchronously on this thread, so showLoading
     * sees isInit as it was before this call. refreshLayout must already be set through
     * applyLoadMore.
     */
    public void init() {
        listView.setAdapter(adapter);
        dataTask = new SmartRecycleLoadMoreView2.DataTask();
        dataTask.execute();
        // Load-more stays off until the first page completes; onPostExecute turns it back on.
        refreshLayout.setEnableLoadMore(false);
        isInit = true;
    }

    /**
     * Wires pull-to-refresh to refresh() and pull-up to loadMore(), but starts no load, unlike
     * init(SmartRefreshLayout).
     */
    public void applyLoadMore(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    public void init(SmartRefreshLayout refreshLayout) {
        // Set before execute() so that the first task's onPreExecute shows the spinner.
        isInit = true;
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        dataTask = new SmartRecycleLoadMoreView2.DataTask();
        dataTask.execute();
        this.refreshLayout.setEnableLoadMore(false);
    }

    public void setLoadingContainer(ViewGroup loadingContainer) {
        this.loadingContainer = loadingContainer;
    }

    boolean isLoading = false;

    /**
     * Resetting pageIndex makes the next task fetch page 0 and, on success, replace dataList
     * instead of appending to it.
     */
    public void refresh() {
        pageIndex = 0;
        dataTask = new SmartRecycleLoadMoreView2.DataTask();
        dataTask.execute();
    }

    /**
     * Fetches the page after the last one loaded: with pageIndex 2 the task asks for page 2, and
     * pageIndex becomes 3.
     */
    public void loadMore() {
        dataTask = new SmartRecycleLoadMoreView2.DataTask();
        dataTask.execute();
    }


    class DataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pageIndex == 0) {
                showLoading();
            }
            isInit = false;

        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... voids) {
            try {
                isLoading = true;
                // Incremented before the fetch and rolled back on an exception, so after a failed
                // first page pageIndex is 0. A null or empty result is returned as null but still
                // counts as a loaded page.
                pageIndex += 1;
                List result;
                if (iData != null) {
                    result = iData.getRecycleData(pageIndex - 1);
                } else {
                    result = baseActivity.getData(pageIndex - 1);
                }
                if (result == null || result.size() == 0) {
                    return null;
                } else {
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                pageIndex -= 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> maps) {
            super.onPostExecute(maps);
            refreshLayout.setEnableLoadMore(true);
            // pageIndex 1 means a first page came back; 0 means the first-page fetch threw.
            if (pageIndex <= 1) {
                if (maps != null && maps.size() > 0) {
                    // dataList is only cleared once a first page has arrived, so a failed refresh
                    // keeps the old rows.
                    if (pageIndex == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(maps);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    hideLoading(null);
                } else {
                    // An empty first page clears the list and shows viewNoData; after an exception
                    // (pageIndex 0) the rows are kept.
                    if (pageIndex == 1) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishRefreshWithNoMoreData();
                    hideLoading("no_data");
                }
            } else {
                if (maps != null && maps.size() > 0) {
                    dataList.addAll(maps);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    hideLoading(null);
                } else {
                    // An empty later page keeps the rows and signals no more data to
                    // refreshLayout.
                    refreshLayout.finishRefreshWithNoMoreData();
                    hideLoading(null);
                }
            }
            if (iData != null) {
                iData.notifyDataSet();
            } else {
                baseActivity.notifyDataSet();
            }
            // Runs after load-more was re-enabled above, so it can switch load-more off again once
            // dataCount has been reached.
            toLoadingComplete(pageIndex);
            isLoading = false;
        }
    }

    /**
     * Inflates the loading layout into loadingContainer, replacing its children, and starts the
     * indicator. It does nothing without a container or while isInit is false.
     */
    private void showLoading() {
        if (loadingContainer != null && isInit) {
            loadingContainer.setVisibility(View.VISIBLE);
            loadingContainer.removeAllViews();
            LayoutInflater.from(baseActivity).inflate(R.layout.public_boy_result_1, loadingContainer);
            //设置文字
            TextView txtDesc = loadingContainer.findViewById(R.id.txtDesc);
            txtDesc.setText("正在加载数据...");
            //设置Icon
            AVLoadingIndicatorView loading = loadingContainer.findViewById(R.id.loading);
            loading.show();
        }

    }

    /**
     * When ToolUtil.stringNotNull rejects sFlag, the container is hidden and emptied. Otherwise
     * the container is made visible again, and it holds viewNoData only for "no_data".
     */
    private void hideLoading(String sFlag) {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
            loadingContainer.removeAllViews();
            if (ToolUtil.stringNotNull(sFlag)) {
                if (sFlag.equals("no_data")) {
                    if (viewNoData != null) {
                        loadingContainer.addView(viewNoData);
                    }
                }
                loadingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toLoadNoneData() {

    }

    /**
     * Decides whether load-more stays on: dataCount 50 with 20 rows gives 30 > 0 and leaves it on,
     * while 50 or more rows switch it off. An empty first page returns early, leaving load-more as
     * onPostExecute set it.
     */
    public void toLoadingComplete(int pageIndex) {
        if (pageIndex == 1 && dataList.size() == 0) {
            toLoadNoneData();
            return;
        }
        if (dataCount - dataList.size() > 0) {
            System.out.println("上拉加载更多数据");
        } else {
            adapter.notifyDataSetChanged();
            refreshLayout.setEnableLoadMore(false);
            adapter.notifyDataSetChanged();
        }
    }

    public static final int BOY_STATUS_SUCCESS = 0;
    public static final int BOY_STATUS_Loading = 1;
    public static final int BOY_STATUS_Fail = 2;

    /**
     * Only stores the collaborators; nothing loads until init runs. dataList must be non-null and
     * mutable, since it is cleared and appended in place, and the adapter is notified after each
     * change.
     */
    public SmartRecycleLoadMoreView2(IRecycleData iData, BaseActivity baseActivity, RecyclerView listView, RecyclerView.Adapter adapter, List dataList) {
        this.iData = iData;
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    /**
     * Cancels the running task, empties the list at once and starts a fresh first-page task. The
     * no-argument Handler uses the calling thread's Looper, so this needs a Looper thread such as
     * the main thread; 500 ms later it clears the no-more-data flag and re-enables load-more.
     */
    public void reload() {
        try {
            // Any exception here is swallowed, including the one thrown when no task has been
            // created yet.
            dataTask.cancel(true);
        } catch (Exception ex) {

        }
        dataList.clear();
        adapter.notifyDataSetChanged();
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
            }
        }.sendEmptyMessageDelayed(0, 500);
        pageIndex = 0;
        dataTask = new SmartRecycleLoadMoreView2.DataTask();
        dataTask.execute();
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setNoDataView(View viewNoData) {
        this.viewNoData = viewNoData;
    }
}
