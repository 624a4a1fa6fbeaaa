/*
 * Lets a vertical scroll view give up a touch gesture once it moves more sideways than up or down,
 * so children that scroll horizontally keep it. It also passes every scroll position change to one
 * optional listener. The point recorded on ACTION_DOWN is the reference for each later move.
 */
package com.brivenor.amer.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves sideways slides to its children (pagers) and reports its scroll
 * position changes to a listener.
 */
public class SlideInterceptScrollView extends ScrollView {
    private OnScrollViewListener scrollViewListener;
    /**
     * Touch point of the last ACTION_DOWN. Each ACTION_MOVE measures its distance from here on
     * both axes.
     */
    private float downX, downY;

    public SlideInterceptScrollView(Context context) {
        super(context);
    }

    public SlideInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100,100) and a move to (130,110) give 30 > 10, so false leaves
                // this event to the child. Equal distances fall through to the ScrollView's own
                // decision.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollViewListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
