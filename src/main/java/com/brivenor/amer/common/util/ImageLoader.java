package com.brivenor.amer.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.d.d.a.d;
import com.a.a.e_2;
import com.brivenor.amer.R;

public class ImageLoader {
    private static int placeholderRes = R.drawable.empty_photo;
    private static int errorRes = R.drawable.empty_photo;

    /**
     * A null url throws here before any request is built, because every loader except
     * loadTransformed trims it first.
     */
    public static void load(Context context, String url, ImageView iv) {
        e_2.b(context).a(url.trim()).a(placeholderRes).b(errorRes).a(iv);
    }

    public static void loadNoAnimation(Context context, String url, ImageView iv) {
        e_2.b(context).a(url.trim()).d().a(placeholderRes).a(iv);
    }

    public static void loadWithEmptyPlaceholder(Context context, String url, ImageView iv) {
        e_2.b(context).a(url.trim())
                .b(R.mipmap.ic_viewpager_empty)
                .a(R.mipmap.ic_viewpager_empty).a(iv);
    }

    /**
     * Unlike the other loaders, the url is passed on as given, without trimming, so surrounding
     * spaces stay in the request.
     */
    public static void loadTransformed(Context context, String url, d transform, ImageView iv) {
        e_2.b(context).a(url).a(R.drawable.empty_photo)
                .b(R.drawable.empty_photo).a(transform).a(iv);
    }
}
