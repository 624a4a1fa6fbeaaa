/*
 * Looks up the pager, its container and the dot row once, when the holder is created. Code
 * elsewhere in the package can then reach them through the package-private fields without calling
 * findViewById on every bind.
 */
package com.brivenor.amer.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.brivenor.amer.R;
import com.brivenor.amer.common.widget.LqcViewPager;

/**
 * Home banner row (fragment_home_banner): the image pager, its container and the dot indicators.
 */
public class BannerHolder extends RecyclerView.ViewHolder {
    LqcViewPager bannerPager;
    View bannerContainer;
    LinearLayout indicatorContainer;

    public BannerHolder(View itemView) {
        super(itemView);
        // The casts assume the layout's viewpager and ll_point_container views are of these types;
        // otherwise the constructor throws ClassCastException.
        bannerPager = (LqcViewPager) itemView.findViewById(R.id.viewpager);
        bannerContainer = itemView.findViewById(R.id.rl_banner);
        indicatorContainer = (LinearLayout) itemView.findViewById(R.id.ll_point_container);
    }
}
