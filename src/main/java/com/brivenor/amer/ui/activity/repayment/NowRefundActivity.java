/*
 * Confirms a repayment. The RepaymentPay passed as the "data" extra supplies the total shown and
 * the bill id string, and pressing the button posts ApiAction.PAY_BILLS with them. A response
 * containing "alipay_url" opens that address in an in-app web page titled for Alipay payment.
 */
package com.brivenor.amer.ui.activity.repayment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即还款
 */
public class NowRefundActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private RepaymentPay payInfo;
    /**
     * Stays -1 when the intent has no "type" extra. Only the value 1 is sent as payType 1.
     */
    private int payType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_now_refund_old);
        initArgs();
        bindListeners();
        // showPayInfo runs last and is what sets payInfo, which onClick later reads.
        showPayInfo();
    }

    private void initArgs(){
        mHolder.setText(R.id.topbar_name, "立即还款");
        if(getIntent().hasExtra("type")){
            payType = getIntent().getIntExtra("type", 0);
        }
    }

    private void bindListeners(){
        mHolder.getView(R.id.bt_now).setOnClickListener(this);
    }

    private void showPayInfo(){
        payInfo = (RepaymentPay) getIntent().getSerializableExtra("data");
        // Without the extra nothing is displayed, and the labels keep their layout text.
        if(payInfo != null){
            ((TextView)mHolder.getView(R.id.tv_all_money)).setText("¥ " + CommonUtils.formatMoney(payInfo.getPayMoney()));
            ((TextView)mHolder.getView(R.id.tv_money)).setText("共"+payInfo.getPayTerm()+"笔账单，共"+
                    CommonUtils.formatMoney(payInfo.getPayMoney())+"元");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_now:
                //发送立即还款请求
                TreeMap<String,Object> params = new TreeMap<>();
                // Any payType other than 1, including the default -1, is sent as 0.
                if(payType == 1) params.put("payType", 1);
                else params.put("payType", 0);
                // The comma-joined bill ids built by the caller, e.g. "5,9".
                params.put("billIdListString", payInfo.getOrderIdStr());
                new ApiClient(this).requestWithParams(this, ApiAction.PAY_BILLS, params);

                break;
        }
    }

    @Override
    public void onSuccess(int id, String result) {
        try {
            JSONObject resultObject = new JSONObject(result);
            // Responses without "alipay_url" are ignored, and nothing else in the result is read.
            if(resultObject.has("alipay_url")){
                String payUrl = resultObject.getString("alipay_url");
                CommonUtils.log("alipay_url:"+payUrl);
                app.openWebPage(this, payUrl, "支付宝付款");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int id, int code, String msg) {

    }
}
