/*
 * Logs the user in with a phone number and password. On success it saves the returned cookie and
 * the phone number to the session and closes. It observes the session, so a "go_close_login"
 * notification can close it from elsewhere, and it removes itself as an observer in onDestroy. A
 * global-layout listener scrolls the whole layout up when the soft keyboard covers the login
 * button, and back down when the keyboard hides.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.SignUtils;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.Notify;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback, Observer {


    private EditText phoneEdit;
    private EditText pswEdit;
    private Button loginButton;
    private TextView forgetPswView;
    private String phone;
    private String psw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_login);
        // Paired with deleteObserver in onDestroy. Without that call, the session's observer list
        // would keep a reference to the destroyed activity.
        mSession.addObserver(this);
        initViews();
        adjustForKeyboard((RelativeLayout) findViewById(R.id.main), loginButton);
    }

    private void initViews() {
        mHolder.getView(R.id.bt_register).setOnClickListener(this);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
        forgetPswView = (TextView) mHolder.getView(R.id.tv_forget_psw);
        forgetPswView.setOnClickListener(this);
        forgetPswView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPswView.getPaint().setAntiAlias(true);
        phoneEdit = (EditText) mHolder.getView(R.id.et_phone);
        pswEdit = (EditText) mHolder.getView(R.id.et_psw);
        loginButton = (Button) mHolder.getView(R.id.bt_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prefills the phone number stored in the session on every resume and puts the cursor at
        // its end.
        if (!TextUtils.isEmpty(mSession.getCellPhone())) {
            phoneEdit.setText(mSession.getCellPhone());
            phoneEdit.setSelection(mSession.getCellPhone().length());
        }
    }

    @Override
    protected void onDestroy() {
        mSession.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.bt_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_forget_psw:
                startActivity(new Intent(this, ForgetPswActivity.class));
                break;
        }
    }

    private void login() {
        phone = phoneEdit.getText().toString();
        psw = pswEdit.getText().toString();
        // Both fields need at least 6 characters. For example, a 5-digit phone shows the
        // account-format toast and sends no request.
        if (!TextUtils.isEmpty(phone) && phoneEdit.length() >= 6) {
            if (psw.length() >= 6 && !TextUtils.isEmpty(psw)) {
                // The TreeMap keeps parameters sorted by key, and secretKey is derived by
                // SignUtils from the phone and password.
                TreeMap<String, Object> params = new TreeMap<>();
                params.put("cellphone", phone);
                params.put("password", psw);
                params.put("secretKey",SignUtils.sign(phone,psw));
                ApiClient client = new ApiClient(LoginActivity.this);
                client.requestWithParams(this, ApiAction.LOGIN, params);
            } else {
                CommonUtils.showToast(appContext, "密码格式不对");
            }
        } else {
            CommonUtils.showToast(appContext, "账号格式不对");
        }
    }

    @Override
    public void onSuccess(int callbackId, String result) {
        try {
            JSONObject jb = new JSONObject(result);
            // Only a response that carries a cookie counts as logged in; any other response leaves
            // the screen open. The phone saved here is the value captured in login(), so edits
            // made after the tap are not saved.
            if (jb.has("cookie")) {
                String cookie = jb.getString("cookie");
                mSession.setCellPhone(phone);
                mSession.setCookie(cookie);
                app.setCellPhone(phone);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int callbackId, int errorType, String error) {

    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a Notify, and the isFinishing check skips a second finish when the screen is
        // already closing.
        if (((Notify) arg).equalsKey("go_close_login")) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    //自定义activity获取两个布局之间的高度差
    private void adjustForKeyboard(final View mainView, final View scrollTarget) {
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass and takes the part of the root view below the visible
                // frame as the keyboard height. For example, a root height of 1920 and a visible
                // bottom of 1100 give 820, which is above the 100-pixel threshold.
                Rect r = new Rect();
                mainView.getWindowVisibleDisplayFrame(r);
                int screenHeight = mainView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > 100) {
                    // keyboard probably just became visible
                    int[] location = new int[2];
                    scrollTarget.getLocationInWindow(location);
                    // Scrolls so that the target's bottom sits 20 pixels above the visible frame.
                    // For example, a button ending at y 1300 with a visible bottom of 1100 gives
                    // scrollBy 200 and a scroll to 220.
                    int scrollBy = (location[1] + scrollTarget.getHeight()) - r.bottom;
                    mainView.scrollTo(0, scrollBy + 20);
                } else {
                    // keyboard probably just became hidden
                    mainView.scrollTo(0, 0);
                }
            }
        };
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
