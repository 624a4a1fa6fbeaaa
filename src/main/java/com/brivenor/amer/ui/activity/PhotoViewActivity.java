/*
 * Full-screen image viewer. A pager over the URLs in the data extra opens at the position extra,
 * and a row of dots marks the current page. Only the shown page's dot is enabled, and the page
 * listener moves that state from the dot at currentPosition to the new one. The data extra must be
 * present, because its size drives the dot loop.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.PhotoPagerAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.widget.PhotoViewPager;

import java.util.List;

/**
 * 图片预览
 */
public class PhotoViewActivity extends BaseActivity {

    private List<String> imageUrls;
    private PhotoViewPager viewPager;
    private int startPosition;
    private LinearLayout pointContainer;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        initViews();
    }

    private void initViews() {
        // getStringArrayListExtra returns null when the extra is missing, and imageUrls.size()
        // below would then throw.
        imageUrls = getIntent().getStringArrayListExtra("data");
        startPosition = getIntent().getIntExtra("position", 0);
        viewPager = (PhotoViewPager) mHolder.getView(R.id.viewpager);
        pointContainer = (LinearLayout) mHolder.getView(R.id.ll_point_container);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);

        // One dot per image, disabled unless it is the starting page; for example, 4 images
        // starting at 2 give dots off, off, on, off.
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(appContext);
            imageView.setBackgroundResource(R.drawable.selector_point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Layout margins are in pixels, so the dots sit 13 px apart.
            params.leftMargin = 13;
            currentPosition = startPosition;
            if (i != startPosition) {
                imageView.setEnabled(false);
            }
            imageView.setLayoutParams(params);// 设置给相应的imageview
            pointContainer.addView(imageView);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 先将点更换掉，将现在的enable设为true
                pointContainer.getChildAt(position).setEnabled(true);
                // 获取前一个
                pointContainer.getChildAt(currentPosition).setEnabled(false);
                // Remembered so the next change knows which dot to switch off; it starts at
                // startPosition, which must be a valid index for getChildAt.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
}
