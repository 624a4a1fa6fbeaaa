/*
 * Pages through goods filtered by the category, brand and keyword from the fragment's arguments
 * and sorted by sortType; tapping an item opens GoodsDetailsActivity. Pull-to-refresh and outside
 * callers use reloadWithSortType, which resets to page 1. Load-more asks for page + 1, and page
 * advances only when that reply brings items. Each request gets a sequence number so only the
 * newest reply reaches onSuccess. If the fragment isn't resumed, a reload is posted to a Handler,
 * which after a reload also tells a parent GoodsFragment or a BrandActivity host to update its
 * click listeners.
 */
package com.brivenor.amer.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.brivenor.amer.common.ApiClient.ApiCallback;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter.OnItemClickListener;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.SearchGoodInfo;
import com.brivenor.amer.common.entity.SearchGoodInfo.ListBean;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.SwipeRefreshHelper;
import com.brivenor.amer.common.util.SwipeRefreshHelper.RefreshListener;
import com.brivenor.amer.common.util.SwipeRefreshHelper.RefreshMode;
import com.brivenor.amer.common.adapter.DividerItemDecoration;
import com.brivenor.amer.ui.activity.BrandActivity;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 商城-->商品列表页
 */
@SuppressLint("InflateParams")
public class GoodsListFragment extends BaseFragment implements OnItemClickListener,ApiCallback{

	private ArrayList<ListBean> goods = new ArrayList<ListBean>();
	
	private SwipeRefreshLayout refreshLayout;
	private MultiLayoutAdapter goodsAdapter;
	
	/**
	 * The last page whose items are in goods. It starts at 1 and returns to 1 on every reload.
	 */
	private int page = 1;
	private int categoryId;
	private int brandId;
	private String keyword = "";
	private int sortType = 0;
	/**
	 * Tells onSuccess whether a reply is a first page or a load-more page. That decides both the
	 * page increment and how an empty reply is handled.
	 */
	private boolean isRefresh = true;
	/**
	 * Incremented for each request. A reply whose captured number no longer matches is dropped.
	 * For example, if a reload (seq 3) starts while a load-more (seq 2) is pending, the seq 2
	 * reply is ignored. Errors are not filtered this way.
	 */
	private int requestSeq;
	
	/**
	 * The values travel in the arguments Bundle and are read back in onActivityCreated.
	 */
	public static GoodsListFragment getInstance(int categoryId,int brandId,String keyword){
		GoodsListFragment fragment = new GoodsListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("categoryId",categoryId);
		bundle.putInt("brandId",brandId);
		bundle.putString("keyword",keyword);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.refresh_swipelayout_recyclerview, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle bundle = getArguments();
		// Without arguments, the ids stay 0 and the keyword stays an empty string.
		if(bundle != null){
			categoryId = bundle.getInt("categoryId");
			brandId = bundle.getInt("brandId");
			keyword = bundle.getString("keyword");
		}
		RecyclerView	recyclerView = (RecyclerView) contentHolder.getView(R.id.recyclerview);
		recyclerView.addItemDecoration(new DividerItemDecoration(context,1,R.drawable.divider5));
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		
		goodsAdapter = new MultiLayoutAdapter(activity,goods,R.layout.item_mall);
		
		recyclerView.setAdapter(goodsAdapter);
		
		refreshLayout = (SwipeRefreshLayout) contentHolder.getView(R.id.swiperefreshlayout);
		SwipeRefreshHelper refreshHelper = new SwipeRefreshHelper(refreshLayout);
		refreshHelper.setupRefresh(RefreshMode.BOTH, recyclerView, new RefreshListener() {
			
			@Override
			public void onRefresh() {
				isRefresh = true;
				reloadWithSortType(sortType);
			}
			
			@Override
			public void onLoadMore() {
				// The spinner is shown for load-more too, so that onSuccess and onError, which
				// hide it, cover both directions.
				refreshLayout.setRefreshing(true);
				isRefresh = false;
				requestGoods(page + 1);
			}
		});
		
		goodsAdapter.setOnItemClickListener(this);
	}

	private void requestGoods(int pageNum) {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("page", pageNum);
		params.put("type", sortType);
		params.put("categoryId", categoryId);
		params.put("brands", brandId);
		params.put("isItem", 0);
		// TextUtils.isEmpty also catches null, so a missing keyword is sent as an empty string.
		if(TextUtils.isEmpty(keyword)){
			params.put("keyword","");
		}else{
			params.put("keyword", keyword);
		}
		CommonUtils.log("page:"+pageNum+",type:"+sortType+",categoryid:"+categoryId+",brandid:"+brandId+",keyword:"+keyword);
		// Both the field and the captured copy take the new value; a later request raises the
		// field and makes this callback's number stale.
		final int seq = ++requestSeq;
		new ApiClient(activity).requestWithParams(new ApiCallback() {
			@Override
			public void onSuccess(int what, String result) {
				if (seq == requestSeq) {
					GoodsListFragment.this.onSuccess(what, result);
				}
			}

			@Override
			public void onError(int what, int errorCode, String errStr) {
				GoodsListFragment.this.onError(what, errorCode, errStr);
			}
		}, ApiAction.QUERY_ITEM, params);
	}
	
	//0: 延后重新加载  1: 通知父Fragment更新点击监听
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler( ){

		// Message 0 carries the sort type in arg1 and retries the reload. Message 1 is sent after
		// each reload that issued a request.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				reloadWithSortType(msg.arg1);
				break;
			case 1:
				if (getParentFragment() instanceof GoodsFragment) {
					((GoodsFragment)getParentFragment()).updateClickListeners();
				} else if (activity instanceof BrandActivity) {
					((BrandActivity)activity).updateTabClickListeners();
				}
				break;
			}
		};
	};
	@Override
	public void onStop() {
		// Removes every pending message so no deferred reload or listener update runs after the
		// fragment stops.
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}
	
	/**
	 * 按新的排序类型重新加载商品列表、重置页码记数
	 * @param type 排序类型
	 */
	public synchronized void reloadWithSortType(int type) {
		// When not resumed, the reload is deferred by posting message 0 with the sort type; the
		// handler calls this method again.
		if(!isResumed()){
			//保证Fragment Resume后才进行网络请求
			android.os.Message msg = new android.os.Message();
			msg.what = 0;
			msg.arg1 = type;
			handler.sendMessage(msg);
		}else{
			// Clearing before the request makes the page-1 reply replace the old items rather than
			// add to them.
			if(goods.size() > 0){
				goods.clear();
				goodsAdapter.notifyDataSetChanged();
			}
			
			page = 1;
			sortType = type;
			isRefresh = true;
			requestGoods(page);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Positions outside the goods list are ignored.
		if(position >= 0 && position < goods.size()){
			Intent intent = new Intent(activity,GoodsDetailsActivity.class);
			intent.putExtra("id", goods.get(position).getId());
			startActivity(intent);
		}
	}

	@Override
	public void onSuccess(int type, String result) {
		if(type == ApiAction.QUERY_ITEM.code){
			CommonUtils.log("result_goods:"+result);
			if(refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(false);
			}
			
			SearchGoodInfo resultBean = new Gson().fromJson(result, SearchGoodInfo.class);
			List<ListBean> list = resultBean.getList();
			int listSize = list.size();
			
			// An empty load-more reply only shows a toast; the list and page stay unchanged.
			if(listSize == 0 && !isRefresh){
				CommonUtils.showToast(activity, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
			}else if(listSize == 0 && goods.size() == 0){
				View view = LayoutInflater.from(context).inflate(R.layout.no_data_layout, null);
				TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
				tv_hint.setText("\u6682\u65e0\u6570\u636e");
				goodsAdapter.addHeaderView(view);
			}else{
				// Only a non-empty load-more reply advances page, so an empty or failed load-more
				// leads to the same next page being requested again.
				if(!isRefresh){
					page++;
				}
				goods.addAll(list);
				goodsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onError(int type, int code, String message) {
		if(refreshLayout != null && refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);
		}
	}
	
}
