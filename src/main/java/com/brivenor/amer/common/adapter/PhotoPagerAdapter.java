/*
 * Pages through a list of image URLs, one page per URL, each a new PhotoView with zoom handling
 * from PhotoViewAttacher and the image loaded through ImageLoader. The adapter itself receives
 * taps and long clicks from every page. A tap on the photo or elsewhere in the view finishes the
 * hosting screen, so the context passed in must be an Activity.
 */
package com.brivenor.amer.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.common.util.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One full-screen PhotoView per URL. Either of the callbacks onPhotoTap and onViewTap closes the hosting screen.
 */
public class PhotoPagerAdapter extends PagerAdapter implements View.OnLongClickListener,
        PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener {

    private List<String> urls;

    private Context context;

    private AppConfig appHelper;

    public PhotoPagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        appHelper = AppConfig.getInstance(context);
    }

    @Override
    public int getCount() {
        // Positions map one to one onto URLs with no wrap-around; an empty list gives zero pages.
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((PhotoView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        attacher.update();
        // Listeners go on the attacher rather than the view, and this adapter is registered for
        // all three, so every page shares the same handlers.
        attacher.setOnPhotoTapListener(this);
        attacher.setOnViewTapListener(this);
        attacher.setOnLongClickListener(this);
        ImageLoader.load(context.getApplicationContext(), urls.get(position), photoView);
        ((ViewPager) container).addView(photoView);
        return photoView;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        Activity activity = (Activity) context;
        activity.finish();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        Activity activity = (Activity) context;
        activity.finish();
    }
}
