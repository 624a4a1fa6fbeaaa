/*
 * Activity shown without a title bar that displays a phone number. Tapping the number row starts a
 * call or opens the dialer with that number, and the activity then closes itself.
 */
package com.brivenor.amer.ui.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.amer.R;

/**
 * 客服电话
 */
public class CustomerServicePhone extends AppCompatActivity {

    private TextView phoneText;
    private LinearLayout phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_customer_service_phone);
        initViews();
        bindCallClick();
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
    }

    private void bindCallClick() {
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the TextView at tap time and trimmed, so whatever text
                // the layout shows is what gets dialled; empty text gives a bare "tel:" URI.
                String num = phoneText.getText().toString().trim();
                Intent intent_phone = new Intent();
                // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                // permission at run time; without it the dialer opens with the number.
                intent_phone.setAction(ContextCompat.checkSelfPermission(CustomerServicePhone.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                Uri url_phone = Uri.parse("tel:" + num);
                intent_phone.setData(url_phone);
                startActivity(intent_phone);
                // Finishing right after starting the intent drops this activity, so returning from
                // the call does not show it again.
                finish();
            }
        });
    }
}
