/*
 * Shows the user's bills in a vertical RecyclerView. onCreate builds the list and its
 * MultiLayoutAdapter over the shared bills list, and every onResume empties that list, refreshes
 * the view and requests BILL_FOR_MONTH again. The reply arrives in onSuccess, which parses the
 * "list" array into AllBills entries, appends them to the same list the adapter reads, and
 * refreshes the adapter.
 */
package com.brivenor.amer.ui.activity;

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
 * @ClassName: AllBillNewActivity
 * @Description: 全部账单页
 */
public class AllBillNewActivity extends BaseActivity implements ApiClient.ApiCallback {
	
	private ArrayList<AllBills> bills=new ArrayList<>();
	private RecyclerView recyclerView;
	private MultiLayoutAdapter adapter;
	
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
		// Clearing before the reload keeps entries from an earlier visit from showing twice,
		// because the reply appends to this list rather than replacing it.
		bills.clear();
		adapter.notifyDataSetChanged();
		loadAllBills();
	}
	
	private void loadAllBills() {
		new ApiClient(this).request(this, ApiAction.BILL_FOR_MONTH);
	}
	
	private void initViews() {
		mHolder.setText(R.id.topbar_name, "全部账单");
		recyclerView=(RecyclerView) mHolder.getView(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(AllBillNewActivity.this,LinearLayoutManager.VERTICAL,false));
		// The adapter is given the bills list itself, so later adds to and clears of bills show up
		// after notifyDataSetChanged without building a new adapter.
		adapter=new MultiLayoutAdapter(this, bills, R.layout.item_all_bill);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onSuccess(int actionId, String response) {
		CommonUtils.log("allBill:"+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray array0 = jsonObject.getJSONArray("list");
			// An empty array adds a header view with the no-bills hint, and the loop below then
			// adds nothing.
			if(array0.length()==0){
				View view = LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
				TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
				tv_hint.setText("暂未生成账单");
				adapter.addHeaderView(view);
			}

			for (int i = 0; i < array0.length(); i++) {
				AllBills allBills = new AllBills(array0.getJSONObject(i));
				bills.add(allBills);
			}
			
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int actionId, int errCode, String errDesc) {
	}


}
