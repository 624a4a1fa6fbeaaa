/*
 * Shows a fixed list of placeholder rows in a RecyclerView inside a refresh/load view, with a
 * handler that keeps re-checking whether the fragment is resumed. onCreateView inflates the
 * layout, and onActivityCreated then binds the views through contentHolder. While the fragment is
 * not resumed, refreshDeferred and the handler keep calling each other.
 */
package com.brivenor.amer.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.widget.LqcRefreshLoadView;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements LqcRefreshLoadView.LoadViewListener {
    private RecyclerView recyclerView;
    private LqcRefreshLoadView refreshLoadView;
    private MultiLayoutAdapter adapter;
    /**
     * Bound to the looper of the thread that creates the fragment; message 0 calls
     * refreshDeferred, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshDeferred();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_msg, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }


    private void initViews() {
        recyclerView = (RecyclerView) contentHolder.getView(R.id.recyclerview);
        refreshLoadView = (LqcRefreshLoadView) contentHolder.getView(R.id.lqcrefreshloadview);
        refreshLoadView.init(this, true, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        List<String> temp = new ArrayList<>();
        // Twenty identical "2" strings give the adapter twenty rows of item_mall_msg.
        for (int i = 0; i < 20; i++) {
            temp.add("2");
        }
        adapter = new MultiLayoutAdapter(activity, temp, R.layout.item_mall_msg);
        recyclerView.setAdapter(adapter);
    }

    /**
     * While not resumed, each call posts message 0, and handling it calls this method again, so
     * the check repeats on the looper until isResumed is true; once resumed, a call does nothing.
     */
    public synchronized void refreshDeferred() {
        if (!isResumed()) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
