/*
 * Shows notices and personal messages as two pages in a ViewPager kept in step with a RadioGroup.
 * Checking radio1 shows page 0 and any other checked id shows page 1. Swiping checks the radio
 * button at the same index, and re-checking a button that is already checked does not fire the
 * listener again, so the two never loop. The notice page loads its data once, in a post after the
 * adapter is set.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.PageFragmentAdapter;
import com.brivenor.amer.common.base.BaseFragmentActivity;
import com.brivenor.amer.ui.fragment.MessageFragment;
import com.brivenor.amer.ui.fragment.NoticeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The message centre: notices and personal messages, one page each.
 */
public class MyMessageActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        final NoticeFragment notices = new NoticeFragment();
        List<Fragment> fragments = new ArrayList<Fragment>(Arrays.asList(notices, new MessageFragment()));
        // Title order must match fragment order: index 0 is the notice page and index 1 the
        // message page.
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragments, Arrays.asList("通知", "消息")));
        // The notices load once the pager has laid out (and so added) their page.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                notices.refreshData();
            }
        });
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than radio1 maps to page 1.
        viewPager.setCurrentItem(checkedId == R.id.radio1 ? 0 : 1);
    }
}
