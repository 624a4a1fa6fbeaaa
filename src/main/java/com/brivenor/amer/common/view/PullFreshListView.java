/*
 * ListView that registers itself as its own scroll listener and watches for the scroll coming to
 * rest. When the last row is visible, the list is not empty and loading is switched off through
 * setLoadEnable(false), it calls the LoadListener's onNoMoreData. The callback fires again each
 * time scrolling stops at the end.
 */
package com.brivenor.amer.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that tells its LoadListener when the user scrolls to the end while loading more is
 * switched off.
 */
public class PullFreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Starts true, so nothing is reported until a caller switches loading off.
     */
    private boolean loadEnable = true;
    private LoadListener loadListener;

    public PullFreshListView(Context context) {
        this(context, null);
    }

    public PullFreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call from outside would replace this view as the listener
        // and stop the end detection.
        setOnScrollListener(this);
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count check matters for an empty list, where getCount() - 1 is -1 and can equal a
        // last visible position of -1. Without it, an empty list would be reported as scrolled to
        // its end.
        if (scrollState == SCROLL_STATE_IDLE && !loadEnable && loadListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loadListener.onNoMoreData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface LoadListener {
        void onNoMoreData();
    }
}
