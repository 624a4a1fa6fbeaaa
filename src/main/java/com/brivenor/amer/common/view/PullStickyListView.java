/*
 * Extends PullFreshListView and draws a pinned copy of a group header over the list after the rows
 * are drawn. The adapter must implement StickyHeaderProvider to say which positions are headers.
 * The pinned view is built from the adapter, cached by position and rebuilt when the group changes
 * or a new adapter is set. When the next header reaches the top, the pinned copy is shifted up by
 * the overlap.
 */
package com.brivenor.amer.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * PullFreshListView whose adapter marks group header rows; the header of the group at the top
 * stays pinned there, pushed up by the next group's header.
 */
public class PullStickyListView extends PullFreshListView {
    /**
     * This is a separate view from the adapter, built with no convertView, so it is never one of
     * the list's own rows.
     */
    private View stickyView;
    private int stickyPosition = -1;

    public PullStickyListView(Context context) {
        super(context);
    }

    public PullStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the pinned header on top of the rows.
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof StickyHeaderProvider) || getChildCount() == 0) {
            return;
        }
        StickyHeaderProvider provider = (StickyHeaderProvider) adapter;
        int first = getFirstVisiblePosition();
        int header = first;
        // Walks back from the first visible row to the nearest header. With no header at or above
        // that row, nothing is pinned.
        while (header >= 0 && !provider.isGroupHeader(header)) {
            header--;
        }
        if (header < 0) {
            return;
        }
        // The cached view is reused while the same group stays at the top. Its content is not
        // refreshed when the adapter's data changes without the header position changing.
        if (header != stickyPosition || stickyView == null) {
            stickyView = adapter.getView(header, null, this);
            stickyPosition = header;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The header is measured to the list's inner width with free height, then laid out at the
        // origin, because it is never attached to the list.
        stickyView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyView.layout(0, 0, width, stickyView.getMeasuredHeight());
        int offset = 0;
        if (getChildCount() > 1 && first + 1 < adapter.getCount() && provider.isGroupHeader(first + 1)) {
            // For a header 40 pixels tall whose next header row's top is at 25, the offset is 25 -
            // 40 = -15, so the pin moves up 15 pixels. Math.min keeps it from ever moving down.
            offset = Math.min(0, getChildAt(1).getTop() - stickyView.getMeasuredHeight());
        }
        int save = canvas.save();
        // The pinned header is drawn at the top padding, plus the push-up offset.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        stickyView.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Clears the cache so a header view from the old adapter is never drawn over the new one.
        stickyView = null;
        stickyPosition = -1;
        super.setAdapter(adapter);
    }

    public interface StickyHeaderProvider {
        boolean isGroupHeader(int position);
    }
}
