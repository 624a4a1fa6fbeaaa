/*
 * Payment-success screen with two exits: home opens MainActivity, while the order button, the
 * top-bar back button and the hardware back key all open MyOrdersActivity. Each path starts the
 * next screen and then finishes this one.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

/**
 * 支付结果
 */
public class PaySuccessActivity2 extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_pay_success2);
        mHolder.setText(R.id.topbar_name, "支付成功");
        mHolder.getView(R.id.topbar_back).setOnClickListener(this);
        mHolder.getView(R.id.bt_index).setOnClickListener(this);
        mHolder.getView(R.id.bt_order).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The home button also calls mSession.postGoToMall() before finishing.
            case R.id.bt_index:
                startActivity(new Intent(PaySuccessActivity2.this, MainActivity.class));
                mSession.postGoToMall();
                finish();
                break;

            case R.id.bt_order:
            case R.id.topbar_back:
                // The order button, the top-bar back button and the back key all pass the same
                // current value of 0.
                Intent intent2 = new Intent(PaySuccessActivity2.this, MyOrdersActivity.class);
                intent2.putExtra("current", 0);
                startActivity(intent2);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(PaySuccessActivity2.this, MyOrdersActivity.class);
            intent.putExtra("current",0);
            startActivity(intent);
            finish();
            // Returning true consumes the key, so the default back handling, which would only
            // close the screen, does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
