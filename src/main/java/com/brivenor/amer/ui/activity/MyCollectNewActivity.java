/*
 * Shows collected goods and collected articles as two ViewPager pages, kept in step with a
 * two-button RadioGroup. A swipe checks the matching button, and a check change moves the pager.
 * The edit button toggles editMode and passes the new state only to the fragment on the current
 * page. Switching tabs first turns edit mode off in the activity and in both fragments, so no
 * hidden page is left editing.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.PageFragmentAdapter;
import com.brivenor.amer.common.base.BaseFragmentActivity;
import com.brivenor.amer.ui.fragment.CollectGoodsFragment;
import com.brivenor.amer.ui.fragment.CollectPaperFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的收藏: goods and articles, one page each; the edit button puts the shown page in edit mode.
 */
public class MyCollectNewActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private TextView editView;
    /**
     * The top-bar edit state only. The fragments hold their own, which this activity's setEditMode
     * does not touch.
     */
    private boolean editMode;
    /**
     * Kept as fields so onClick and onCheckedChanged can call the same objects that are handed to
     * the adapter.
     */
    private CollectGoodsFragment goodsFragment = new CollectGoodsFragment();
    private CollectPaperFragment paperFragment = new CollectPaperFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        ((TextView) findViewById(R.id.topbar_name)).setText("我的收藏");
        editView = (TextView) findViewById(R.id.tv_edit);
        editView.setOnClickListener(this);
        findViewById(R.id.topbar_back).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // Page 0 is goods and page 1 is articles, matching the titles list and the index test in
        // onClick.
        List<Fragment> fragments = new ArrayList<Fragment>(Arrays.asList(goodsFragment, paperFragment));
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments, Arrays.asList("商品", "攻略")));
        radioGroup.setOnCheckedChangeListener(this);
        // Checking the button at the page index relies on the RadioGroup's children being the
        // buttons in page order. The check then fires onCheckedChanged, which selects the same
        // page again.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }
        });
    }

    /**
     * 进入或退出编辑模式: the fragments call it with false after a delete.
     */
    public void setEditMode(boolean b) {
        editMode = b;
        editView.setText(b ? "完成" : "编辑");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.tv_edit:
                setEditMode(!editMode);
                // Example: on page 1 with editMode false, a tap sets editMode true, changes the
                // label to 完成 and calls paperFragment.setEditMode(true).
                if (viewPager.getCurrentItem() == 0) {
                    goodsFragment.setEditMode(editMode);
                } else {
                    paperFragment.setEditMode(editMode);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (editMode) {
            goodsFragment.setEditMode(false);
            paperFragment.setEditMode(false);
            setEditMode(false);
        }
        // Any checked id other than radio1 selects page 1.
        viewPager.setCurrentItem(checkedId == R.id.radio1 ? 0 : 1);
    }
}
