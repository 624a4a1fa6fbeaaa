/*
 * Hosts three goods-list pages in a ViewPager under a three-button RadioGroup, all built from the
 * category, brand and keyword passed in through newInstance's arguments. Checking a radio button
 * moves the pager, and a page change checks the matching button, sets its sort icon and reloads
 * that page through refreshCurrentPage. When updateClickListeners has attached onClick to the
 * shown tab, each click on tab 1 or 2 switches between two sort types, and the Boolean tag on the
 * button holds which one comes next. All of this depends on setupViews having filled viewPager,
 * tabGroup and fragments first.
 */
package com.brivenor.amer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.FragmentListAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.SearchActivity;

import java.util.ArrayList;

public class GoodsFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private RadioGroup tabGroup;//tab按钮容器

    /**
     * Filter values read back from the arguments in onActivityCreated and passed unchanged to each
     * list page.
     */
    private int categoryId;
    private int brandId;
    private String keyword;

    /**
     * Pages in tab order: entry i matches the RadioButton at child index i and pager position i.
     * refreshCurrentPage and onClick cast the entries to GoodsListFragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    View rootView;

    /**
     * Stores the filters in the argument Bundle so they survive re-creation of the fragment;
     * onActivityCreated reads them back under the same keys.
     */
    public static GoodsFragment newInstance(int categoryId, int brandId, String keyword) {

        GoodsFragment f = new GoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        bundle.putInt("brandId", brandId);
        bundle.putString("keyword", keyword);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_goods,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the filters keep their field defaults: 0 for both ids and null for
        // keyword.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getInt("categoryId");
            brandId = bundle.getInt("brandId");
            keyword = bundle.getString("keyword");
        }

        CommonUtils.log("GoogsFragment:categoryId:" + categoryId + ",brandId:" + brandId + ",keyword:" + keyword);
        // setupViews must run before refreshCurrentPage, which reads viewPager and the fragments
        // list that setupViews fills.
        setupViews();
        refreshCurrentPage();
    }

    private void setupViews() {

        // The group needs at least three RadioButton children, since the loop below casts children
        // 0 to 2.
        this.tabGroup = (RadioGroup)rootView. findViewById(R.id.fragment_tabs);

        // Three list pages built from the same filters; each later gets its own sort type through
        // reloadWithSortType.
        Fragment[] tabFragments = {
                GoodsListFragment.getInstance(categoryId, brandId, keyword),
                GoodsListFragment.getInstance(categoryId, brandId, keyword),
                GoodsListFragment.getInstance(categoryId, brandId, keyword)
        };

        String[] titles={"综合","价格","销量"};

        for (int i = 0, len = tabFragments.length; i < len; i++) {
            fragments.add(tabFragments[i]);

            RadioButton radioButton = (RadioButton)tabGroup. getChildAt(i);
            radioButton.setText(titles[i]);

            // Tabs 1 and 2 start with tag true, so the first onClick on either switches to its
            // other sort. Tab 0 gets no tag, and updateClickListeners never gives it onClick.
            if (i > 0) {
                radioButton.setTag(true);
            }
        }

        tabGroup.setOnCheckedChangeListener(this);//按钮选中事件

        viewPager=(ViewPager)(rootView).  findViewById(R.id.viewpager);

        // Pages are held by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));

        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With three pages, an offscreen limit of 2 keeps every page alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setBackgroundColor(0xFFE8E8E8);
    }

    /**
     * 刷新当前页面
     */
    public void refreshCurrentPage() {
        // Reloads only the visible page, with a fixed sort type for each index: page 0 uses 0,
        // page 1 uses 1 and page 2 uses 4. These match the icons set in onPageSelected (ic_heigh
        // for 1, ic_low for 4).
        int currentIndex=viewPager.getCurrentItem();
        switch (currentIndex){
            case 0:
                GoodsListFragment goodsListFragment0= (GoodsListFragment) fragments.get(currentIndex);
                goodsListFragment0.reloadWithSortType(0);
                break;
            case 1:
                GoodsListFragment goodsListFragment1= (GoodsListFragment) fragments.get(currentIndex);
                goodsListFragment1.reloadWithSortType(1);
                break;
            case 2:
                GoodsListFragment goodsListFragment2= (GoodsListFragment) fragments.get(currentIndex);
                goodsListFragment2.reloadWithSortType(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // Walks every button instead of using checkedId. The checked index moves the pager. Each
        // unchecked tab other than 0 gets the neutral ic_no_sort icon, and passing null for the
        // bottom drawable also removes its orange underline.
        int len = tabGroup.getChildCount();

        for (int i = 0; i < len; i++) {
            RadioButton radioButton = (RadioButton) tabGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                viewPager.setCurrentItem(i);
                continue;
            }

            if (!radioButton.isChecked()&&(i!=0)) {
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.mipmap.ic_no_sort), null);
                continue;
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Checking the button keeps the RadioGroup in step when the page is changed by swiping.
        RadioButton radioButton = (RadioButton) tabGroup.getChildAt(position);
        radioButton.setChecked(true);


        // Tabs 1 and 2 get the arrow for the sort type that refreshCurrentPage is about to use,
        // plus the orange underline. Tab 0's drawables are not touched here.
        if (position == 1) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.ic_heigh),
                    getResources().getDrawable(R.mipmap.ic_bottom_orange_line));
        } else if (position == 2) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.ic_low),
                    getResources().getDrawable(R.mipmap.ic_bottom_orange_line));
        }

        refreshCurrentPage();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 点击价格，销量RadioButton
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v instanceof RadioButton) {

            // The tag must be a Boolean for this unboxing cast. Worked example on tab_rb_b: tag
            // true gives sort 2 with ic_low and leaves the tag false; the next click gives sort 1
            // with ic_heigh and sets the tag back to true. Tab 2 alternates between 3 with
            // ic_heigh and 4 with ic_low in the same way.
            if( (boolean) v.getTag()){//true
                v.setTag(false);
                // Any RadioButton other than tab_rb_b is handled as tab 2.
                if (v.getId()==R.id.tab_rb_b) {
                    GoodsListFragment goodsListFragment1 = (GoodsListFragment) fragments.get(1);
                    goodsListFragment1.reloadWithSortType(2);
                    ((RadioButton)(v)). setCompoundDrawablesWithIntrinsicBounds(
                            null,null,
                            getResources().getDrawable(R.mipmap.ic_low),
                            getResources().getDrawable(R.mipmap.ic_bottom_orange_line));
                } else {
                    GoodsListFragment goodsListFragment2 = (GoodsListFragment) fragments.get(2);
                    goodsListFragment2.reloadWithSortType(3);
                    ((RadioButton)(v)). setCompoundDrawablesWithIntrinsicBounds(
                            null,null,
                            getResources().getDrawable(R.mipmap.ic_heigh),
                            getResources().getDrawable(R.mipmap.ic_bottom_orange_line));
                }

            }else {//false
                v.setTag(true);
                if (v.getId()==R.id.tab_rb_b) {
                    GoodsListFragment goodsListFragment1 = (GoodsListFragment) fragments.get(1);
                    goodsListFragment1.reloadWithSortType(1);
                    ((RadioButton)(v)). setCompoundDrawablesWithIntrinsicBounds(
                            null,null,
                            getResources().getDrawable(R.mipmap.ic_heigh),
                            getResources().getDrawable(R.mipmap.ic_bottom_orange_line));
                } else {
                    GoodsListFragment goodsListFragment2 = (GoodsListFragment) fragments.get(2);
                    goodsListFragment2.reloadWithSortType(4);
                    ((RadioButton)(v)). setCompoundDrawablesWithIntrinsicBounds(
                            null,null,
                            getResources().getDrawable(R.mipmap.ic_low),
                            getResources().getDrawable(R.mipmap.ic_bottom_orange_line));
                }
            }
        } else if (v.getId() == R.id.mall_search) {
            startActivity(new Intent(activity, SearchActivity.class));
        }
    }
    /**
     * Attaches onClick only to the sort tab now shown, so a click on that tab changes its sort,
     * and removes the listener from the other sort tab. On page 0 neither sort tab has one. It
     * reads the pager's current item, so it must run after setupViews.
     */
    public void updateClickListeners() {
      switch (viewPager.getCurrentItem()){
          case 0:
              tabGroup.getChildAt(1).setOnClickListener(null);
              tabGroup.getChildAt(2).setOnClickListener(null);
              break;
          case 1:
              tabGroup.getChildAt(1).setOnClickListener(this);
              tabGroup.getChildAt(2).setOnClickListener(null);
              break;
          case 2:
              tabGroup.getChildAt(1).setOnClickListener(null);
              tabGroup.getChildAt(2).setOnClickListener(this);
              break;
      }
    }
}
