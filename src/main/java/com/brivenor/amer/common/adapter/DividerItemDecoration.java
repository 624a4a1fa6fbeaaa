/*
 * Draws a divider drawable after each visible RecyclerView child and reserves room for it. The
 * drawable comes from the theme's listDivider or from a given resource. Orientation decides
 * whether bars go below children across the padded width, or to their right across the padded
 * height. getItemOffsets adds exactly the drawable's intrinsic size, so the bar drawn in onDraw
 * lands in that gap.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述：自定义RecyclerView的条目分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-attribute array, so the divider is read at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider   //系统自带的listDivider
    };

    private int orientation;                //分割线的方向
    private Drawable divider;               //分割线drawable

    /**
     * 构造方法
     *
     * @param context         上下文
     * @param orientation     分割线的方向
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is recycled right after reading, as the framework requires for styled
        // attributes.
        a.recycle();

        setOrientation(orientation);
    }

    /**
     * 构造方法，分割线取自给定的drawable资源
     *
     * @param context         上下文
     * @param orientation     分割线的方向
     * @param drawableRes     分割线drawable的资源id
     */
    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        setOrientation(orientation);
    }

    /**
     * 设置分割线的方向
     *
     * @param orientation 分割线的方向
     */
    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants pass. Any other value throws, including when
        // passed to either constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * 绘制分割线的方法
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // RecyclerView calls the newer overloads, whose default implementations forward to this
        // method and to getItemOffsets below.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制竖直方向的分割线
     *
     * @param c       画布
     * @param parent  父容器，也就是RecyclerView
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Bars span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView recyclerView = new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each bar starts below the child's bottom margin. For example, a child ending at 200
            // with margin 0 and a 2 px divider gets a bar from 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 绘制横向的分割线
     *
     * @param c        画布
     * @param parent   父容器，也就是RecyclerView
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The same idea sideways: the bar starts past the right margin and is as wide as the
            // drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 设置条目偏移，为分割线留出空间
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Reserves the divider's size at the bottom for vertical lists, or at the right for
            // horizontal ones, matching where onDraw paints.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
