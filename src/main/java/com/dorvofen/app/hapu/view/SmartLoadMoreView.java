/*
 * Drives paged loading of a ListView inside a SmartRefreshLayout. Pull-to-refresh and load-more
 * each start a DataTask, which fetches one page in the background from the IData source if one was
 * given, otherwise from the BaseActivity, and adds it to the shared dataList. The task and the
 * footer logic share pageIndex, isLoading and dataCount. init must run before refresh, loadMore or
 * reload, because it stores the refresh layout and inflates the footer views. One footer shows
 * loading or failure text and two others mark "no data" and "no more data";
 * changecontentViewStatus and toLoadingComplete swap them after each result.
 */
package com.dorvofen.app.hapu.view;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.pub.IData;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class SmartLoadMoreView {

    BaseActivity baseActivity = null;
    ListView listView = null;
    SimpleAdapter adapter = null;
    public List dataList = null;
    SmartRefreshLayout refreshLayout = null;
    /**
     * Total number of items expected, set through setDataCount; toLoadingComplete keeps load-more
     * enabled while dataList holds fewer than this.
     */
    int dataCount = 0;
    boolean isLoading = false;
    /**
     * Pages fetched so far: DataTask raises it before fetching and asks for page pageIndex - 1, so
     * it is 1 after the first page, and lowers it again when the fetch throws.
     */
    int pageIndex = 0;
    /**
     * Footer holding the spinner and status text; viewNoData is an optional replacement footer for
     * an empty first page, and viewNoDataBottom is shown once all items are loaded.
     */
    View contentView = null;
    View viewNoData = null,viewNoDataBottom=null;
    public boolean isInit = false;
    DataTask dataTask = null;
    AVLoadingIndicatorView loading = null;
    /**
     * When set, it supplies the pages and receives notifyDataSet in place of baseActivity.
     */
    IData iData;

    public SmartLoadMoreView(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public SmartLoadMoreView(BaseActivity baseActivity, ListView listView, SimpleAdapter adapter, List dataList) {
        this.baseActivity = baseActivity;
        this.listView = listView;
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public SmartLoadMoreView(IData iData, BaseActivity baseActivity, ListView listView, SimpleAdapter adapter, List dataList) {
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
     * Only wires the load-more gesture of the given layout to loadMore; the layout is not stored.
     */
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
        init(refreshLayout, true);
    }

    /**
     * With loadData false, listeners and adapter are set up without the loading footer or the
     * first fetch, leaving the caller to start one with refresh or reload.
     */
    public void init(SmartRefreshLayout refreshLayout, boolean loadData) {
        isInit = true;
        contentView = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_1, null);
        viewNoDataBottom = baseActivity.getLayoutInflater().inflate(R.layout.public_boy_result_2, null);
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

        refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setFooterDividersEnabled(false);
        if (loadData) {
            listView.addFooterView(contentView);
            // The footer is added before the task starts so its loading state shows while page 0
            // is fetched.
            changecontentViewStatus(STATUS_Loading, "正在加载数据...");
            dataTask = new DataTask();
            dataTask.execute();
        }
        // Load-more stays off until a DataTask result re-enables it at the start of onPostExecute.
        this.refreshLayout.setEnableLoadMore(false);
    }

    public void setNoDataView(View view) {
        viewNoData = view;
    }

    /**
     * Resetting to 0 makes the task fetch page 0 and end at pageIndex 1, which onPostExecute
     * treats as a first page and so replaces dataList instead of appending.
     */
    public void refresh() {
        pageIndex = 0;
        dataTask = new DataTask();
        dataTask.execute();
    }


    /**
     * Keeps pageIndex, so the page after the last one is fetched; nothing here checks isLoading
     * before starting another task.
     */
    public void loadMore() {
        dataTask = new DataTask();
        dataTask.execute();
    }

    /**
     * Example: dataCount 45 with 40 items loaded leaves load-more on; when a later page comes back
     * empty, onPostExecute sets dataCount to 40, so 40 - 40 = 0 and the bottom footer is added and
     * load-more disabled.
     */
    public void toLoadingComplete(int pageIndex) {

        // An empty first page already got the failure footer in onPostExecute, so nothing is
        // added.
        if (pageIndex == 1 && dataList.size() == 0) {
            return;
        } else if (dataCount - dataList.size() > 0) {
            System.out.println("上拉加载更多数据");
        } else {
            refreshLayout.setEnableLoadMore(false);
            listView.addFooterView(viewNoDataBottom);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Spinner and text are looked up inside contentView on each call, so init must have inflated
     * it first.
     */
    public void changecontentViewStatus(int status, String desc) {
        loading = (AVLoadingIndicatorView) contentView.findViewById(R.id.loading);
        TextView txtDesc = (TextView) contentView.findViewById(R.id.txtDesc);
        txtDesc.setText(desc);
        if (status == STATUS_Loading) {
            contentView.setVisibility(View.VISIBLE);
            loading.show();
            contentView.findViewById(R.id.boy_result).setVisibility(View.GONE);
            contentView.findViewById(R.id.boy_loading_container).setVisibility(View.VISIBLE);
        } else if (status == STATUS_Fail) {
            loading.hide();
            contentView.findViewById(R.id.boy_loading_container).setVisibility(View.GONE);
            contentView.findViewById(R.id.boy_result).setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // Both no-data footers are removed first so the count below sees only contentView and
            // any footers added outside this class.
            if (viewNoData != null) {
                listView.removeFooterView(viewNoData);
            }
            if (viewNoDataBottom != null) {
                listView.removeFooterView(viewNoDataBottom);
            }
            // With at most one footer left, contentView is swapped for viewNoData when one was
            // set, and load-more is turned off; without viewNoData the failure text stays visible
            // in contentView.
            if (listView.getFooterViewsCount() <= 1) {
                if (viewNoData != null) {
                    listView.removeFooterView(contentView);
                    listView.addFooterView(viewNoData);
                }
                refreshLayout.setEnableLoadMore(false);
                if (viewNoData != null) {
                    contentView.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (status == STATUS_SUCCESS) {
            loading.hide();
            contentView.setVisibility(View.GONE);
            listView.removeFooterView(contentView);
            listView.removeFooterView(viewNoData);
            listView.removeFooterView(viewNoDataBottom);
            adapter.notifyDataSetChanged();
        } else {
            loading.hide();
            contentView.setVisibility(View.GONE);
            listView.removeFooterView(contentView);
            listView.removeFooterView(viewNoData);
            listView.removeFooterView(viewNoDataBottom);
            adapter.notifyDataSetChanged();
        }
        Log.e("boyStatus:", status + "");
    }

    /**
     * Any running task is cancelled, with exceptions such as a null dataTask before the first load
     * ignored; then the list is emptied and the loading footer shown again.
     */
    public void reload() {
        try {
            dataTask.cancel();
        } catch (Exception e) {

        }
        dataList.clear();
        // Finding the loading container inside the ListView means contentView is still attached,
        // so it is not added twice.
        if (listView.findViewById(R.id.boy_loading_container) == null) {
            listView.addFooterView(contentView);
        }
        listView.removeFooterView(viewNoData);
        listView.removeFooterView(viewNoDataBottom);
        adapter.notifyDataSetChanged();
        // Load-more and the no-more-data flag are reset because an earlier empty page may have
        // turned them off.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.resetNoMoreData();
        changecontentViewStatus(STATUS_Loading, "正在加载数据...");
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

    /**
     * Status codes accepted by changecontentViewStatus.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_Loading = 1;
    public static final int STATUS_Fail = 2;

    /**
     * Each refresh, load-more or reload creates a new instance that performs one fetch.
     */
    class DataTask extends AsyncTask {
        List list = null;

        @Override
        public String doInBackground(String[] params) {
            try {
                // Stays true until onPostExecute clears it, so isLoading() reports a fetch in
                // flight.
                isLoading = true;
                pageIndex++;
                try {
                    // Short pause before each fetch; an interrupt is ignored.
                    Thread.sleep(100);
                } catch (Exception e) {

                }
                if (iData != null) {
                    list = iData.getData(pageIndex - 1);
                } else {
                    list = baseActivity.getData(pageIndex - 1);
                }
                // A null or empty page yields "no_data"; only a thrown exception yields null,
                // which onPostExecute handles as a failure.
                if (list != null && list.size() != 0) {
                    return "success";
                } else {
                    return "no_data";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Undoing the increment makes the next attempt request the same page again.
                pageIndex--;
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Enabled after every result; the failure footer or toLoadingComplete turns it off
            // again when nothing more can load.
            refreshLayout.setEnableLoadMore(true);
            // A failed fetch comes back as the task's error text rather than "success" or "no_data".
            if (!"success".equals(result) && !"no_data".equals(result)) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // The failure footer appears only when a first fetch failed and nothing is shown;
                // a failed later page just ends the gesture and keeps the list.
                if (pageIndex == 0 && dataList.size() == 0) {
                    changecontentViewStatus(SmartLoadMoreView.STATUS_Fail, "未能加载到数据");
                }
                isLoading = false;
                return;
            }
            // pageIndex 1 means page 0 was just fetched by init, refresh or reload, so the old
            // contents are replaced.
            if (pageIndex == 1) {
                dataList.clear();
                refreshLayout.finishRefresh();
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    changecontentViewStatus(SmartLoadMoreView.STATUS_SUCCESS, "");
                } else {
                    changecontentViewStatus(SmartLoadMoreView.STATUS_Fail, "未能加载到数据");
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefreshWithNoMoreData();
                }
            } else if (list != null && list.size() > 0) {
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
            } else {
                // An empty later page ends paging: setting dataCount to the current size makes
                // toLoadingComplete add the bottom footer.
                refreshLayout.finishRefreshWithNoMoreData();
               setDataCount(dataList.size());
                adapter.notifyDataSetChanged();
            }
            // The data source is notified after dataList changed and before toLoadingComplete
            // adjusts the footers.
            if (iData != null) {
                iData.notifyDataSet();
            } else {
                baseActivity.notifyDataSet();
            }

            toLoadingComplete(pageIndex);
            isLoading = false;

        }
    }
}
