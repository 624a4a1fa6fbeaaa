/*
 * Connects a SwipeRefreshLayout and a RecyclerView to caller callbacks. A pull-down triggers a
 * reload, and for RefreshListener callers a scroll that settles at the list's end triggers
 * load-more. RefreshMode chooses which of the two are active. On the load path the spinner is left
 * on until the layout's owner calls setRefreshing(false).
 */
package com.brivenor.amer.common.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewConfiguration;

public class SwipeRefreshHelper {

    int pageIndex = 0;
    int pageSize = 0;
    private int touchSlop;
    private SwipeRefreshLayout refreshLayout;

    public SwipeRefreshHelper(SwipeRefreshLayout srl) {
        touchSlop = ViewConfiguration.get(srl.getContext()).getScaledTouchSlop();
        refreshLayout = srl;
        // true lets the spinner scale in as it moves from 20 to 150 px below the top.
        refreshLayout.setProgressViewOffset(true, 20, 150);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    public void setupRefresh(final RefreshMode mode, final RecyclerView rv, final OnLoadListener listener) {
        this.setupRefreshWithOffset(mode, rv, 0, listener);
    }

    public void setupRefreshWithOffset(final RefreshMode mode, final RecyclerView rv, int offset, final OnLoadListener listener) {
        //下拉刷新逻辑
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This refresh listener replaces any earlier one and is installed in every mode;
                // in PULL and NONE a pull only turns the spinner straight back off.
                if ((mode == RefreshMode.BOTH || mode == RefreshMode.DOWN) && listener != null) {
                    listener.onLoad();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Pull-down calls onRefresh (as setupRefresh with an OnLoadListener); in BOTH and PULL modes,
     * a scroll that stops at the end of the list calls onLoadMore unless the spinner is already on.
     */
    public void setupRefresh(final RefreshMode mode, final RecyclerView rv, final RefreshListener listener) {
        // The wrapper is never null, so in DOWN or BOTH a pull always reaches listener.onRefresh,
        // and a null listener throws there.
        setupRefresh(mode, rv, new OnLoadListener() {
            @Override
            public void onLoad() {
                listener.onRefresh();
            }
        });
        if (mode == RefreshMode.BOTH || mode == RefreshMode.PULL) {
            // Each call adds one more scroll listener without removing earlier ones, so calling
            // this twice fires onLoadMore twice for each stop.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // When the whole list fits on screen, canScrollVertically(1) is already false,
                    // so any scroll that settles calls onLoadMore; the isRefreshing check keeps
                    // load-more from overlapping a pull-down reload.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                            && !refreshLayout.isRefreshing()) {
                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * DOWN enables only pull-down reload, PULL only end-of-list load-more, BOTH enables both and
     * NONE neither.
     */
    public enum RefreshMode {
        DOWN, PULL, BOTH, NONE
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

}
