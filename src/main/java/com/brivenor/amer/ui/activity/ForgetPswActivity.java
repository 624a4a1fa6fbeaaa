/*
 * Runs the first step of password recovery: it checks the phone and SMS code the user typed and,
 * when the server accepts them, opens ForgetPswSureActivity with that phone. Sending a code takes
 * two calls in order. RANDOM_NUM fetches a random number, then onSuccess signs a fixed prefix plus
 * the phone plus that number and sends CELL_PHONE_CODE. A successful send starts a countdown
 * driven by timerHandler, which reposts itself once a second and keeps the code button unclickable
 * until it reaches zero.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.SignUtils;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:忘记密码
 */

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback{
    private EditText phoneEdit,codeEdit;
    private Button sendCodeButton;
    /** Phones sent with the last CHECK_CELL_PHONE_CHECK_CODE and RANDOM_NUM requests. */
    private String checkPhone,smsPhone;
    /**
     * Starting value for every countdown; the button reads 59秒后获取 first and becomes clickable
     * again about 60 seconds later.
     */
    private int countdown = 59;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_forget_psw);
        initTitle();
        initViews();
    }

    private void initTitle() {
        mHolder.setText(R.id.topbar_name, "忘记密码");
    }

    private void initViews() {
        phoneEdit= (EditText) mHolder.getView(R.id.et_phone);
        codeEdit= (EditText) mHolder.getView(R.id.et_code);
        sendCodeButton= (Button) mHolder.getView(R.id.bt_get_code);
        mHolder.getView(R.id.bt_next).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone;
        switch (v.getId()) {
            case R.id.bt_next:
                phone=phoneEdit.getText().toString().trim();
                String code=codeEdit.getText().toString().trim();
                // Only the length is checked, so any input of 11 or more characters after trimming
                // passes.
                if (phone.length()<11) {
                    CommonUtils.showToast(this, "手机格式不正确");
                }else if (TextUtils.isEmpty(code)) {
                    CommonUtils.showToast(this, "请输入验证码");
                }else {
                    verifyCode(phone, code);
                }
                break;
            case R.id.bt_get_code:
                phone=phoneEdit.getText().toString().trim();
                if (phone.length()<11) {
                    CommonUtils.showToast(this, "手机格式不正确");
                }else {
                    requestCode(phone);
                }
                break;
            default:
                break;
        }
    }

    private void requestCode(String phone) {
        // Stored so that the RANDOM_NUM reply signs and sends for this phone, even if the field
        // has changed since.
        smsPhone = phone;
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("cellphone", phone);
        params.put("type", 1);
        new ApiClient(this).requestWithParams(this, ApiAction.RANDOM_NUM, params);
    }

    private void verifyCode(String phone,String code) {
        // Kept so that the reply opens the next screen with the phone that was actually verified.
        checkPhone = phone;
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("cellphone", phone);
        params.put("checkCode", code);
        new ApiClient(this).requestWithParams(this, ApiAction.CHECK_CELL_PHONE_CHECK_CODE, params);
    }

    /**
     * Shows the remaining seconds and posts a message whose what field holds them, one second
     * later; the handler carries on from there.
     */
    private void startCountdown(int countdown) {
        sendCodeButton.setClickable(false);
        sendCodeButton.setBackgroundResource(R.drawable.bg_register_bt);
        sendCodeButton.setText(countdown + "秒后获取");
        // Clears any pending tick first, so a second start cannot run two countdowns at once.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessageDelayed(countdown, 1000);
    }

    @Override
    public void onSuccess(int action, String result) {
        String phone;
        if (action == ApiAction.CELL_PHONE_CHECK_CODE.code) {
            startCountdown(countdown);
        }else if (action == ApiAction.CHECK_CELL_PHONE_CHECK_CODE.code) {
            // Uses the phone sent with the check, not the current text in the field.
            phone = checkPhone;
            Intent intent=new Intent(this,ForgetPswSureActivity.class);
            intent.putExtra("phone",phone);
            startActivity(intent);
        }else if (action == ApiAction.RANDOM_NUM.code) {
            CommonUtils.log("result:"+result);
            try {
                JSONObject object = new JSONObject(result);
                String random = object.getString("randomNum");
                // An empty random number sends no code and starts no countdown.
                if (!TextUtils.isEmpty(random)) {
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    params.put("type", 1);
                    // The phone the random number was fetched for goes into both the cellphone
                    // parameter and the sign input, so the two always match.
                    phone = smsPhone;
                    params.put("cellphone", phone);
                    // The signature input is the fixed prefix, the phone and the random number,
                    // joined in that order.
                    String signKey = "YOUR_SIGN_SALT" + phone + random;
                    params.put("signKey", SignUtils.sign(signKey));
                    new ApiClient(this).requestWithParams(this, ApiAction.CELL_PHONE_CODE, params);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if (action == ApiAction.CELL_PHONE_CODE.code) {
            // The countdown starts only after the server has accepted the send.
            startCountdown(countdown);

        }

    }

    /**
     * Failures are ignored, so a failed request leaves the button as it was.
     */
    @Override
    public void onError(int action, int type, String message) {

    }
    /**
     * The what field carries the seconds left: 0 makes the button clickable again, and any other
     * value restarts the countdown one lower. For example, 2 calls startCountdown(1); a second
     * later 1 calls startCountdown(0); a second after that 0 shows 重新获取.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("重新获取");
                sendCodeButton.setBackgroundResource(R.drawable.bg_next_oringe);
            } else {
                startCountdown(msg.what - 1);
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Removing pending messages stops further ticks from touching the button after the screen
        // closes.
        timerHandler.removeCallbacksAndMessages(null);

    }
}
