/*
 * Shows the loan market: a two-column staggered list fed by one first-page request, with scan and
 * message buttons in the header. loadIfNeeded fetches only while borrowInfo is still null and
 * waits for the fragment to be resumed; pull-to-refresh in either direction calls requestData
 * directly. onSuccess parses the reply twice, once with Gson for the main object and its new list,
 * and once with org.json for the "highList" array. It hands all three to the adapter. Any reply
 * for this action, success or error, stops the refresh spinner.
 */
package com.brivenor.amer.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.BorrowMarketAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.YiBorrowInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.SwipeRefreshHelper;
import com.brivenor.amer.ui.activity.MyMessageActivity;
import com.brivenor.amer.ui.activity.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以借市场
 */

public class YiBorrowFragment extends BaseFragment implements View.OnClickListener, ApiClient.ApiCallback {
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BorrowMarketAdapter adapter;
    /**
     * Last parsed market reply. It stays null until a full parse succeeds, and that null is what
     * makes loadIfNeeded fetch.
     */
    private YiBorrowInfo borrowInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yi_borrow, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        recyclerView = contentHolder.getView(R.id.recyclerview);
        refreshLayout = contentHolder.getView(R.id.swiperefreshlayout);
        contentHolder.getView(R.id.iv_scan).setOnClickListener(this);
        contentHolder.getView(R.id.iv_msg).setOnClickListener(this);

        adapter = new BorrowMarketAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Two columns, stacked vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // BOTH lets pulling down and loading more each trigger onLoad. Each one calls requestData,
        // which asks for the same first-page action again.
        new SwipeRefreshHelper(refreshLayout).setupRefresh(SwipeRefreshHelper.RefreshMode.BOTH, recyclerView, new SwipeRefreshHelper.OnLoadListener() {
            @Override
            public void onLoad() {
                requestData();
            }
        });
    }

    /**
     * Retry loop for loadIfNeeded: message 0 re-enters it, and it posts message 0 again while the
     * fragment is not resumed.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadIfNeeded();
                    break;
            }
        }
    };

    /**
     * Unlike a refresh, this skips the request once borrowInfo is set, so calls after the first
     * successful load do nothing.
     */
    public synchronized void loadIfNeeded() {
        // Retry through the handler until the fragment is resumed
        if (!isResumed()) {
            messageHandler.sendEmptyMessage(0);
            return;
        }
        if (borrowInfo == null) {
            requestData();
        }
    }


    private void requestData() {
        // A new client is built for each request; onSuccess and onError receive the reply because
        // this fragment is passed as the callback.
        ApiClient client = new ApiClient(context);
        client.request(this, ApiAction.LOANMARKET_FIRST_PAGE_INFO);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                // Both header buttons send a logged-out user to login instead of opening their
                // screen.
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                    return;
                }
                startActivity(new Intent(activity, ScanActivity.class));
                break;
            case R.id.iv_msg:
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                    return;
                }
                Intent intent = new Intent(activity, MyMessageActivity.class);
                // This fragment holds no profile, so the nickname and phone come from appHelper.
                intent.putExtra("nikeName", appHelper.getNickname());
                intent.putExtra("cellPhone", appHelper.getCellPhone());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(int requestAction, String result) {
        if (requestAction == ApiAction.LOANMARKET_FIRST_PAGE_INFO.code) {
            CommonUtils.log("resultl:" + result);
            // The spinner is stopped before parsing, so it stops even when the reply turns out to
            // be malformed.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            try {
                // borrowInfo is assigned only after "highList" is read. If that key is missing, the
                // JSONException skips the adapter update, and borrowInfo stays unset so
                // loadIfNeeded can fetch again.
                YiBorrowInfo info = new Gson().fromJson(result, YiBorrowInfo.class);
                if (info == null) return;
                List<YiBorrowInfo.NewListBean> newBeanList = info.getNewList();
                List<YiBorrowInfo.NewListBean> highListBeanList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("highList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into JSON text and parsed with Gson into the
                    // same bean type the new list uses.
                    highListBeanList.add(new Gson().fromJson(jsonArray.getString(i), YiBorrowInfo.NewListBean.class));
                }
                borrowInfo = info;
                adapter.setData(borrowInfo, newBeanList, highListBeanList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int requestAction, int errorCode, String errorString) {
        // A failed request only stops the spinner. borrowInfo is unchanged, so a later
        // loadIfNeeded still fetches if nothing has loaded yet.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
