/*
 * Shows the first tab's goods list under a header with an hours, minutes and seconds countdown. On
 * the first load the data and deadline come from the host's arguments. A later refresh requests
 * type 0 from the server again. After each fill the list is measured and its height reported
 * through HeightListener so the host can size its pager. setCountdown splits the remaining time
 * into fields. A Timer then runs timerTask every second, and on the UI thread the task calls tick
 * and writes zero-padded fields into the header until they all reach zero.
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

public class TimeHuiListFragment extends BaseFragment implements ApiClient.ApiCallback {

    View headerView;
    private RecyclerView recyclerView;
    private MultiLayoutAdapter adapter;

    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();
    private long days;
    private long hours;
    private long minutes;
    private long seconds;

    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    private HeightListener listener;
    /**
     * Set by refresh and null before that; the callbacks stop the spinner only when it is present
     * and refreshing.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent as the request type; 0 selects this tab's data.
     */
    private int tabType = 0;
    private Bundle arguments;
    private boolean countdownStarted = false;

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

    @Override
    public void onDestroy() {
        // Stops further ticks so the task does not touch the header views after the fragment is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        recyclerView = (RecyclerView) contentHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setFocusable(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider5));
        // Inflated without a parent; the adapter attaches it as the list header in loadData.
        headerView = LayoutInflater.from(activity).inflate(R.layout.time_hui_header, null);
        hourView = (TextView) headerView.findViewById(R.id.tv_hour);
        minuteView = (TextView) headerView.findViewById(R.id.tv_min);
        secondView = (TextView) headerView.findViewById(R.id.tv_seconds);
        loadData();
    }

    /**
     * Arguments must hold "data" and may hold "deadtime" in seconds, which is converted to
     * milliseconds. A TimerTask can be scheduled only once, so the countdown starts only on the
     * first run per instance. The height is reported after the adapter and header are attached.
     */
    private void loadData() {
        arguments = getArguments();
        goodsList.clear();
        // The argument list is copied into goodsList; a null or empty "data" leaves the list
        // empty.
        if (arguments.getSerializable("data") != null && ((ArrayList) arguments.getSerializable("data")).size() > 0) {
            goodsList.addAll((ArrayList) arguments.getSerializable("data"));
        }
        if (!TextUtils.isEmpty(arguments.getString("deadtime")) && !countdownStarted) {
            countdownStarted = true;
            // The deadline string is seconds left. For example, "3600" gives 3600000 ms, which
            // shows as 01:00:00, and negative values clamp to 0.
            setCountdown(Math.max(0L, Long.valueOf(arguments.getString("deadtime")) * 1000L));
            // The first tick comes one second after scheduling, then one comes every second.
            timer.schedule(timerTask, 1000, 1000);
        }
        adapter = new MultiLayoutAdapter(activity, goodsList, R.layout.item_time_hui_list);
        adapter.setMode(tabType);
        recyclerView.setAdapter(adapter);
        adapter.setHeaderView(headerView);
        adapter.notifyDataSetChanged();
        reportHeight();
    }

    public void refresh(SwipeRefreshLayout layout) {
        this.refreshLayout = layout;
        // The null check covers a refresh that arrives before initView has run.
        if (recyclerView != null) {
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
        }
        // Clearing at once removes stale rows while the new request is pending.
        if (goodsList.size() > 0) {
            goodsList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        requestData();
    }

    private void requestData() {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("type", tabType);
        new ApiClient(getContext()).requestWithParams(this, ApiAction.SPRING_SALE_FOR_DAY, params);
    }

    public void reportHeight() {
        if (listener != null) {
            // An UNSPECIFIED spec with size 0 lets the list measure its full content height
            // instead of being clipped to the pager. Only the list height is passed on, along with
            // the screen width.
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
            // Clears before filling, so each response replaces the rows. Unlike the rush tab, the
            // deadline in the response is not used here.
            goodsList.clear();
            JSONObject jsonObject = new JSONObject(responseString);
            TimeHuiModle timeHuiModle = new TimeHuiModle(jsonObject);
            ArrayList<Goods> goodses = timeHuiModle.getList();
            goodsList.addAll(goodses);
            adapter.notifyDataSetChanged();
            reportHeight();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the list stays cleared and the adapter is told, so the old rows
            // disappear.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String responseStatus) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * One Timer per instance; once cancelled it cannot be scheduled again, so the countdown does
     * not restart in this fragment.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The task runs on the Timer's own thread and posts its work to the UI thread, because
            // views may only be changed there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hours > 0 || minutes > 0 || seconds > 0) {
                        tick();
                    }
                    // Ticks while time remains. Reaching 0:00:00 shows zeros and cancels the timer,
                    // so no further ticks run.
                    if (hours == 0 && minutes == 0 && seconds == 0) {
                        hourView.setText("00");
                        minuteView.setText("00");
                        secondView.setText("00");
                        timer.cancel();
                    }
                    // Each field is padded to two digits, for example 5 becomes "05" and 12 stays
                    // "12"; more than 99 hours shows every digit. At zero this rewrites the same
                    // "00" values.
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
     * Splits milliseconds into fields. Days are not displayed, so hours counts every whole hour,
     * days included. Example: 90061000 ms gives 1 day, 25 hours, 1 minute and 1 second, and the
     * header shows 25:01:01.
     */
    public void setCountdown(long endMillis) {
        days = endMillis / (24 * 60 * 60 * 1000);
        hours = endMillis / (60 * 60 * 1000);
        minutes = (endMillis % (60 * 60 * 1000)) / (1000 * 60);
        seconds = (endMillis % (1000 * 60)) / 1000;
    }

    /**
     * Borrows downward like a clock. For example, 01:00:00 sets seconds to -1, so minutes go to -1
     * and then 59, seconds go to 59 and hours go to 0, giving 00:59:59. Hours never go below 0.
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
