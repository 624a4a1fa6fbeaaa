/*
 * Sets a six-digit payment password. The two fields are checked, then the value is sent as
 * transactionPassword with SET_TRANSACTION_PASSWORD. On success the password goes back to the
 * caller in the psw extra with RESULT_OK. A loading dialog spans the request, and an error hides
 * it and finishes without setting a result.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.LoadingDialog;

import java.util.TreeMap;

/**
 * 支付密码
 */

public class SettingZhiFuPswActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {


    private LoadingDialog loadingDialog = null;
    /**
     * Kept from the click so onSuccess can return the value that was sent.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_setting_zhi_fu_psw);
        initViews();
    }


    private void initViews() {
        mHolder.getView(R.id.bt_complete).setOnClickListener(this);
        mHolder.getView(R.id.view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Calls hindInput, then closes without setting a result.
            case R.id.view:
                hindInput();
                finish();
                break;

            case R.id.bt_complete:
                password = ((EditText) mHolder.getView(R.id.et_psw)).getText().toString();
                String confirmPassword = ((EditText) mHolder.getView(R.id.et_confirm_psw)).getText().toString();
                // Checks run in order and stop at the first failure. The confirmation's length is
                // not checked on its own, but the equality check then forces it to six digits too.
                // Example: 12345a passes the length check and fails the digit pattern.
                if (password.length() != 6) {
                    CommonUtils.showToast(appContext, "请输入6位密码！");
                } else if (!CommonUtils.matchesPattern(password, "[0-9]+")) {
                    CommonUtils.showToast(appContext, "请输入6纯数字！");
                } else if (!CommonUtils.matchesPattern(confirmPassword, "[0-9]+")) {
                    CommonUtils.showToast(appContext, "请输入6纯数字！");
                } else if (!password.equals(confirmPassword)) {
                    CommonUtils.showToast(appContext, "两次密码不一致！");
                } else {
                    showLoading();

                    TreeMap<String, Object> params = new TreeMap<>();
                    params.put("transactionPassword", password); //支付密码
                    ApiClient apiClient = new ApiClient(appContext);
                    apiClient.requestWithParams(this, ApiAction.SET_TRANSACTION_PASSWORD, params);

                }
                break;
        }
    }


    /**
     * Each call creates a new dialog and overwrites the field, so hideLoading dismisses only the
     * latest one.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        // Only this request's code is handled; any other code leaves the dialog showing.
        if (requestCode == ApiAction.SET_TRANSACTION_PASSWORD.code) {
            hideLoading();
            hindInput();
            Intent intent = new Intent();
            intent.putExtra("psw", password);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, String errorMsg) {
        // No setResult here, so the caller gets RESULT_CANCELED and the entered password is
        // discarded.
        hideLoading();
        hindInput();
        finish();
    }
}
