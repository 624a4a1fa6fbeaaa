/*
 * Feeds a fixed list of fragments to a ViewPager, returning them by index; FragmentPagerAdapter
 * calls getItem only when it has no fragment for that page yet.
 */
package com.brivenor.amer.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment>fragments;
    /**
     * Keeps the caller's list itself, so later changes to that list alter the page count.
     */
    public FragmentListAdapter(FragmentManager fm,ArrayList<Fragment>fragments) {
        super(fm);
        this.fragments = fragments;
    }
    /**
     * Copies the array into a new list that this adapter owns.
     */
    public FragmentListAdapter(FragmentManager fm,Fragment[]fragments) {
        super(fm);
        this.fragments = new ArrayList<Fragment>();
        for(Fragment fragment:fragments) {
            this.fragments.add(fragment);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }
}
