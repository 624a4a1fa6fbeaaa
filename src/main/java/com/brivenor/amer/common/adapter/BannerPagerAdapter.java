package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.RoundedCornerTransform;

import java.util.List;

/**
 * Works like ImagePagerAdapter, but inflates a layout and rounds image corners with radius 6.
 */
public class BannerPagerAdapter extends PagerAdapter {

    List<String> imageUrls;

    private Context context;

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        itemClickListener = listener;
    }

    public BannerPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    /**
     * Maximum pages allowed in the view.
     *
     * @return {@code Integer.MAX_VALUE}
     */
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Instantiate item is invoked automatically upon a page being offset one away from the current page.
     *
     * @param container the view to add the page view to
     * @param position  current position
     * @return the added view
     */
    @Override
    public Object instantiateItem(View container, final int position) {
        // map the position onto the list of images
        int index = position % imageUrls.size();

        // imageUrls must be non-empty here, or the modulo above throws ArithmeticException. For
        // example, with 4 URLs, position 9 shows index 1.
        View view = LayoutInflater.from(context).inflate(R.layout.borrow_market_img_layout, null);

        // Clicks are taken on the inner image, not on the whole inflated page.
        ImageView imgBanner = (ImageView) view.findViewById(R.id.iv_photo);

        ImageLoader.loadTransformed(context.getApplicationContext(), imageUrls.get(index),
                new RoundedCornerTransform(context, 6), imgBanner);

        ((ViewPager) container).addView(view);

        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    // The listener receives the wrapped list index, not the pager position.
                    itemClickListener.onBannerClick(index);
                }
            }
        });
        // Returns the inflated root, which is what destroyItem removes and isViewFromObject
        // compares.
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    private OnBannerClickListener itemClickListener;

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }
}
