/*
 * Second step of registration: sets the password, registers, then logs in at once. The phone and
 * inviteCode come from the intent; isStudent defaults to 1 because RegisterActivity does not pass
 * it. The REGISTER response may carry startPingang and isNew, which are kept for the LOGIN
 * response. A login response with a cookie resets the session, stores the new login and opens one
 * of two success screens.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.SignUtils;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private String phone, inviteCode, password;
    private EditText etPassword;
    private TextView tvUserProtocol, tvGoLogin;
    /**
     * Both stay 0 unless the REGISTER response contains them; the LOGIN callback reads them to
     * choose the next screen.
     */
    private int isStudent, startPingang, isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_register_confirm);

        initViews();
    }

    private void initViews() {
        phone = getIntent().getStringExtra("phone");
        inviteCode = getIntent().getStringExtra("inviteCode");
        isStudent = getIntent().getIntExtra("isStudent", 1);

        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);

        etPassword = (EditText) mHolder.getView(R.id.et_psw);
        tvGoLogin = (TextView) mHolder.getView(R.id.tv_go_login);
        tvUserProtocol = (TextView) mHolder.getView(R.id.tv_user_protocol);
        tvGoLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvGoLogin.getPaint().setAntiAlias(true);
        tvUserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUserProtocol.getPaint().setAntiAlias(true);

        tvUserProtocol.setOnClickListener(this);
        tvGoLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_protocol:
                app.openWebPage(RegisterConfirmActivity.this, "registerAgreementFTL", "");
                break;
            case R.id.bt_sure:
                submitRegister();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_go_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;

        }
    }

    private void submitRegister() {
        password = etPassword.getText().toString().trim();
        // The trimmed password must have at least six characters.
        if (password.length() < 6) {
            CommonUtils.showToast(this, "密码格式不正确");
        } else {
            Map<String, Object> params = new TreeMap<String, Object>();
            params.put("cellphone", phone);
            // An empty invite code is sent as 0; otherwise the text is sent as an Integer, e.g.
            // "123" becomes 123.
            if (TextUtils.isEmpty(inviteCode)) {
                params.put("inviteCode", 0);
            } else {
                params.put("inviteCode", Integer.valueOf(inviteCode));
            }
            params.put("password", password);
            // The same phone and password signature is sent again with the login request.
            params.put("secretKey", SignUtils.sign(phone, password));
            // The device id is sent as the token.
            params.put("token", CommonUtils.getDeviceId(appContext));
            params.put("isStudent", isStudent);
            new ApiClient(this).requestWithParams(this, ApiAction.REGISTER, params);

        }
    }

    @Override
    public void onSuccess(int action, String result) {
        // The soft keyboard is hidden on every successful response, whatever the action.
        hindInput();
        if (action == ApiAction.REGISTER.code) {
            CommonUtils.log("result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("startPingang")) {
                    startPingang = jsonObject.getInt("startPingang");
                }
                if (jsonObject.has("isNew")){
                    isNew = jsonObject.getInt("isNew");
                }
                // log in right after registering
                Map<String, Object> params = new TreeMap<String, Object>();
                params.put("cellphone", phone);
                params.put("password", password);
                params.put("secretKey", SignUtils.sign(phone, password));
                new ApiClient(this).requestWithParams(this, ApiAction.LOGIN, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action == ApiAction.LOGIN.code) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Without a cookie in the response nothing changes and the screen stays open.
                if (jsonObject.has("cookie")) {
                    // The old session is logged out before the new phone and cookie are stored.
                    mSession.logout();
                    String cookie = jsonObject.getString("cookie");
                    mSession.setCellPhone(phone);
                    mSession.setCookie(cookie);
                    app.setCellPhone(phone);
                    // startPingang 1 opens RegisterSuccessTwoActivity and passes isNew; any other
                    // value opens RegisterSuccessActivity.
                    if (startPingang == 1) {
                        Intent intent = new Intent(this, RegisterSuccessTwoActivity.class);
                        intent.putExtra("isNew",isNew);
                        startActivity(intent);
                    }else {
                        startActivity(new Intent(this, RegisterSuccessActivity.class));
                    }
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int action, int errorType, String errorDesc) {

    }

}
