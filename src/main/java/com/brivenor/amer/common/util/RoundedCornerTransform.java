/*
 * A Glide transformation that redraws the source through a round-rect shader into a same-size
 * ARGB_8888 bitmap, taken from the pool when one is free. The corners get a fixed radius in
 * pixels, and that radius is part of the cache id.
 */
package com.brivenor.amer.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornerTransform(Context context, int dp) {
        super(context);
        // dp is converted with the system display density, not the density of context; for example
        // 8 dp at density 2.0 gives 16 px.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result keeps the source's size.
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source){

        if (source == null) return null;

        // reuse a pooled bitmap when one is available
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader supplies the source pixels, and drawRoundRect paints them only inside the
        // rounded rectangle, so the corners outside it are not drawn.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());

        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    // cache key of this transformation
    @Override
    public String getId() {
        // Radii that round to the same integer share an id; for example 15.6 and 16.4 px both give
        // the class name followed by 16.
        return getClass().getName() + Math.round(radius);
    }
}
