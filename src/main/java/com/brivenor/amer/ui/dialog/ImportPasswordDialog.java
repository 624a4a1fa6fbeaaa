/*
 * Activity that collects the transaction password for a withdrawal. onCreate reads the amount,
 * bank and card id passed by the caller. The confirm button sends these with the trimmed password
 * as an EXTRACT_MONEY request, with this activity as the callback. On success it shows a toast,
 * opens TransactionRecordActivity and finishes. The delete icon closes the activity without
 * sending, and the eye icon toggles whether the password is shown.
 */
package com.brivenor.amer.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.ui.activity.TransactionRecordActivity;

import java.util.TreeMap;

/**
 * 提现-输入交易密码
 */
public class ImportPasswordDialog extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private EditText passwordInput;
    private ImageView deleteIcon, hidePswIcon;
    private Button confirmButton;
    /**
     * Matches the input type set in initViews: true while the text is masked.
     */
    private boolean passwordHidden = true;

    // 从上一个页面传递过来的值
    private String extractMoney, bankCardBank, bankCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindos_password);
        initViews();
        readIntentExtras();
        initPlaceholder();
        bindListeners();
    }

    /**
     * A missing extra reads as null and goes into the request map as a null value.
     */
    private void readIntentExtras() {
        extractMoney = getIntent().getStringExtra("extractMoney");
        bankCardBank = getIntent().getStringExtra("bankCardBank");
        bankCardId = getIntent().getStringExtra("bankCardId");
    }

    private void initViews() {
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        hidePswIcon = (ImageView) findViewById(R.id.iv_hide_psw);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void initPlaceholder() {

    }

    private void bindListeners() {
        deleteIcon.setOnClickListener(this);
        hidePswIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                finish();
                break;
            case R.id.iv_hide_psw:
                // Changing the input type moves the caret, so setSelection puts it back at the end
                // of the text in both branches.
                if (passwordHidden) {
                    passwordHidden = false;
                    hidePswIcon.setBackgroundResource(R.mipmap.ic_show_psw);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordHidden = true;
                    hidePswIcon.setBackgroundResource(R.mipmap.ic_hide_psw);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                break;
            case R.id.bt_confirm:
                String psw = passwordInput.getText().toString().trim();
                // TreeMap orders the keys alphabetically: bankCardBank, bankCardID, extractMoney,
                // password.
                TreeMap<String, Object> params = new TreeMap<>();
                params.put("extractMoney", extractMoney);
                params.put("bankCardBank", bankCardBank);
                // The request key is bankCardID while the intent extra is bankCardId; the two
                // names are independent of each other.
                params.put("bankCardID", bankCardId);
                params.put("password", psw);
                new ApiClient(appContext).requestWithParams(this, ApiAction.EXTRACT_MONEY, params);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int apiAction, String response) {
        // apiAction is not checked, since EXTRACT_MONEY is the only request this activity sends.
        Toast.makeText(appContext, "提现申请已提交", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, TransactionRecordActivity.class));
        finish();
    }

    @Override
    public void onError(int apiAction, int statusCode, String errorMessage) {

    }

}
