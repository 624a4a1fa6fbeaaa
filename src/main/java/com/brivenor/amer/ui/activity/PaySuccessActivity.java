/*
 * Confirmation screen whose two buttons and the back key all start NowMonthPayActivity with
 * refresh set to true and then close this screen.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_pay_success);
        
        // iv_back and bt_now share one case in onClick and behave identically.
        mHolder.getView(R.id.bt_now).setOnClickListener(this);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.bt_now:
                Intent i = new Intent(this,NowMonthPayActivity.class);
                i.putExtra("refresh",true);
                startActivity(i);
                CommonUtils.log("backRefresh.......");
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; this screen starts the bill screen and then
        // finishes itself.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Repeats the button path exactly, so the refresh extra reaches NowMonthPayActivity
            // however the user leaves.
            Intent i = new Intent(this,NowMonthPayActivity.class);
            i.putExtra("refresh",true);
            startActivity(i);
            CommonUtils.log("refresh.........");
            finish();
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
