/*
 * Offers three after-sale service options. A tap on an option opens AfterSaleServiceActivity with
 * an int type extra naming that option, while this screen stays open underneath it.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

/**
 * 退款与售后--服务选择
 */

public class ServiceChoiceActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_service_choice);
        initViews();
    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "服务选择");

        mHolder.getView(R.id.rl_reback_goods_and_money).setOnClickListener(this);
        mHolder.getView(R.id.rl_reback_money).setOnClickListener(this);
        mHolder.getView(R.id.rl_exchange_goods).setOnClickListener(this);
        mHolder.getView(R.id.ll_service).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // No branch calls finish, so pressing back in AfterSaleServiceActivity returns here to
        // choose again.
        switch (v.getId()) {
            case R.id.rl_reback_goods_and_money:
                // The type values are AfterSaleServiceActivity's: 1 for rl_reback_goods_and_money, 0
                // for rl_reback_money and 2 for rl_exchange_goods.
                Intent intent = new Intent(ServiceChoiceActivity.this, AfterSaleServiceActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rl_reback_money:
                Intent intent1 = new Intent(ServiceChoiceActivity.this, AfterSaleServiceActivity.class);
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.rl_exchange_goods:
                Intent intent2 = new Intent(ServiceChoiceActivity.this, AfterSaleServiceActivity.class);
                intent2.putExtra("type", 2);
                startActivity(intent2);
                break;
        }
    }
}
