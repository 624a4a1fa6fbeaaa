/*
 * Searches items by category, brand and keyword and shows the results as a paged, pull-to-refresh
 * list that opens a detail screen on tap. newInstance packs the filters into arguments;
 * onActivityCreated unpacks them, builds the views and starts the first request. reload and the
 * load-more callback both go through requestPage, and onSuccess then appends rows and advances
 * page, using reloading to tell a fresh first page from a further one. articles is the list the
 * adapter shows, and every change to it here is followed by notifyDataSetChanged.
 */
package com.brivenor.amer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.brivenor.amer.common.entity.CollectPaperInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.SwipeRefreshHelper;
import com.brivenor.amer.ui.activity.PaperDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * describe:试题搜索fragment
 */

public class PaperSearchFragment extends BaseFragment implements MultiLayoutAdapter.OnItemClickListener, ApiClient.ApiCallback {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MultiLayoutAdapter adapter;
    private List<CollectPaperInfo.ArticlesBean> articles = new ArrayList<>();
    /**
     * True while the request in flight is page 1 from reload, false for a load-more; onSuccess
     * reads it to decide whether to advance page.
     */
    private boolean reloading;
    private int type;
    private int categoryId;
    private int brandId;//品牌id
    private String keyword = "";
    /**
     * Last page whose rows were appended; load-more asks for page + 1.
     */
    private int page = 1;
    View rootView;
    public static PaperSearchFragment newInstance(int categoryId,int brandId,String keyword) {
        PaperSearchFragment newFragment = new PaperSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId",categoryId);
        bundle.putInt("brandId",brandId);
        bundle.putString("keyword",keyword);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.refresh_swipelayout_recyclerview,container,false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the filters keep their defaults: ids 0 and an empty keyword.
        if (bundle!=null){
            categoryId = bundle.getInt("categoryId");
            brandId = bundle.getInt("brandId");
            keyword = bundle.getString("keyword");

        }
        initViews();
        // initViews must come first, because the reply to this request reads refreshLayout and
        // adapter.
        reload();
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MultiLayoutAdapter(activity,articles,R.layout.item_paper_search_list);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
        new SwipeRefreshHelper(refreshLayout).setupRefresh(SwipeRefreshHelper.RefreshMode.BOTH, recyclerView, new SwipeRefreshHelper.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                // Shows the spinner for the load-more request; onSuccess and onError both turn it
                // off.
                refreshLayout.setRefreshing(true);
                reloading = false;
                // page is not bumped here but only after a non-empty reply, so a failed or empty
                // load-more leaves it unchanged and the next attempt asks for the same page.
                requestPage(page + 1);
            }
        });
    }

    /**
     * 重置adapter
     */
    private void reload() {
        // Old rows are cleared before page 1 is fetched, so the reply replaces them rather than
        // adding to them.
        if (articles.size() > 0) {
            articles.clear();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        reloading = true;
        requestPage(page);
    }


    private void requestPage(int page) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("page", page);
        params.put("type", type);
        params.put("categoryId", categoryId);
        params.put("brands",brandId);
        params.put("isItem",1);

        // getString can yield null, and TextUtils.isEmpty treats null as empty, so the request
        // always carries a keyword, an empty one at worst.
        if (TextUtils.isEmpty(keyword)){
            params.put("keyword","");
        }else {
            params.put("keyword",keyword);
        }
        CommonUtils.log("page:"+page+",type:"+type+"categoryid:"+categoryId+",brandid:"+brandId);
        new ApiClient(activity).requestWithParams(this, ApiAction.QUERY_ITEM, params);
    }

    @Override
    public void onSuccess(int requestId, String result) {
        if (requestId == ApiAction.QUERY_ITEM.code) {
            CommonUtils.log("result_paper:" + result);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            CollectPaperInfo info = new Gson().fromJson(result, CollectPaperInfo.class);
            int totalCount = info.getArticles().size();

            // An empty load-more reply means there are no further pages. An empty reply while
            // the list has no rows shows the placeholder header instead.
            if (totalCount == 0 && !reloading){
                CommonUtils.showToast(activity,"没有更多数据了");
            }else if (totalCount == 0&&articles.size() == 0){
                View headView = LayoutInflater.from(context).inflate(R.layout.no_data_layout,null);
                TextView tvHint = (TextView) headView.findViewById(R.id.tv_hint);
                tvHint.setText("暂无数据");
                adapter.addHeaderView(headView);
            } else {
                // A first-page reply leaves page at 1; a load-more reply for page 2 that has rows
                // sets page to 2, so the next load-more asks for 3.
                if (!reloading) {
                    page++;
                }
                articles.addAll(info.getArticles());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError(int requestId, int error, String msg) {
        // Only the spinner is stopped; rows, page and reloading stay as they were, so a retry
        // repeats the same request.
        if (requestId == ApiAction.QUERY_ITEM.code) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(activity, PaperDetailsActivity.class);
        // position is used directly as an index into articles, the list the adapter was built
        // with.
        intent.putExtra("id", articles.get(position).getId());
        startActivity(intent);
    }
}
