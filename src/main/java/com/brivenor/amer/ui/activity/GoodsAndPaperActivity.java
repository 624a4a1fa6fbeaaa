/*
 * Hosts two tabs, a goods list and a paper search, both built from the categoryId, brandId and
 * keyword extras and shown one at a time in framelayout_container. The radio group sets
 * currentIndex, and switchFragment hides currentFragment and adds or shows the chosen fragment,
 * tagging it with its index. currentIndex is saved in onSaveInstanceState. When the activity is
 * re-created, onCreate finds the fragments the manager restored by those tags, and
 * restoreFragments shows the saved one and hides the other.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseFragmentActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.fragment.GoodsFragment;
import com.brivenor.amer.ui.fragment.PaperSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsAndPaperActivity extends BaseFragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;
    /**
     * Starts as a new Fragment that is never added, so the first switchFragment has something to
     * hide.
     */
    private Fragment currentFragment=new Fragment();
    /**
     * Index 0 is the goods fragment and index 1 the paper fragment, matching radio1, radio2 and
     * the tags "0" and "1".
     */
    private List<Fragment> fragments =new ArrayList<>();
    private int categoryId,brandId;
    private String keyword;
    private int currentIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_goods_and_paper);
        initViews();
        if (savedInstanceState!=null) {
            currentIndex = savedInstanceState.getInt("STATE_FRAGMENT_SHOW");
            fragments.removeAll(fragments);
            // Reusing the fragments the manager already restored avoids adding a second copy under
            // the same tag; a new instance is made only when none is found.
            Fragment goodsFragment = fragmentManager.findFragmentByTag("0");
            Fragment paperFragment = fragmentManager.findFragmentByTag("1");
            fragments.add(goodsFragment != null ? goodsFragment : GoodsFragment.newInstance(categoryId,brandId,keyword));
            fragments.add(paperFragment != null ? paperFragment : PaperSearchFragment.newInstance(categoryId,brandId,keyword));
            // 恢复重建前已添加的fragment
            restoreFragments();
        } else {
            fragments.add(GoodsFragment.newInstance(categoryId,brandId,keyword));
            fragments.add(PaperSearchFragment.newInstance(categoryId,brandId,keyword));
            switchFragment();
        }
    }

    private void initViews() {
        // Missing extras give 0 for the ids and null for keyword, and these values go into both
        // fragments.
        categoryId=getIntent().getIntExtra("categoryId",0);
        brandId=getIntent().getIntExtra("brandId",0);
        keyword=getIntent().getStringExtra("keyword");
        CommonUtils.log("categoryId:"+categoryId+",brandId:"+brandId+",keyword:"+keyword);
        fragmentManager = getSupportFragmentManager();
        radioGroup= (RadioGroup) contentHolder.getView(R.id.radio_group);
        ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
        contentHolder.getView(R.id.ll_back).setOnClickListener(this);
        contentHolder.getView(R.id.ll_search).setOnClickListener(this);
    }

    private void restoreFragments(){
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        for (int i=0;i<fragments.size();i++){
            // The saved index is always shown, and the other fragment is hidden only if the
            // manager already holds it.
            if (i == currentIndex) {
                transaction.show(fragments.get(i));
            } else if (fragments.get(i).isAdded()) {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
        currentFragment=fragments.get(currentIndex);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_FRAGMENT_SHOW",currentIndex);
        super.onSaveInstanceState(outState);
    }

    private void switchFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first visit to a tab adds it with its index as the tag; later visits only show it,
        // so each fragment keeps its state between switches.
        if (!fragments.get(currentIndex).isAdded()) {  // 先判断是否被add过
            transaction.hide(currentFragment).add(R.id.framelayout_container, fragments.get(currentIndex),""+currentIndex); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(currentFragment).show(fragments.get(currentIndex)); // 隐藏当前的fragment，显示下一个
        }
        currentFragment = fragments.get(currentIndex);
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Reads the checked id from the group; any other id keeps the current index, and
        // switchFragment then shows it again.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radio1:
                currentIndex=0;
                break;
            case R.id.radio2:
                currentIndex=1;
                break;
            default:
                break;
        }

        switchFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_search:
                startActivity(new Intent(this,SearchActivity.class));
                // Finishing here means that leaving the search screen does not return to this one.
                finish();
                break;
        }
    }
}
