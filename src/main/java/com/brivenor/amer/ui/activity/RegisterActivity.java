/*
 * First step of registration: collects a phone number, an SMS code and an optional invite code.
 * Asking for a code takes two requests: SMS_RANDOM_NUM returns randomNum, which is signed with the
 * phone into signKey for SEND_SMS_CODE. Success of SEND_SMS_CODE starts a countdown that disables
 * the get-code button. Next sends CHECK_SMS_CODE, and success opens RegisterConfirmActivity with
 * the phone and invite code, then closes this screen. smsPhone, checkPhone and inviteCode carry
 * values from each request to its callback.
 */
package com.brivenor.amer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    private TextView tvUserProtocol, tvGoLogin;
    private EditText etPhone, etCode, etInviteCode;
    private Button btGetCode;
    /**
     * Read when Next is pressed and forwarded on success; it may be an empty string.
     */
    private String inviteCode;
    /** Phone sent with the last CHECK_SMS_CODE request. */
    private String checkPhone;
    /** Phone sent with the last SMS_RANDOM_NUM request. */
    private String smsPhone;
    /**
     * The starting value for each countdown; it is never decremented itself. The remaining seconds
     * travel in the message's what, e.g. 59, 58 … 0, so the button stays disabled for about 60
     * seconds.
     */
    private int countdown = 59;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();
    }

    private void initViews() {
        tvUserProtocol = (TextView) mHolder.getView(R.id.tv_user_protocol);
        tvGoLogin = (TextView) mHolder.getView(R.id.tv_go_login);
        etPhone = (EditText) mHolder.getView(R.id.et_phone);
        etCode = (EditText) mHolder.getView(R.id.et_code);
        etInviteCode = (EditText) mHolder.getView(R.id.et_invite_code);
        btGetCode = (Button) mHolder.getView(R.id.bt_get_code);

        // setFlags replaces all paint flags, anti-aliasing included, so anti-aliasing is switched
        // back on right after.
        tvUserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUserProtocol.getPaint().setAntiAlias(true);
        tvGoLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvGoLogin.getPaint().setAntiAlias(true);

        tvUserProtocol.setOnClickListener(this);
        tvGoLogin.setOnClickListener(this);
        mHolder.getView(R.id.bt_next).setOnClickListener(this);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
        btGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_protocol:
                app.openWebPage(this, "registerAgreementFTL", "");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_next:
                String phone = etPhone.getText().toString().trim();
                String checkCode = etCode.getText().toString().trim();
                inviteCode = etInviteCode.getText().toString().trim();
                // Only the trimmed length is checked, so any 11 or more characters pass.
                if (phone.length() < 11) {
                    CommonUtils.showToast(this, "手机格式不正确");
                } else if (TextUtils.isEmpty(checkCode)) {
                    CommonUtils.showToast(this, "请输入验证码");
                } else if (inviteCode.length() > 6) {
                    CommonUtils.showToast(this, "请输入正确的推荐码");
                } else {
                    submitRegister(phone, checkCode);
                }
                break;
            case R.id.bt_get_code:
                String inputPhone = etPhone.getText().toString().trim();
                if (inputPhone.length() < 11) {
                    CommonUtils.showToast(this, "手机格式不正确");
                } else {
                    requestSmsCode(inputPhone);
                }
                break;
            case R.id.tv_go_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    private void requestSmsCode(String phone) {
        // Stored so the follow-up SEND_SMS_CODE uses the number that got the random number, even
        // if the field is edited in between.
        smsPhone = phone;
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("cellphone", phone);
        params.put("type", 0);
        new ApiClient(this).requestWithParams(this, ApiAction.SMS_RANDOM_NUM, params);
    }

    private void submitRegister(String phone, String checkCode) {
        checkPhone = phone;
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("cellphone", phone);
        params.put("checkCode", checkCode);
        new ApiClient(this).requestWithParams(this, ApiAction.CHECK_SMS_CODE, params);
    }

    @Override
    public void onSuccess(int action, String result) {
        // The response body is not inspected; any success callback for the code check moves on to
        // the next step.
        if (action == ApiAction.CHECK_SMS_CODE.code) {
            CommonUtils.log("result:" + result);
            // The phone passed on is the one that was sent with the code check.
            String phone = checkPhone;
            Intent intent = new Intent(this, RegisterConfirmActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("inviteCode", inviteCode);
            startActivity(intent);
            finish();

        } else if (action == ApiAction.SMS_RANDOM_NUM.code) {
            CommonUtils.log("result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String randomNum = jsonObject.getString("randomNum");
                // An empty randomNum sends no code and starts no countdown.
                if (!TextUtils.isEmpty(randomNum)) {
                    Map<String, Object> params = new TreeMap<String, Object>();
                    params.put("type", 0);
                    params.put("cellphone", smsPhone);
                    // The signed text joins a fixed prefix, the phone and randomNum in that order.
                    params.put("signKey", SignUtils.sign("cxx" + "YH" + smsPhone + randomNum));
                    new ApiClient(this).requestWithParams(this, ApiAction.SEND_SMS_CODE, params);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.SEND_SMS_CODE.code) {
            // The countdown starts only once the code has actually been sent.
            startCountdown(countdown);
        }
    }

    @Override
    public void onError(int action, int errorType, String errorDesc) {

    }


    private void startCountdown(int seconds) {
        btGetCode.setText(seconds + "秒后获取");
        btGetCode.setClickable(false);
        // Pending messages are dropped first so that a restart does not run two countdown chains
        // at once; then the current value is posted one second later.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(seconds, 1000);
    }

    // each message carries the remaining seconds in what
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 ends the countdown and re-enables the button; any other value
            // shows one second less and posts again.
            if (msg.what == 0) {
                btGetCode.setText("重新获取");
                btGetCode.setClickable(true);
            } else {
                startCountdown(msg.what - 1);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The countdown also starts when request 1000 returns RESULT_OK with isSuccess set to
        // true.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (data != null && data.getBooleanExtra("isSuccess", false)) {
                        startCountdown(countdown);
                    }
                    break;
            }
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Pending countdown messages are removed so none updates the button after the screen
        // closes.
        handler.removeCallbacksAndMessages(null);
    }
}
