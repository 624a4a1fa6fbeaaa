/*
 * Post-registration screen with an offer checkbox and an underlined message that opens a
 * TipDialog. Toggling the checkbox updates agreeChecked. The identify button saves that choice to
 * the session, and the next screen opens only when isNew is 1. The main button always opens
 * MainActivity and closes this screen.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.auth.BasicMsgActivity;
import com.brivenor.amer.ui.dialog.TipDialog;

/*
 * 注册成功
 */
public class RegisterSuccessTwoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox checkBox;
    private TextView tvMsg;
    /**
     * Starts true, so if the box is never toggled, true is stored; only onCheckedChanged changes
     * it.
     */
    private boolean agreeChecked = true;
    private int isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_register_success_two);

        initViews();
    }

    private void initViews() {

        // Defaults to 0 when the extra is absent.
        isNew = getIntent().getIntExtra("isNew", 0);

        checkBox = (CheckBox) mHolder.getView(R.id.checkbox);
        tvMsg = (TextView) mHolder.getView(R.id.tv_msg);

        tvMsg.setText(Html.fromHtml("<u>" + "《1-100万交通意外险》" + "</u>" + "免费送"));

        mHolder.getView(R.id.bt_go_main).setOnClickListener(this);
        mHolder.getView(R.id.bt_to_identify).setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg:
                showAgreementDialog();
                break;
            case R.id.bt_to_identify:
                if (agreeChecked) {
                    mSession.setCheckPingan(true);
                } else {
                    mSession.setCheckPingan(false);
                }
                // For any isNew other than 1, the choice is still saved but the screen stays open.
                if (isNew == 1) {
                    startActivity(new Intent(this, BasicMsgActivity.class));
                    finish();
                }
                break;
            case R.id.bt_go_main:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    private void showAgreementDialog() {
        TipDialog agreeDialog = new TipDialog(RegisterSuccessTwoActivity.this);
        agreeDialog.show();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreeChecked = isChecked;
        CommonUtils.log("ischeck:" + isChecked);
    }
}
