/*
 * Activity that shows the string from the "rule" extra in one TextView; with no extra,
 * setText(null) leaves the view empty.
 */
package com.brivenor.amer.ui.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

/**
 * 须知弹框
 */
public class NoticeTitleDialog extends BaseActivity {
    private TextView ruleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_title_dialog);
        initViews();
        showRule();
    }

    private void initViews() {
        ruleText = (TextView) findViewById(R.id.tv_rule);
    }

    private void showRule() {
        String rule = getIntent().getStringExtra("rule");
        ruleText.setText(rule);
    }
}
