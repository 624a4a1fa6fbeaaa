/*
 * Lists the items of the category passed in the intent in a vertical RecyclerView, loading them
 * from the item list API with page and id parameters. Each reply's itemList array is parsed into
 * ItemInfo objects, which are added to the list shared with the adapter. Pull-to-refresh empties
 * that list and requests page 1 again. Tapping a row opens the item's detail web page.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiConfig;
import com.brivenor.amer.common.HttpRequest;
import com.brivenor.amer.common.adapter.DividerItemDecoration;
import com.brivenor.amer.common.adapter.ItemsAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.model.CategoryData;
import com.brivenor.amer.common.model.ItemInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.LqcRefreshLoadView;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsListActivity extends BaseActivity implements ItemsAdapter.OnItemClickListener, HttpRequest.HttpCallback, LqcRefreshLoadView.LoadViewListener {
	private LqcRefreshLoadView refreshView;
	private CategoryData categoryData;
	private ArrayList items = new ArrayList();
	private ItemsAdapter adapter;
	
	/**
	 * Paging state shared by loadData, onHttpSuccess and onRefresh; page 1 means the list is being
	 * filled from empty.
	 */
	int page = 1;
	boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_recyceview_rl);
		
		categoryData = (CategoryData)getIntent().getSerializableExtra("intentData");
		
		initTopBar();
		initViews();		
		loadData();
	}

	/**
	 * 初始化导航栏
	 * */
	private void initTopBar(){
		mHolder.setText(R.id.topbar_name, categoryData.getName());
	}
	
	/**
	 * 初始化组件
	 * */
	private void initViews(){
		refreshView = (LqcRefreshLoadView)findViewById(R.id.lqcrefreshloadview);
		refreshView.init(this, true, false);
		
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider));
	
		/* 初始化商品 */
		adapter = new ItemsAdapter(this, items, R.layout.item_mall,new DelayedTask(this));
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
	}
	
	/**
	 * 加载数据
	 * */
    final void loadData() {
        // TreeMap keeps the parameters ordered by key, so "id" comes before "page".
        TreeMap params = new TreeMap();
        params.put("page", page);
        params.put("id", categoryData.getId());      
        // The reply comes back through onHttpSuccess or onHttpFail of this activity.
        new HttpRequest(appContext).request(this, ApiConfig.ITEM_LIST_URL, params);
    }
	
	/**
	 * http回调函数
	 */
	@Override
	public void onHttpSuccess(int status, String body) {
		try {  
            JSONObject jObject = new JSONObject(body);
            JSONArray jArray = jObject.getJSONArray("itemList");
            int len = jArray.length();
            final int pageSize = 20;
            // An empty reply while the list is empty closes the refresh indicator, shows a toast
            // and returns, leaving hasMore unchanged.
            if(len == 0 && items.size() == 0)
            {
            	refreshView.finish();
            	CommonUtils.showToast(appContext, "暂无数据");
            	return;
            }
            // Only a full page suggests more data: 20 items sets hasMore to true, 7 sets it to
            // false.
            hasMore = len == pageSize;
            // The first page is appended in bulk with a single adapter refresh; later pages are
            // inserted one by one at the end of the list.
            if(page == 1)
            {            
	            refreshView.finish();
	            for(int i = 0; i < len; i++) {
	    			JSONObject item = jArray.getJSONObject(i);
	    			items.add(new ItemInfo(item));	  
	            }	   
	            adapter.notifyDataSetChanged();
        	}
        	else
        	{
        		for (int i = 0; i < len; i ++) {
					adapter.insert(items.size(), new ItemInfo(jArray.getJSONObject(i)));
				}
        	}
        }
        catch (JSONException e) 
        {
        	e.printStackTrace();
        }
	}

	@Override
	public void onHttpFail(int status, int code, String msg) {
        // Only the first page's failure closes the refresh indicator.
        if(page == 1) refreshView.finish();
	}

	/**
	 * RefreshLoadView回调函数
	 */
	@Override
	public void onRefresh() {
		// Clearing first keeps the reply from being appended to old rows, and an empty reply then
		// counts as "no data".
		if(items.size() > 0) {
			items.clear();
			adapter.notifyDataSetChanged();	
		}
		page = 1;
		hasMore = true;
		loadData();
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onItemClick(View v, int position) {
		// Guards against a click position that is no longer inside the list.
		if(position >= 0 && position < items.size()) {
			app.openWebPage(this,
					"getItemDetailInfoFTL?id=" + ((ItemInfo)(items.get(position))).getId(),
					"商品详情");
		}
	}
}
