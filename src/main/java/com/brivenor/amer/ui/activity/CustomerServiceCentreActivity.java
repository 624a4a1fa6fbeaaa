/*
 * Customer service screen with two actions: opening a Udesk chat and calling the service phone
 * number. The number comes from mSession. When it is empty, loadServiceInfo is called, and update
 * picks the number up once a "serviceInfo" notice arrives, which is why the activity observes
 * mSession from onCreate until onDestroy. The nickname and cell phone from the intent are sent to
 * Udesk together with the user id before each chat.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.udesk.UdeskSDKManager;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.Notify;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CustomerServiceCentreActivity extends BaseActivity implements View.OnClickListener, Observer {

    private ImageView customerServiceIcon, phoneIcon;
    private String serviceNumber;
    private String nickName, cellPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_centre);
        // Registered before initViews so the serviceInfo notice that follows loadServiceInfo is
        // not missed.
        mSession.addObserver(this);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so the session no longer calls update on a
        // destroyed activity.
        mSession.deleteObserver(this);
        super.onDestroy();
    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "客服中心");
        customerServiceIcon = (ImageView) findViewById(R.id.iv_customer_service);
        phoneIcon = (ImageView) findViewById(R.id.iv_phone);
        // The intent key is "nikeName"; each field stays null when its extra is absent.
        if (getIntent().hasExtra("nikeName"))
            nickName = getIntent().getStringExtra("nikeName");
        if (getIntent().hasExtra("cellPhone"))
            cellPhone = getIntent().getStringExtra("cellPhone");
        serviceNumber = mSession.getServiceTel();
        if (TextUtils.isEmpty(serviceNumber))
            mSession.loadServiceInfo();
    }

    private void setUdeskUserInfo() {
        Map<String, String> info = new HashMap<String, String>();
        // The user id serves both as the sdk_token value and as the token argument passed to
        // setUserInfo.
        String imToken = mSession.getUserId();
        info.put("sdk_token", imToken);
        info.put("nick_name", nickName);
        info.put("cellphone", cellPhone);
        UdeskSDKManager.getInstance().setUserInfo(CustomerServiceCentreActivity.this,
                imToken, info);
    }

    private void setListeners() {
        customerServiceIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_customer_service:
                // User info is set again before entryChat on every tap.
                setUdeskUserInfo();
                UdeskSDKManager.getInstance().entryChat(this);
                break;
            case R.id.iv_phone:
                try {
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + serviceNumber));
                    startActivity(phoneIntent);
                } catch (Exception ex) {
                    CommonUtils.showToast(this,"拨号出错啦");
                }
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            Notify notify = (Notify) arg;
            if (notify.equalsKey("serviceInfo")) {
                serviceNumber = mSession.getServiceTel();
            }
        } catch (Exception e) {
        }
    }
}
