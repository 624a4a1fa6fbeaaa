/*
 * Shows the user's transaction records from one request. onCreate sets the title and list view,
 * then asks MY_EXCHANGE_LOG for page 1 with a page size of 1000. onSuccess parses the reply with
 * Gson and either shows the empty hint or sets a new adapter and turns off load-more.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.TransactionRecordAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.TransactionRecord;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.view.PullFreshListView;
import com.brivenor.amer.common.view.PullStickyListView;

import java.util.ArrayList;
import java.util.TreeMap;

public class TransactionRecordActivity extends BaseActivity implements ApiClient.ApiCallback,PullFreshListView.LoadListener {

    private PullStickyListView listView;
    private TransactionRecordAdapter adapter;
    private ArrayList<TransactionRecord.ListBean> records;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        initViews();
        loadRecords();
    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "交易记录");

        listView = (PullStickyListView) findViewById(R.id.list);
        hintView = (TextView) findViewById(R.id.tv_hint);
        // Registers this screen so that the list's onNoMoreData callback reaches it.
        listView.setLoadListener(this);
    }

    private void loadRecords() {
        TreeMap<String, Object> paramsMap = new TreeMap<>();
        paramsMap.put("page", 1);
        // A page size of 1000 asks for everything at once, which is why load-more is turned off
        // after the first result.
        paramsMap.put("pageSize", 1000);

        ApiClient apiClient = new ApiClient(this);
        apiClient.requestWithParams(this, ApiAction.MY_EXCHANGE_LOG, paramsMap);
    }

    @Override
    public void onSuccess(int apiActionCode, String data) {
        // Only this action is handled; other codes are ignored.
        if(apiActionCode == ApiAction.MY_EXCHANGE_LOG.code) {
            CommonUtils.log(data);
            Gson gson = new Gson();
            TransactionRecord transactionRecord = gson.fromJson(data, TransactionRecord.class);
            records = transactionRecord.getList();
            // With no records the hint is shown and the list gets no adapter.
            if(records.size() ==0) {
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
                adapter = new TransactionRecordAdapter(this, records);
                listView.setAdapter(adapter);
                // Stops the list from asking for further pages, since only page 1 is ever
                // requested.
                listView.setLoadEnable(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Failures are ignored, so the hint keeps the visibility set in the layout.
     */
    @Override
    public void onError(int apiActionCode, int errorCode, String errorMsg) {
    }

    @Override
    public void onNoMoreData() {
        Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT).show();
    }
}
