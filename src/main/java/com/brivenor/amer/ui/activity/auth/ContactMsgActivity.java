/*
 * Collects an emergency contact's name and mobile number, prefilled from identiinfoNew when given,
 * and sends them with RISK_SUBMIT_CONTACT_INFO. The ApiClient callback picks the next screen. With
 * isRefuse, success goes back to MyIdentifyActivity with CLEAR_TOP and closes this screen.
 * Otherwise success opens WorkMsgActivity on top of this screen. On error the form stays as it is.
 */
package com.brivenor.amer.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.IdentiInfoNew;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;

import java.util.TreeMap;

/**
 * 联系人信息: an emergency contact's name and phone, sent with RISK_SUBMIT_CONTACT_INFO, then the
 * work step. Opened with isRefuse after a rejection, it shows the contact on record and, once
 * resubmitted, returns to the hub, where the record is under review again.
 */
public class ContactMsgActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    /**
     * Read once in onCreate. It only decides where onSuccess goes.
     */
    private boolean isRefuse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_contact_msg);
        mHolder.setText(R.id.topbar_name, "联系人信息");
        mHolder.getView(R.id.bt_next).setOnClickListener(this);
        isRefuse = getIntent().getBooleanExtra("isRefuse", false);
        IdentiInfoNew identiInfoNew = (IdentiInfoNew) getIntent().getSerializableExtra("identiinfoNew");
        // Without identiinfoNew, both fields start empty.
        if (identiInfoNew != null) {
            mHolder.setText(R.id.et_contact_name, identiInfoNew.getContactName());
            mHolder.setText(R.id.et_contact_phone, identiInfoNew.getContactPhone());
        }
    }

    @Override
    public void onClick(View v) {
        String name = ((EditText) mHolder.getView(R.id.et_contact_name)).getText().toString().trim();
        String phone = ((EditText) mHolder.getView(R.id.et_contact_phone)).getText().toString().trim();
        // Requires a non-empty trimmed name and a phone that passes CommonUtils.isMobile. One
        // toast covers both failures.
        if (name.length() == 0 || !CommonUtils.isMobile(phone)) {
            CommonUtils.showToast(this, "请填写联系人姓名和手机号");
            return;
        }
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("contactName", name);
        params.put("contactPhone", phone);
        new ApiClient(this).requestWithParams(this, ApiAction.RISK_SUBMIT_CONTACT_INFO, params);
    }

    @Override
    public void onSuccess(int action, String body) {
        if (isRefuse) {
            Intent intent = new Intent(this, MyIdentifyActivity.class);
            // CLEAR_TOP removes the activities above an existing MyIdentifyActivity in the task,
            // bringing the hub back to the top. finish() also closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // This screen stays underneath, so going back from the work step returns to the
            // contact form.
            startActivity(new Intent(this, WorkMsgActivity.class));
        }
    }

    @Override
    public void onError(int action, int errType, String msg) {
        // ApiClient has shown the message; the form stays for another try.
    }
}
