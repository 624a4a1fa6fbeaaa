/*
 * Shows a password-changed confirmation and sends the user to the login screen when the next
 * button is tapped.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

public class ChangePswSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app.addActivity(this);
        setContentView(R.layout.activity_change_psw_success);
        initTopBar();
        initNextButton();
    }

    private void initTopBar() {
        this.mHolder.setText(R.id.topbar_name, "修改成功");
    }

    private void initNextButton() {
        this.mHolder.getView(R.id.bt_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the next button is registered here; this screen is left open underneath the login
        // screen.
        startActivity(new Intent(this, LoginActivity.class));
    }

}
