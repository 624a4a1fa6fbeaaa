/*
 * Shows the full bill list. Each resume clears the shared bills list and asks the server for
 * ApiAction.BILL_FOR_MONTH, and the callback turns each element of the response's "list" array
 * into an AllBills row in a vertical RecyclerView. The adapter holds this same ArrayList instance,
 * so rows appear by adding to bills and calling notifyDataSetChanged. An empty array instead adds
 * a header with a no-bills hint.
 */
package com.brivenor.amer.ui.activity.repayment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.AllBills;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部账单
 */
public class AllBillActivity extends BaseActivity implements ApiClient.ApiCallback {

    private RecyclerView recyclerView;
    private MultiLayoutAdapter adapter;

    /**
     * Shared by reference with the adapter created in initViews, so it must be changed in place
     * and not reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<AllBills> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_all_bill);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the reload keeps rows from being duplicated, since onSuccess only
        // appends.
        bills.clear();
        // initViews runs in onCreate, so the adapter already exists by the first onResume.
        adapter.notifyDataSetChanged();
        loadBills();
    }

    private void loadBills() {
        new ApiClient(this).request(this, ApiAction.BILL_FOR_MONTH);
    }

    private void initViews(){
        mHolder.setText(R.id.topbar_name, "全部账单");
        recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MultiLayoutAdapter(this, bills, R.layout.item_all_bill_old);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSuccess(int id, String result) {
        CommonUtils.log("allBill:"+result);
        try {
            JSONObject resultObject = new JSONObject(result);
            JSONArray billsArray = resultObject.getJSONArray("list");

            // An empty "list" adds the hint as a header view, and the loop below then adds
            // nothing.
            if(billsArray.length() == 0){
                //没有账单
                View headerView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
                TextView tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
                tvHint.setText("暂未生成账单");
                adapter.addHeaderView(headerView);
            }

            for(int i=0;i<billsArray.length();i++){
                AllBills bill = new AllBills(billsArray.getJSONObject(i));
                bills.add(bill);

            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int id, int code, String msg) {

    }
}
