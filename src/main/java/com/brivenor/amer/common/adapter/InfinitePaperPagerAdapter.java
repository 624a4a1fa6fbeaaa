package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.PaperInfo;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of PagerAdapter that shows the cover of each paper, repeating the list for endless swiping.
 */
public class InfinitePaperPagerAdapter extends PagerAdapter {

    /**
     * This list only grows: addPapers appends and nothing clears it.
     */
    private List<PaperInfo.ListBean> papers = new ArrayList<>();

    private Context context;

    public InfinitePaperPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends and refreshes the pager. Earlier papers keep their indexes, so wrapped positions
     * shift once the size changes.
     */
    public void addPapers(List<PaperInfo.ListBean> papers) {
        this.papers.addAll(papers);
        notifyDataSetChanged();
    }

    /**
     * Maximum pages allowed in the view.
     *
     * @return {@code Integer.MAX_VALUE}, or 0 while there are no papers
     */
    @Override
    public int getCount() {
        // Positions run far past the list, and instantiateItem wraps them back with modulo.
        return papers.isEmpty() ? 0 : Integer.MAX_VALUE;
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
        // map the position onto the list of papers
        int index = position % papers.size();

        // papers must be non-empty before any page is created, or the modulo above throws
        // ArithmeticException. For example, with 3 papers, position 7 shows index 1. The view is
        // inflated with no parent and gets its layout params when addView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.home_paper_img_layout, null);

        ImageView imgPhoto = (ImageView) view.findViewById(R.id.iv_photo);

        ImageLoader.loadTransformed(context.getApplicationContext(), papers.get(index).getCoverUrl(),
                new RoundedCornerTransform(context, 10), imgPhoto);

        ((ViewPager) container).addView(view);

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the wrapped list index, not the pager position.
                    itemClickListener.onPageClick(index);
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    private OnPageClickListener itemClickListener;

    public void setOnItemClickListener(OnPageClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
