package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.brivenor.amer.common.util.ImageLoader;

import java.util.List;

/**
 * An endless banner of plain images that cycles through imageUrls.
 */
public class ImagePagerAdapter extends PagerAdapter {

    List<String> imageUrls;

    private Context context;

    public void setOnImageClickListener(OnImageClickListener listener) {
        itemClickListener = listener;
    }

    public ImagePagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        // The list is stored by reference. Its size is read each time a page is created, so it
        // must not be empty then.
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
     * @param container the view to add the image view to
     * @param position  current position
     * @return the added view
     */
    @Override
    public Object instantiateItem(View container, final int position) {
        // map the position onto the list of images
        int index = position % imageUrls.size();

        // For example, with 5 URLs, position 12 shows index 2. An empty list makes the modulo
        // above throw ArithmeticException.
        ImageView imgBanner = new ImageView(context);
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        imgBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadWithEmptyPlaceholder(context.getApplicationContext(), imageUrls.get(index), imgBanner);
        ((ViewPager) container).addView(imgBanner);

        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    // The listener receives the wrapped list index, not the pager position.
                    itemClickListener.onImageClick(index);
                }
            }
        });
        return imgBanner;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

    private OnImageClickListener itemClickListener;

    public interface OnImageClickListener {
        void onImageClick(int position);
    }
}
