/*
 * Shows the outcome of a repayment chosen by the state extra: 0 (also the default) for submitted,
 * 1 for success, 2 for failure. Only success starts a six-second countdown that shows the seconds
 * left and then closes the screen. The back key, the top bar back and the bt_now button all just
 * finish, and onDestroy cancels the timer.
 */
package com.brivenor.amer.ui.activity.repayment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

/**
 * 还款结果界面
 */
public class PaymentResultActivity extends BaseActivity implements View.OnClickListener {
    private int resultState;
    /**
     * Created only in the success case, so it may be null in onDestroy.
     */
    private CountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_payment_result);
        showResult();
    }

    private void showResult() {
        resultState = getIntent().getIntExtra("state", 0);
        mHolder.setText(R.id.topbar_name, "还款结果");
        mHolder.getView(R.id.topbar_back).setOnClickListener(this);
        mHolder.getView(R.id.bt_now).setOnClickListener(this);
        switch (resultState) {
            case 0:
                mHolder.setText(R.id.tv_state, "还款申请提交成功！");
                mHolder.setText(R.id.tv_reason, "请留意您的账单还款结果提示");
                mHolder.getView(R.id.iv_photo).setBackgroundResource(R.mipmap.icon_bill_pay_doing);
                break;
            case 1:
                mHolder.setText(R.id.tv_state, "还款成功！");
                mHolder.getView(R.id.iv_photo).setBackgroundResource(R.mipmap.icon_bill_pay_success);
                startCountdown(6);
                break;
            case 2:
                mHolder.setText(R.id.tv_state, "还款失败！");
                mHolder.setText(R.id.tv_reason, "原因：网络异常，请稍后再试");
                mHolder.getView(R.id.iv_photo).setBackgroundResource(R.mipmap.icon_bill_pay_fail);
                break;
        }
    }

    private void startCountdown(int timeSend) {
        // Ticks every 1000 ms over timeSend seconds; for 6 it runs for 6000 ms.
        downTimer = new CountDownTimer(timeSend * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ((TextView) mHolder.getView(R.id.tv_reason)).setTextColor(ContextCompat.getColor(PaymentResultActivity.this, R.color.color_blue));
                // Integer division drops the fraction, so 4999 ms left shows 4.
                mHolder.setText(R.id.tv_reason, millisUntilFinished / 1000 + "秒后为您跳转至账单详情页面");
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        downTimer.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and finishes the screen, the same as the buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_now:
            case R.id.topbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and onFinish once the screen is gone.
        if (downTimer != null)
            downTimer.cancel();
    }
}
