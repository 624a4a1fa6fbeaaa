package com.brivenor.amer.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout around one RecyclerView (its child): pulling down calls onRefresh, and
 * scrolling the list to its end calls onLoadMore. finish() hides the refresh spinner.
 */
public class LqcRefreshLoadView extends SwipeRefreshLayout {

    public LqcRefreshLoadView(Context context) {
        super(context);
    }

    public LqcRefreshLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param refreshEnable  whether pulling down refreshes
     * @param loadMoreEnable whether reaching the end of the list loads more
     */
    public void init(final LoadViewListener listener, boolean refreshEnable, boolean loadMoreEnable) {
        setEnabled(refreshEnable);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
        if (loadMoreEnable) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RecyclerView) {
                    ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                                listener.onLoadMore();
                            }
                        }
                    });
                }
            }
        }
    }

    public void finish() {
        setRefreshing(false);
    }

    public interface LoadViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
