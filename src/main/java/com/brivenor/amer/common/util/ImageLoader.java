/*
 * Static Glide wrappers that load a URL into an ImageView. They differ in the animation, the
 * placeholder and error drawables, and an optional bitmap transformation.
 */
package com.brivenor.amer.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brivenor.amer.R;

public class ImageLoader {
    private static int placeholderRes = R.drawable.empty_photo;
    private static int errorRes = R.drawable.empty_photo;

    /**
     * url.trim() throws NullPointerException on a null url, both here and in the next two methods.
     */
    public static void load(Context context, String url, ImageView iv) {
        Glide.with(context).load(url.trim()).placeholder(placeholderRes).error(errorRes).into(iv);
    }

    /**
     * Only a placeholder is set in this chain, and dontAnimate shows the image without Glide's
     * default animation.
     */
    public static void loadNoAnimation(Context context, String url, ImageView iv) {
        Glide.with(context).load(url.trim()).dontAnimate().placeholder(placeholderRes).into(iv);
    }

    public static void loadWithEmptyPlaceholder(Context context, String url, ImageView iv) {
        Glide.with(context).load(url.trim())
                .error(R.mipmap.ic_viewpager_empty)
                .placeholder(R.mipmap.ic_viewpager_empty).into(iv);
    }

    /**
     * url is passed on untrimmed; transform can be, for example, a RoundedCornerTransform.
     */
    public static void loadTransformed(Context context, String url, BitmapTransformation transform, ImageView iv) {
        Glide.with(context).load(url).placeholder(R.drawable.empty_photo)
                .error(R.drawable.empty_photo).transform(transform).into(iv);
    }
}
