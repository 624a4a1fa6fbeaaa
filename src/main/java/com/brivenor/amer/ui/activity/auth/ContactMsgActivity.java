package com.brivenor.amer.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;

/**
 * 联系人信息: an emergency contact's name and phone, then the work step.
 */
public class ContactMsgActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_contact_msg);
        mHolder.setText(R.id.topbar_name, "联系人信息");
        mHolder.getView(R.id.bt_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = ((EditText) mHolder.getView(R.id.et_contact_name)).getText().toString().trim();
        String phone = ((EditText) mHolder.getView(R.id.et_contact_phone)).getText().toString().trim();
        if (name.length() == 0 || !CommonUtils.isMobile(phone)) {
            CommonUtils.showToast(this, "请填写联系人姓名和手机号");
            return;
        }
        startActivity(new Intent(this, WorkMsgActivity.class));
    }
}
