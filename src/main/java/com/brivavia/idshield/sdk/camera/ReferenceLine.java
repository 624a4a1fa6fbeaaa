/*
 * Draws a rule-of-thirds grid of two vertical and two horizontal translucent one-pixel lines that
 * split the area into nine cells. Sizes come from the display metrics, not from the view's own
 * measured bounds, so lines fall at screen thirds whatever size the view is laid out at.
 */
package com.brivavia.idshield.sdk.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivavia.idshield.sdk.util.ScreenUtil;

public class ReferenceLine extends View{
    private Paint linePaint;
    public ReferenceLine(Context context) {
        super(context);
        initPaint();
    }

    public ReferenceLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ReferenceLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // Eight hex digits are read with alpha first, so the light grey lines are partly
        // transparent.
        linePaint.setColor(Color.parseColor("#45e0e0e0"));
        linePaint.setStrokeWidth(1f);
    }




    @Override
    protected void onDraw(Canvas canvas) {
        // 屏幕宽度
        int width = ScreenUtil.getDisplayMetrics(getContext()).widthPixels;
        // 屏幕高度
        int height = ScreenUtil.getDisplayMetrics(getContext()).heightPixels;
        // Integer division: a width of 1080 gives xSplit 360 and lines at 360 and 720, and count
        // stops the loop before 1080. If a dimension is 1 or 2, the split is 0 and i never
        // advances. The count cap alone then ends the loop, after two lines drawn at 0.
        int xSplit = width / 3;
        int ySplit = height / 3;
        // 画纵向线
        for(int i = xSplit, count = 0; i < width && count < 2; i += xSplit, count++) {
            canvas.drawLine(i, 0, i, height, linePaint);
        }
        // 画横向线
        for(int i = ySplit, count = 0; i < height && count < 2; i += ySplit, count++) {
            canvas.drawLine(0, i, width, i, linePaint);
        }

    }
}
