/*
 * Shows one withdrawal's details from intent extras: the card, the amount and a status that
 * depends on state. onCreate binds the views, reads the extras and then calls updateViews, in that
 * order, so the fields are set before they are displayed. State 0 shows the applied icon with an
 * expected arrival time, state 1 shows the success icon and text, and state 2 swaps the status
 * layout for the failure layout.
 */
package com.brivenor.amer.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ExtractCashDetailsActivity extends BaseActivity {

    private ImageView statusIcon;
    private TextView bankCardText, bankNameText, disposeText, toAccountTimeText;
    private RelativeLayout failureLayout, stateLayout;
    private int money, state;
    private String bankCardId, bankCardBank;
    private long resultTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_cash_details);
        initViews();
        initData();
        updateViews();
    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "提现详情");
        statusIcon = (ImageView) findViewById(R.id.iv_extract_cash_status);
        toAccountTimeText = (TextView) findViewById(R.id.tv_to_account_time);
        disposeText = (TextView) findViewById(R.id.tv_dispose);
        failureLayout = (RelativeLayout) findViewById(R.id.rl_failure);
        stateLayout = (RelativeLayout) findViewById(R.id.rl_state);
        bankCardText = (TextView) findViewById(R.id.tv_extract_bank_card);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
    }

    private void initData() {
        // The keys are "bankCardID" and "bankCardBank"; missing int and long extras default to 0.
        bankCardId = getIntent().getStringExtra("bankCardID");
        money = getIntent().getIntExtra("money", 0);
        state = getIntent().getIntExtra("state", 0);
        resultTime = getIntent().getLongExtra("resultTime", 0);
        bankCardBank = getIntent().getStringExtra("bankCardBank");
    }

    private void updateViews() {
        if (TextUtils.isEmpty(bankCardId)) {
            bankNameText.setText("");
        } else {
            // Shows the bank name and the last four characters of the id; for example,
            // "6222020200112233" gives "2233".
            String id = bankCardId.substring(bankCardId.length() - 4, bankCardId.length());
            bankNameText.setText(bankCardBank + " " + id);
        }
        bankCardText.setText("¥ " + money);

        // Any other state leaves the layout as inflated.
        switch (state) {
            case 0:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                statusIcon.setBackgroundResource(R.mipmap.ic_extract_cash_apply);
                // 申请后 48 小时到账
                toAccountTimeText.setText("预计到账时间 " + dateFormat.format(resultTime+48*60*60*1000));
                break;
            case 1:
                statusIcon.setBackgroundResource(R.mipmap.ic_extract_cash_success);
                toAccountTimeText.setTextColor(Color.BLACK);
                toAccountTimeText.setText("提现成功");
                break;
            case 2:
                stateLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
