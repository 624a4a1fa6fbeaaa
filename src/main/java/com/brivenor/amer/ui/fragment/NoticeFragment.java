/*
 * Shows notice messages in a RecyclerView with pull-to-refresh and load-more through
 * SwipeRefreshHelper, fetching them page by page from the NEWS_LIST API. refreshData clears the
 * list and asks for page 1, and onLoadMore asks for the next page. Both replies land in onSuccess,
 * which tells them apart by the refreshing flag and appends to the notices list that backs the
 * adapter. No request is made when the views are built; the first load happens when refreshData
 * runs, for example on a pull to refresh.
 */
package com.brivenor.amer.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.NoticeMsgInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NoticeFragment extends BaseFragment implements SwipeRefreshHelper.RefreshListener, MultiLayoutAdapter.OnItemClickListener, ApiClient.ApiCallback {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MultiLayoutAdapter adapter;
    private NoticeMsgInfo noticeInfo;

    /**
     * True after refreshData and false after onLoadMore. onSuccess uses it to decide whether to
     * advance page and how to handle an empty reply.
     */
    private boolean refreshing;//刷新
    /**
     * List given to the adapter; this class changes it and then calls notifyDataSetChanged.
     */
    private List<NoticeMsgInfo.ListBean> notices = new ArrayList<>();
    /**
     * The last page received. Load-more asks for page + 1, and page is incremented once that
     * response arrives with at least one notice.
     */
    private int page = 1;
    private int pageSize = 10;//每页10条数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify_msg, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) contentHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        refreshLayout = (SwipeRefreshLayout) contentHolder.getView(R.id.swiperefreshlayout);
        SwipeRefreshHelper refreshHelper = new SwipeRefreshHelper(refreshLayout);
        refreshHelper.setupRefresh(SwipeRefreshHelper.RefreshMode.BOTH, recyclerView, this);

        adapter = new MultiLayoutAdapter(activity, notices, R.layout.item_notice_msg);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    //通知消息
    public synchronized void refreshData() {
        // Before the fragment is resumed, the call is re-posted to the handler as message 0, which
        // calls refreshData again. This repeats through the message queue until the fragment is
        // resumed.
        if (!isResumed()) {
            handler.sendEmptyMessage(0);
            return;
        }

        // Old notices are cleared so the page-1 reply replaces the list instead of extending it.
        if (notices.size() != 0) {
            notices.clear();
            adapter.notifyDataSetChanged();
        }

        page = 1;
        refreshing = true;
        requestPage(page);
    }

    private void requestPage(int curPage) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("page", curPage);
        params.put("pageSize", pageSize);
        if (curPage == 1) {
            new ApiClient(activity).requestWithParams(this, ApiAction.NEWS_LIST, params);
        } else {
            new ApiClient(context).requestWithParams(this, ApiAction.NEWS_LIST, params);
        }
    }

    @Override
    public void onSuccess(int what, String result) {
        if (what == ApiAction.NEWS_LIST.code) {
            CommonUtils.log("result:" + result);

            // Stops the spinner for both refresh and load-more replies.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            noticeInfo = new Gson().fromJson(result, NoticeMsgInfo.class);

            int size = noticeInfo.getList().size();

            // Only a non-empty load-more page advances page.
            // An empty load-more page shows the toast below.
            if (!refreshing && size > 0) {
                page++;
            }

            // An empty load-more reply shows the no-more-data toast. An empty page 1 with nothing
            // listed shows the empty view with its hint. Any other reply hides the empty view and
            // appends. Example: after page 3, load-more receives 10 notices, so page becomes 4 and
            // the list grows by 10.
            if (size == 0 && !refreshing) {
                CommonUtils.showToast(activity, "没有更多数据了");
            } else if (size == 0 && notices.size() == 0) {
                contentHolder.getView(R.id.ll_empty).setVisibility(View.VISIBLE);
                TextView tip = (TextView) contentHolder.getView(R.id.tv_hint);
                tip.setText("暂无通知消息");
            } else {
                contentHolder.getView(R.id.ll_empty).setVisibility(View.GONE);
                notices.addAll(noticeInfo.getList());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError(int what, int errorCode, String errStr) {
        // Errors only stop the spinner; page and the list stay as they were.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 当消息被点击后跳转到相应详情界面
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // Opens the notice's detail web page, passing the notice id in the query. position indexes
        // notices directly.
        app.openWebPage(activity, "newsInfoFTL?id=" + notices.get(position).getId(), "");
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 下啦加载
     */
    @Override
    public void onLoadMore() {
        // Shows the spinner and marks this as a load-more request before asking for the page after
        // the last one received.
        refreshLayout.setRefreshing(true);
        refreshing = false;

        requestPage(page + 1);
    }

    /**
     * Defers refreshData until the fragment is resumed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    };
}
