/*
 * Shows one mall order: status icon, receiver, goods, price breakdown, remarks, order number and
 * time, plus one shipment trace entry. initData reads the order and express keys from the intent
 * and requests EXPRESS_INFO once. Every onResume requests ORDER_DETAIL again, so the page
 * refreshes after returning from a pushed screen. onSuccess routes three reply types: order
 * details are parsed and bound by bindOrderDetails, express data fills the trace row and is kept
 * for LookExpressActivity, and a repeated first payment opens a web page and closes this screen.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.ExpressInfo;
import com.brivenor.amer.common.entity.OrderDetails;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.ui.activity.repayment.PayOtherOrderActivity;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ApiCallback for all three requests; onSuccess tells them apart by action code.
 */
public class MallOrderDetailsActivity extends BaseActivity implements View.OnClickListener,
        ApiClient.ApiCallback {

    /**
     * Both default to 0 when the intent lacks them. They are sent unchanged with each request and
     * passed on to the bill and after-sale screens.
     */
    private int orderId;
    private int orderType;
    /**
     * Null until the first ORDER_DETAIL reply parses; replaced on each resume.
     */
    private OrderDetails orderDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_mall_order_details);
        initData();
    }

    /**
     * Shown or hidden by bindOrderDetails, together with iv_service.
     */
    private Button serviceButton;

    /**
     * Reads expressCompany and expressNum, so initData must set them before calling this.
     */
    private void requestExpress() {
        TreeMap<String, Object> requestParams = new TreeMap<>();
        requestParams.put("expressCompany", expressCompany);
        requestParams.put("expressNum", expressNum);
        new ApiClient(this).requestWithParams(this, ApiAction.EXPRESS_INFO, requestParams);
    }

    private void initData() {
        orderId = getIntent().getIntExtra("orderId", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
        expressCompany = getIntent().getStringExtra("expressCompany");
        expressNum = getIntent().getStringExtra("expressNum");
        // Sent once per activity creation, unlike the order request, which repeats on every
        // resume.
        requestExpress();
        mHolder.setText(R.id.topbar_name, "订单详情");
        serviceButton = (Button) mHolder.getView(R.id.bt_service);
        serviceButton.setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        mHolder.getView(R.id.rl_look_bill).setOnClickListener(this);
        mHolder.getView(R.id.rl_goods_details).setOnClickListener(this);
        mHolder.getView(R.id.rl_express).setOnClickListener(this);
        mHolder.getView(R.id.iv_service).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the first order request goes out here and not in
        // initData.
        requestOrderDetail();
    }


    /**
     * 请求订单数据
     */
    private void requestOrderDetail() {
        TreeMap<String, Object> requestParams = new TreeMap<>();
        requestParams.put("orderId", orderId);
        requestParams.put("orderType", orderType);
        new ApiClient(this).requestWithParams(this, ApiAction.ORDER_DETAIL, requestParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // Asks the server to restart the first payment; the FIRST_PAY_AGAIN branch of
                // onSuccess handles the reply.
                TreeMap<String, Object> requestParams = new TreeMap<>();
                requestParams.put("orderId", orderId);
                new ApiClient(this).requestWithParams(this, ApiAction.FIRST_PAY_AGAIN, requestParams);
                break;
            case R.id.rl_look_bill:
                if (orderDetails != null) {
                    //根据分期类型打开不同的账单页面
                    if (orderDetails.getIsPayForHy() == 0) {
                        Intent intent = new Intent(MallOrderDetailsActivity.this, PayOtherOrderActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MallOrderDetailsActivity.this, PayOtherOrderNewActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.iv_service:
                Intent intent = new Intent(MallOrderDetailsActivity.this, CustomerServiceCentreActivity.class);
                intent.putExtra("nikeName", mSession.getNickname());
                intent.putExtra("cellPhone", mSession.getCellPhone());
                startActivity(intent);
                break;
            case R.id.rl_express:
                // Passes the already loaded ExpressInfo as a Serializable, so LookExpressActivity
                // renders it without its own request; until the express reply arrives, the click
                // does nothing.
                if (expressInfo != null) {
                    Intent intent1 = new Intent(MallOrderDetailsActivity.this, LookExpressActivity.class);
                    intent1.putExtra("image", orderDetails.getImgUrl());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("expressInfo", expressInfo);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                }
                break;
            case R.id.bt_service:
                Intent intent2 = new Intent(MallOrderDetailsActivity.this, AfterSaleServiceActivity.class);
                // Passes the after-sale type from the loaded order; bindOrderDetails hides this
                // button when the type is -1.
                intent2.putExtra("type", orderDetails.getAfterSaleServiceType());
                intent2.putExtra("orderId", orderId);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onSuccess(int action, String obj) {
        if (action == ApiAction.ORDER_DETAIL.code) {
            try {
                JSONObject mjson = new JSONObject(obj);
                orderDetails = new OrderDetails(mjson);
                // The container is made visible only after a successful parse; on a JSONException
                // it stays as it was and the error is only logged.
                mHolder.getView(R.id.ll_container).setVisibility(View.VISIBLE);
                bindOrderDetails();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.FIRST_PAY_AGAIN.code) {
            CommonUtils.log("result:" + obj);
            JSONObject mJson;
            try {
                mJson = new JSONObject(obj);
                // With alipay_url the link from the reply opens; otherwise a fixed result page
                // opens, saying the order was submitted and awaits review. Both paths finish this
                // screen.
                if (mJson.has("alipay_url")) {
                    String url = mJson.getString("alipay_url");
                    app.openWebPage(this, url, "");
                    finish();
                } else {
                    app.openWebPage(this, "resultTipsFTL?res=finish&str=订单提交成功，等待审核", "等待审核");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.EXPRESS_INFO.code) {
            CommonUtils.log(obj);
            expressInfo = new Gson().fromJson(obj, ExpressInfo.class);
            // getExpressInfo() must return an object for this line to run; a null body or an empty
            // trace list falls through to the placeholder text.
            expressBody = expressInfo.getExpressInfo().getShowapi_res_body();
            if (expressBody != null) {
                // Only the entry at index 0 is shown here; LookExpressActivity shows the whole
                // list.
                if (expressBody.getData() != null && expressBody.getData().size() != 0) {
                    ((TextView) mHolder.getView(R.id.tv_express_time)).setText(expressBody.getData().get(0).getTime());
                    ((TextView) mHolder.getView(R.id.tv_express_info)).setText(expressBody.getData().get(0).getContext());
                } else {
                    ((TextView) mHolder.getView(R.id.tv_express_info)).setText("暂无物流信息...");
                    ((TextView) mHolder.getView(R.id.tv_express_info)).setTextColor(Color.parseColor("#25a543"));
                    ((TextView) mHolder.getView(R.id.tv_express_time)).setText("时间");
                }
            } else {
                ((TextView) mHolder.getView(R.id.tv_express_info)).setText("暂无物流信息...");
                ((TextView) mHolder.getView(R.id.tv_express_info)).setTextColor(Color.parseColor("#25a543"));
                ((TextView) mHolder.getView(R.id.tv_express_time)).setText("时间");
            }

        }
    }

    /**
     * Read from the intent in initData and used only by requestExpress.
     */
    private String expressCompany, expressNum;

    private void bindOrderDetails() {
        CommonUtils.log("state:" + orderDetails.getState());
        // Maps each state code to a status icon. State 0 also shows the pay-again button, and
        // state 5 also shows the express row; unlisted states leave the icon unchanged.
        switch (orderDetails.getState()) {
            case 0:
                mHolder.getView(R.id.bt_sure).setVisibility(View.VISIBLE);
                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_wait_pay);

                break;
            case 1:
            case 2:
            case 3:
            case 10:
            case 12:
                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_check_centre);
                break;
            case 4:
            case 6:
            case 7:
            case 11:
            case 13:

                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_check_failure);
                break;

            case 5:
                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_deliver_goods);
                mHolder.getView(R.id.rl_express).setVisibility(View.VISIBLE);
                break;
            case 8:
            case 9:
                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_order_complete);
                break;

        }

        mHolder.setText(R.id.tv_order_type, orderDetails.getStateMark());
        mHolder.setText(R.id.tv_tips, orderDetails.getTips());
        mHolder.setText(R.id.tv_people, "收货人：" + orderDetails.getReceiveName());
        mHolder.setText(R.id.tv_phone, orderDetails.getReceivePhone());
        mHolder.setText(R.id.tv_address, orderDetails.getReceiveAddress());

        ImageView imageView = (ImageView) mHolder.getView(R.id.iv_img);
        ImageLoader.load(this.getApplicationContext(), orderDetails.getImgUrl(), imageView);
        mHolder.setText(R.id.tv_title, orderDetails.getTitle());
        mHolder.setText(R.id.tv_type, "规格：" + orderDetails.getColor() + " " + orderDetails.getType());
        mHolder.setText(R.id.tv_price, "¥ " + CommonUtils.formatMoney(orderDetails.getItemPrice()));

        mHolder.setText(R.id.tv_order_money, "¥ " + CommonUtils.formatMoney(orderDetails.getItemPrice()));
        mHolder.setText(R.id.tv_first_pay, "¥ " + CommonUtils.formatMoney(orderDetails.getFirstPay()));
        // A term of 0 shows a monthly amount of zero; otherwise a term of 12, for example, shows
        // the formatted monthly pay followed by x12个月.
        if (orderDetails.getTerm() == 0) {
            mHolder.setText(R.id.tv_month_money, "¥ " + CommonUtils.formatMoney(0.00));
        } else {
            mHolder.setText(R.id.tv_month_money, "¥ " + CommonUtils.formatMoney(orderDetails.getMonthPay()) + "x" + orderDetails.getTerm() + "个月");
        }
        if (TextUtils.isEmpty(orderDetails.getUserRemark())) {
            mHolder.setText(R.id.tv_userRemarek, "暂无");
        } else {
            mHolder.setText(R.id.tv_userRemarek, orderDetails.getUserRemark());
        }

        // The bill row needs both state 5 and an instalment term; for example, state 5 with term 0
        // hides it.
        if (orderDetails.getState() == 5 && orderDetails.getTerm() != 0) {
            mHolder.getView(R.id.rl_look_bill).setVisibility(View.VISIBLE);
        } else {
            mHolder.getView(R.id.rl_look_bill).setVisibility(View.GONE);
        }
        mHolder.setText(R.id.tv_order_num, "订单号：" + orderDetails.getOrderNum());
        mHolder.setText(R.id.tv_order_time, "创建时间：" + CommonUtils.formatTime(orderDetails.getOrderTime()));
        // Type -1 shows the service icon instead of the after-sale button; any other type shows
        // the button.
        if (orderDetails.getAfterSaleServiceType() == -1) {
            serviceButton.setVisibility(View.GONE);
            mHolder.getView(R.id.iv_service).setVisibility(View.VISIBLE);
        } else {
            serviceButton.setVisibility(View.VISIBLE);
            mHolder.getView(R.id.iv_service).setVisibility(View.GONE);
        }
        // States 8 and 9 override the type check above and show the icon.
        if (orderDetails.getState() == 8 || orderDetails.getState() == 9) {
            mHolder.getView(R.id.iv_service).setVisibility(View.VISIBLE);
            serviceButton.setVisibility(View.GONE);
        }

    }

    /**
     * Failed requests change nothing on screen; the container stays as it was.
     */
    @Override
    public void onError(int action, int statusCode, String error) {

    }

    /**
     * Set by the EXPRESS_INFO reply and handed to LookExpressActivity; expressBody is its reply
     * body, null when the reply has none.
     */
    private ExpressInfo expressInfo;
    private ExpressInfo.ExpressInfoBean.ShowapiResBodyBean expressBody;
}
