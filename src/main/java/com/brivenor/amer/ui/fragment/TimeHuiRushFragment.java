/*
 * Shows the second tab's goods list under the same countdown header, with its own image and hint
 * text. Unlike the list tab it requests its own data (type 1) on creation, and it takes the
 * deadline from every response. Each response with a deadline resets the countdown fields. If no
 * countdown is running, the old Timer is replaced by a new one that runs a fresh wrapper task
 * delegating to timerTask. Reaching zero clears countdownStarted so a later response can start a
 * new countdown, and the list height is reported through HeightListener after each response.
 */
package com.brivenor.amer.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.Goods;
import com.brivenor.amer.common.entity.TimeHuiModle;
import com.brivenor.amer.common.adapter.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeHuiRushFragment extends BaseFragment implements ApiClient.ApiCallback {

    private RecyclerView recyclerView;
    private MultiLayoutAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View headerView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    private ArrayList<Goods> goodsList = new ArrayList<>();

    private long days;
    private long hours;
    private long minutes;
    private long seconds;

    private HeightListener listener;
    /**
     * Sent as the request type; 1 selects this tab's data.
     */
    private int tabType = 1;
    private ImageView imageView;
    private TextView hintView;
    /**
     * True while a Timer is ticking; cleared when the countdown reaches zero.
     */
    private boolean countdownStarted;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_hui_fragment_sub1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        recyclerView = (RecyclerView) contentHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider5));
        recyclerView.setFocusable(false);
        headerView = LayoutInflater.from(activity).inflate(R.layout.time_hui_header, null);
        hourView = (TextView) headerView.findViewById(R.id.tv_hour);
        minuteView = (TextView) headerView.findViewById(R.id.tv_min);
        secondView = (TextView) headerView.findViewById(R.id.tv_seconds);
        imageView = (ImageView) headerView.findViewById(R.id.iv_img);
        hintView = (TextView) headerView.findViewById(R.id.tv_hint);
        imageView.setBackgroundResource(R.mipmap.time4);
        hintView.setText("距离开始抢购仅剩");

        goodsList.clear();
        // The adapter is set up before the request so onSuccess always has one to notify.
        initAdapter();

        requestData();
    }

    private void initAdapter() {
        adapter = new MultiLayoutAdapter(activity, goodsList, R.layout.item_time_hui_list);
        adapter.setMode(tabType);
        recyclerView.setAdapter(adapter);
        adapter.setHeaderView(headerView);
    }

    public void refresh(SwipeRefreshLayout layout) {
        this.refreshLayout = layout;
        if (recyclerView != null) {
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
        }
        // adapter is not null-checked here because goods can only be present after initView has
        // created it.
        if (goodsList.size() > 0) {
            goodsList.clear();
            adapter.notifyDataSetChanged();
        }
        requestData();
    }

    private void requestData() {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("type", tabType);
        new ApiClient(context).requestWithParams(this, ApiAction.SPRING_SALE_FOR_DAY, params);
    }

    public void reportHeight() {
        if (listener != null) {
            int specMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            recyclerView.measure(specMode, specMode);
            headerView.measure(specMode, specMode);

            int length = recyclerView.getMeasuredHeight();
            int screenWidth = appHelper.getScreenWidth();
            listener.onHeightMeasured(screenWidth, length);
        }
    }

    public void setListener(HeightListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int requestCode, String responseString) {
        try {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            JSONObject jsonObject = new JSONObject(responseString);
            TimeHuiModle timeHuiModle = new TimeHuiModle(jsonObject);
            ArrayList<Goods> goodses = timeHuiModle.getList();
            // Appends without clearing; both paths that send a request clear the list first.
            goodsList.addAll(goodses);
            String deadTimeStamp = timeHuiModle.getDeadTimeStamp();
            if (!TextUtils.isEmpty(deadTimeStamp)) {
                // The fields are reset even while a countdown runs; the running task reads the
                // shared fields, so the next tick continues from the new time.
                setCountdown(Math.max(0L, Long.valueOf(deadTimeStamp) * 1000L));
                //同一个TimerTask只能调度一次
                if (!countdownStarted) {
                    // Cancels the old Timer before replacing it. After the countdown ends it is
                    // already cancelled, and cancelling again has no effect.
                    timer.cancel();
                    timer = new Timer();
                    // A fresh wrapper is scheduled each time because a TimerTask instance can be
                    // scheduled only once; it just calls timerTask's run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timerTask.run();
                        }
                    }, 1000, 1000);
                    countdownStarted = true;
                }
            }
            adapter.notifyDataSetChanged();
            reportHeight();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String responseStatus) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Not final, because onSuccess replaces it. The task's cancel call reads this field at tick
     * time, so it stops the current Timer.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hours > 0 || minutes > 0 || seconds > 0) {
                        tick();
                    }
                    if (minutes == 0 && seconds == 0 && hours == 0) {
                        hourView.setText("00");
                        minuteView.setText("00");
                        secondView.setText("00");
                        timer.cancel();
                        // Clearing the flag lets the next response with a deadline start a new
                        // Timer.
                        countdownStarted = false;
                    }

                    if (seconds < 10) {
                        secondView.setText("0" + seconds);
                    } else {
                        secondView.setText("" + seconds);
                    }
                    if (minutes < 10) {
                        minuteView.setText("0" + minutes);
                    } else {
                        minuteView.setText("" + minutes);
                    }
                    if (hours < 10) {
                        hourView.setText("0" + hours);
                    } else {
                        hourView.setText("" + hours);
                    }
                }
            });
        }
    };

    /**
     * Days are not displayed, so hours counts every whole hour, days included. Example: 90061000
     * ms gives 25:01:01.
     */
    public void setCountdown(long endMillis) {
        days = endMillis / (24 * 60 * 60 * 1000);
        hours = endMillis / (60 * 60 * 1000);
        minutes = (endMillis % (60 * 60 * 1000)) / (1000 * 60);
        seconds = (endMillis % (1000 * 60)) / 1000;
    }

    /**
     * Same borrowing as the list tab, so 00:01:00 becomes 00:00:59; hours never go below 0.
     */
    private void tick() {
        --seconds;
        //秒数小于0的时候分钟减一
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                //设置结束时候的时间显示
                if (hours < 0) {
                    hours = 0;
                }
            }
        }

    }

    /**
     * Width is the screen width and height is the measured list height in pixels.
     */
    public interface HeightListener {
        //将高度传出去
        void onHeightMeasured(int width, int height);
    }
}
