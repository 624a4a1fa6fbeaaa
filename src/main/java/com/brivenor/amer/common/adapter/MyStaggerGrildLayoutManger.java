/*
 * Makes smooth scrolling in a staggered grid run at a chosen pace. Each call to
 * smoothScrollToPosition builds a new LinearSmoothScroller aimed at the requested position. The
 * scroller's time per pixel is MILLISECONDS_PER_INCH divided by the screen density.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;

public class MyStaggerGrildLayoutManger extends StaggeredGridLayoutManager {
    /**
     * Divided by density in calculateSpeedPerPixel, so at density 2 the scroller spends 0.5 ms per
     * pixel, and at density 3 about 0.33 ms.
     */
    private float MILLISECONDS_PER_INCH = 1f; // 这个值和滚动速度成反比，可以根据效果自己改动这个值，必须大于0f


    public MyStaggerGrildLayoutManger(Context context, int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return null;     // 必须重写该方法
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 返回：滑过1px时经历的时间(ms)。
                return MILLISECONDS_PER_INCH / displayMetrics.density;
            }
        };

        // The target has to be set before startSmoothScroll, because the scroller uses it to find
        // the view it scrolls toward.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);

    }
}
