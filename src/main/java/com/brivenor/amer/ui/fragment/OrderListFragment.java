/*
 * Lists the user's orders for one order state, fetched from the MY_ORDER API and shown in a
 * RecyclerView through MultiLayoutAdapter. reloadWithType clears the list, stores the new state
 * and starts a request. Each request carries a sequence number, and onSuccess only parses the
 * reply to the newest one. Calls made before the fragment is resumed are re-posted through a
 * handler until it is. Building the views loads nothing; reloadWithType starts each load.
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
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.OrderItemList;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements ApiClient.ApiCallback {

    private RecyclerView recyclerView;
    private MultiLayoutAdapter adapter;

    private int orderType;
    private ArrayList<OrderItemList> orders = new ArrayList<>();
    /**
     * Counts the requests made; a reply is accepted only if the number it captured still equals
     * this value.
     */
    private int requestSeq;

    public static OrderListFragment newInstance(int type) {
        OrderListFragment f = new OrderListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Reads the type stored by newInstance, so the arguments must have been set the way
        // newInstance sets them.
        orderType = getArguments().getInt("type");

        recyclerView = (RecyclerView) contentHolder.getView(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MultiLayoutAdapter(activity, orders, R.layout.fragment_order_item);

        recyclerView.setAdapter(adapter);
    }

    //我的订单
    private void requestOrders() {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("state", orderType);
        // Example: reloadWithType(1) gives seq 1, then reloadWithType(2) gives seq 2. If the reply
        // for seq 1 arrives last, it is dropped, so state-1 orders do not land in the state-2
        // list.
        final int seq = ++requestSeq;
        new ApiClient(activity).requestWithParams(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int what, String result) {
                if (seq == requestSeq) {
                    OrderListFragment.this.onSuccess(what, result);
                }
            }

            @Override
            public void onError(int what, int errorCode, String errStr) {
                // Errors are forwarded with no sequence check.
                OrderListFragment.this.onError(what, errorCode, errStr);
            }
        }, ApiAction.MY_ORDER, map);
    }

    public synchronized void reloadWithType(int type) {
        // Before the fragment is resumed, the type travels in arg1 of message 0. The handler then
        // calls this method again, and this repeats until the fragment is resumed.
        if (!isResumed()) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = type;
            handler.sendMessage(msg);
            return;
        }

        // Cleared here so each reload starts empty, because onSuccess only appends.
        if (orders.size() > 0) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }

        // Set before the request, so onSuccess builds each order with the state this reply was
        // asked for.
        orderType = type;

        requestOrders();
    }

    @Override
    public void onSuccess(int what, String result) {
        if (what == ApiAction.MY_ORDER.code) {
            CommonUtils.log("result:" + result);

            try {
                JSONObject json = new JSONObject(result);
                // The reply must hold a list array. A missing key or malformed JSON is caught and
                // only printed, which leaves the list empty.
                JSONArray arr = json.getJSONArray("list");

                // An empty array adds a header view with a no-data hint to the adapter instead of
                // rows.
                if (arr.length() == 0) {
                    View view = LayoutInflater.from(context).inflate(R.layout.no_data_layout, null);
                    TextView nodata = (TextView) view.findViewById(R.id.tv_hint);
                    nodata.setText("暂未生成订单");
                    adapter.addHeaderView(view);
                }

                for (int i = 0; i < arr.length(); i++) {
                    // Each order is built with the current orderType, which matches this reply
                    // because replies to older requests were dropped.
                    OrderItemList order = new OrderItemList(arr.getJSONObject(i), orderType);
                    orders.add(order);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int what, int errorCode, String errStr) {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    reloadWithType(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
}
