/*
 * Second step of password recovery. It takes the phone passed on by ForgetPswActivity, checks the
 * new password and its confirmation, and sends CHANGE_PASSWORD with a secretKey signed from the
 * phone and the password; any success opens ChangePswSuccessActivity.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.SignUtils;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.TreeMap;

/**
 * Description:忘记密码 输入新密码
 */

public class ForgetPswSureActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback{
    private String phone;
    private EditText passwordEdit,confirmPasswordEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_forget_psw_sure);
        initTitle();
        initViews();
    }
    private void initTitle() {
        mHolder.setText(R.id.topbar_name, "验证成功");
    }

    private void initViews() {
        // The phone verified on the previous screen, sent unchanged as cellphone.
        phone=getIntent().getStringExtra("phone");
        mHolder.getView(R.id.bt_next).setOnClickListener(this);
        passwordEdit= (EditText) mHolder.getView(R.id.et_psw);
        confirmPasswordEdit= (EditText) mHolder.getView(R.id.et_confirm_psw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Both fields are trimmed, so surrounding spaces are dropped before checking and sending.
        String password=passwordEdit.getText().toString().trim();
        String confirm=confirmPasswordEdit.getText().toString().trim();
        // The checks run in order, first a length of at least 6 characters and then an exact
        // match, and only the first failing check is shown.
        if (password.length()<6) {
            CommonUtils.showToast(this, "密码格式不正确");
        }else if (!password.equals(confirm)) {
            CommonUtils.showToast(this, "两次密码不一致");
        }else {
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("cellphone", phone);
            // Here confirm equals password, so the same text is sent and signed.
            params.put("password", confirm);
            // The same phone and password that go into the request are the input to the signature.
            params.put("secretKey", SignUtils.sign(phone,confirm));
            new ApiClient(this).requestWithParams(this, ApiAction.CHANGE_PASSWORD, params);

        }

    }

    @Override
    public void onSuccess(int action, String result) {
        CommonUtils.log("result:"+result);
        // Any success opens the success screen. Only CHANGE_PASSWORD is requested here, so action is
        // not checked.
        startActivity(new Intent(ForgetPswSureActivity.this, ChangePswSuccessActivity.class));

    }

    /**
     * Errors show nothing and leave the fields as typed.
     */
    @Override
    public void onError(int action, int type, String message) {

    }
}
