/*
 * Supplies ViewPager pages from a fixed list of fragments, with titles taken from a parallel list
 * at the same position. The page count comes from the fragment list only, so the title list needs
 * at least as many entries or getPageTitle goes out of range.
 */
package com.brivenor.amer.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class PageFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> pageTitles;
    public PageFragmentAdapter(FragmentManager fm, List<Fragment> views,List<String> titles) {
        super(fm);
        this.fragments = views;
        this.pageTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }
}
