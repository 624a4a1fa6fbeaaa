/*
 * ImageView whose onDraw clips the canvas to a path before drawing the image, so the picture is
 * cut to a circle or a rounded rectangle. The path is rebuilt from the current size on every draw.
 * Both setters redraw at once. The radius only affects type 1.
 */
package com.brivenor.amer.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (type 0) or to a rectangle with rounded corners (type 1).
 */
public class RoundRectImageView extends ImageView {
    /**
     * Rounded-rectangle mode is the default, and CircleImageView switches it to 0.
     */
    private int type = 1;
    private float radius;
    /**
     * path and rect are reused across draws so that no objects are created in onDraw.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default corner radius is 10dp, converted to pixels with the display density.
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    /**
     * 0 draws a circle, 1 a rounded rectangle.
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /**
     * Corner radius in dp.
     */
    public void setRoundRadius(int radiusDp) {
        radius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        if (type == 0) {
            // The circle is centered in the view with a diameter equal to the shorter side: a 100
            // by 60 view gets a radius of 30, and the wider sides show nothing.
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // Saving and restoring keeps the clip from affecting anything drawn after the image.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
