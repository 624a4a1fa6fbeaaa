/*
 * Shows five order lists, one per ViewPager page, each filtered by a type number equal to its
 * index 0–4, with five radio buttons kept in step with the pages. The "current" extra picks the
 * starting page. Whenever a page becomes selected, by swipe or by radio button,
 * refreshCurrentFragment tells that page's fragment to reload. The starting page is loaded with an
 * explicit call.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.PageFragmentAdapter;
import com.brivenor.amer.ui.fragment.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Must be in 0–4, because it indexes both the pager and the radio group's children.
     */
    private int currentIndex;
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Indexes line up with titles and with the type each fragment reloads with.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        initTopBar();
        initViews();
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.topbar_name)).setText("我的订单");
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        findViewById(R.id.topbar_back).setOnClickListener(this);
        currentIndex = getIntent().getIntExtra("current", 0);
        radioGroup.setOnCheckedChangeListener(this);
        titles.add("全部");
        titles.add("待付款");
        titles.add("待审核");
        titles.add("待收货");
        titles.add("已完成");
        Fragment orderOne = OrderListFragment.newInstance(0);
        Fragment orderTwo = OrderListFragment.newInstance(1);
        Fragment orderThree = OrderListFragment.newInstance(2);
        Fragment orderFour = OrderListFragment.newInstance(3);
        Fragment orderFive = OrderListFragment.newInstance(4);
        Fragment[] fragmentArray = {orderOne, orderTwo, orderThree, orderFour, orderFive};
        // Copies as many fragments as there are titles, so titles must never outnumber
        // fragmentArray.
        for (int i = 0; i < titles.size(); i++) {
            fragments.add(fragmentArray[i]);
        }
        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Set before the page-change listener is attached, so this first selection does not reach
        // onPageSelected; that is why refreshCurrentFragment is called directly below.
        viewPager.setCurrentItem(currentIndex);
        ((RadioButton) radioGroup.getChildAt(currentIndex)).setChecked(true);
        viewPager.setOnPageChangeListener(this);
        refreshCurrentFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        refreshCurrentFragment();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each case passes the page index as the type, so page 2 calls reloadWithType(2); an index
     * above 4 reloads nothing.
     */
    public void refreshCurrentFragment() {
        int current = viewPager.getCurrentItem();
        switch (current) {
            case 0:
                ((OrderListFragment) fragments.get(current)).reloadWithType(0);
                break;
            case 1:
                ((OrderListFragment) fragments.get(current)).reloadWithType(1);
                break;
            case 2:
                ((OrderListFragment) fragments.get(current)).reloadWithType(2);
                break;
            case 3:
                ((OrderListFragment) fragments.get(current)).reloadWithType(3);
                break;
            case 4:
                ((OrderListFragment) fragments.get(current)).reloadWithType(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // Reads the group's checked id rather than the parameter, mapping radio1–radio5 to pages
        // 0–4; a page change then reaches onPageSelected, which reloads it.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.radio3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.radio4:
                viewPager.setCurrentItem(3);
                break;
            case R.id.radio5:
                viewPager.setCurrentItem(4);
                break;
        }
    }
}
