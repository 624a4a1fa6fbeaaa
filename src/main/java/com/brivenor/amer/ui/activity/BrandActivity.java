/*
 * Shows one category's goods in three swipeable pages, all built from the same category id, with a
 * row of three radio tabs kept in step with the pager: recommended order, price and sales. Swiping
 * checks the matching tab, and checking a tab moves the pager. The price and sales tabs keep their
 * sort direction as a Boolean tag (true means ascending). A click on one of them flips that tag
 * and its label, and the page reloads in the new order. refreshCurrentFragment reads the same tags
 * to pick the sort type whenever the page is resumed or selected.
 */
package com.brivenor.amer.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.FragmentListAdapter;
import com.brivenor.amer.common.base.BaseFragmentActivity;
import com.brivenor.amer.common.model.CategoryData;
import com.brivenor.amer.ui.fragment.GoodsListFragment;

import java.util.ArrayList;

/**
 * 品牌
 */
@SuppressLint({"HandlerLeak","ResourceAsColor", "SimpleDateFormat" })
public class BrandActivity extends BaseFragmentActivity 
	implements ViewPager.OnPageChangeListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener
{
	/* 选项卡 */
	private RadioGroup tabGroup;
	
	private ViewPager viewPager;
	private CategoryData categoryData;
		
	// Holds the pages in tab order, so index i here matches tab child i and pager position i.
	private ArrayList fragments = new ArrayList();
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		app.addActivity(this);
		setContentView(R.layout.activity_brand);
		// Read before initTopBar and initTabs because both use the category's name or id.
		categoryData = (CategoryData)getIntent().getSerializableExtra("intentData");
		initTopBar();
		initTabs();
	}
	
	/**
	 * 恢复时刷新当前选项卡的排序
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the visible page in the order its tab currently shows.
		refreshCurrentFragment();
	}
	
	/**
	 * 初始化标题栏
	 * */
	private void initTopBar(){
		contentHolder.setText(R.id.topbar_name, categoryData.getName());
	}

	/**
	 * 初始化选项卡，fragment
	 * */
	private void initTabs() {		
		tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);		
		/* 初始化ViewPaer的数据 */		
		Fragment[] fragmentArray   = new Fragment[] {
				GoodsListFragment.getInstance(categoryData.getId(), 0, ""),
				GoodsListFragment.getInstance(categoryData.getId(), 0, ""),
				GoodsListFragment.getInstance(categoryData.getId(), 0, "")
				};				
		// The labels start ascending, matching the true tags set below.
		String[] titleName = new String[]{"推荐排序","价格(升序)","销量(升序)"};		
		int len = fragmentArray.length;
		for(int i = 0;i < len; i++)
		{
			fragments.add(fragmentArray[i]);
			/* 初始化tab */
			RadioButton rb = (RadioButton)tabGroup.getChildAt(i);
			rb.setText(titleName[i]);
			// Only the price and sales tabs get a direction tag, so tab 0 has none and is never
			// read for one.
			if(i > 0)
				rb.setTag(true);
		}
		/* 添加点击事件监听 */
		tabGroup.setOnCheckedChangeListener(this);
		
	    /* 初始化ViewPager */
		viewPager =(ViewPager) findViewById(R.id.viewpager); 
		// The adapter gets the same list, so the pager pages are the fragments indexed above.
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);		
		// A limit of 2 keeps both other pages alive from any of the three positions, so no page is
		// rebuilt when swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(0xffe8e8e8);	
	}
		
	// Maps the current page and its tab's tag to a sort type: page 0 gives 0; page 1 gives 1
	// ascending or 2 descending; page 2 gives 3 ascending or 4 descending. For example, on page 2
	// after one click on the sales tab, its tag is false, so the page reloads with type 4.
	public void refreshCurrentFragment() {
		int index = viewPager.getCurrentItem();
		switch (index) {
		case 0:
			   ((GoodsListFragment)fragments.get(index)).reloadWithSortType(0);
			   break;
		case 1:
			   ((GoodsListFragment)fragments.get(index)).reloadWithSortType(Boolean.FALSE.equals(tabGroup.getChildAt(1).getTag()) ? 2 : 1);
			   break;
		case 2: 
			   ((GoodsListFragment)fragments.get(index)).reloadWithSortType(Boolean.FALSE.equals(tabGroup.getChildAt(2).getTag()) ? 4 : 3);
			   break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int selectedIndex) {
		((RadioButton)tabGroup.getChildAt(selectedIndex)).setChecked(true);	
		refreshCurrentFragment();
	}

	// The checkedId argument is not used; the checked index is found by scanning the children
	// instead.
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		/* 通过对比点击的checkeID得到对应的索引 */		
		for(int index = 0, len = tabGroup.getChildCount(); index < len; index ++)
		{
			if(((RadioButton)tabGroup.getChildAt(index)).isChecked())				
			{					
				viewPager.setCurrentItem(index);			
				break;
			}
		}
	}
	
	

	// Only tabs given this listener by updateTabClickListeners reach here. Each click flips the
	// tag and label and reloads that tab's page with the opposite sort type: 1 and 2 for price, 3
	// and 4 for sales.
	@Override
	public void onClick(View view) {
		if(view instanceof RadioButton )
		{
			boolean flag = (Boolean)(view.getTag());
			if(flag)
			{
				((RadioButton)view).setText(view.getId() == R.id.tab_rb_b ? "价格(降序)" : "销量(降序)");
				view.setTag(false);
				if(view.getId() == R.id.tab_rb_b)
					((GoodsListFragment)fragments.get(1)).reloadWithSortType(2);
				else 
					((GoodsListFragment)fragments.get(2)).reloadWithSortType(4);
			}
			else 
			{
				((RadioButton)view).setText(view.getId() == R.id.tab_rb_b ? "价格(升序)" : "销量(升序)");
				view.setTag(true);
				if(view.getId() == R.id.tab_rb_b)
					((GoodsListFragment)fragments.get(1)).reloadWithSortType(1);
				else 
					((GoodsListFragment)fragments.get(2)).reloadWithSortType(3);
			}			
		}
	}

	/**
	 * 更新选项卡的文本点击事件
	 * */
	public void updateTabClickListeners(){
		// Only the tab of the visible page gets the click listener, so a click toggles the
		// direction of the page on screen; page 0 has no direction, so neither tab gets one.
		switch (viewPager.getCurrentItem()) {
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
