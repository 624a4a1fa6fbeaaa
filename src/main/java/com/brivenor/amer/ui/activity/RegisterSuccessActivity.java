/*
 * Screen shown after registration, with two buttons: one opens the identity screen and the other
 * the main screen, and each then closes this one. Back only closes it.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with app, like the other registration screens.
        app.addActivity(this);
        setContentView(R.layout.activity_register_success);

        initViews();
    }

    private void initViews() {
        mHolder.getView(R.id.bt_go_main).setOnClickListener(this);
        mHolder.getView(R.id.bt_to_identify).setOnClickListener(this);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_to_identify:
                startActivity(new Intent(this, MyIdentifyActivity.class));
                finish();
                break;
            case R.id.bt_go_main:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

}
