/*
 * First verification step. Its rows open UpLoadIdcardActivity (request 1) and ChoiceSchoolActivity
 * (request 2) and show what they return. The next button opens ContactMsgActivity, but only once
 * an ID card result has come back. When the intent carries step 2, the screen forwards
 * identiinfoNew straight to ContactMsgActivity and closes itself.
 */
package com.brivenor.amer.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.SchoolInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.ChoiceSchoolActivity;

/**
 * 基本信息, the first verification step: the ID card (read by UpLoadIdcardActivity) and the school,
 * then the contacts step. Opened with step 2 (the ID card on record), it goes on to the contacts step.
 */
public class BasicMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only when request 1 returns RESULT_OK with data. It is the one condition checked by the
     * next button.
     */
    private boolean hasIdcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_basic_msg);
        mHolder.setText(R.id.topbar_name, "基本信息");
        mHolder.getView(R.id.rl_idcard).setOnClickListener(this);
        mHolder.getView(R.id.rl_school).setOnClickListener(this);
        mHolder.getView(R.id.bt_next).setOnClickListener(this);
        // The views are already set up, but the screen finishes within this same call, so the form
        // is not shown.
        if (getIntent().getIntExtra("step", 1) == 2) {
            startActivity(new Intent(this, ContactMsgActivity.class)
                    .putExtra("identiinfoNew", getIntent().getSerializableExtra("identiinfoNew")));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_idcard:
                startActivityForResult(new Intent(this, UpLoadIdcardActivity.class), 1);
                break;
            case R.id.rl_school:
                startActivityForResult(new Intent(this, ChoiceSchoolActivity.class), 2);
                break;
            case R.id.bt_next:
                if (!hasIdcard) {
                    CommonUtils.showToast(this, "请先上传身份证");
                    return;
                }
                // The school choice is not required here. No identiinfoNew is passed, so the
                // contact fields start empty.
                startActivity(new Intent(this, ContactMsgActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the form as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Any request code other than 1 is treated as the school choice, and the cast requires its
        // data extra to be a SchoolInfo.SchoolListBean.
        if (requestCode == 1) {
            hasIdcard = true;
            // Shows "name idNmber" from the returned extras. The key idNmber must be spelled as
            // UpLoadIdcardActivity writes it.
            mHolder.setText(R.id.tv_idcard, data.getStringExtra("name") + " " + data.getStringExtra("idNmber"));
        } else {
            mHolder.setText(R.id.tv_school, ((SchoolInfo.SchoolListBean) data.getSerializableExtra("data")).getName());
        }
    }
}
