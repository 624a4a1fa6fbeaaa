/*
 * Shows one recharge order, loads its details from the server and offers actions on it. onCreate
 * reads orderId and orderType from the intent and sends ORDER_DETAILS. The response is parsed into
 * orderDetails, and showOrderDetails fills the views from it. Clicks then send PAY_ORDER or
 * REPAYMENT_PLAN, and one onSuccess dispatches every response by its action code. orderDetails is
 * set only by the details response, so the click paths that read it check for null first.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.OrderDetails;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.RoundRectImageView;
import com.brivenor.amer.ui.activity.repayment.PayOtherOrderActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *充值详情
 */
public class RechargeOrderDetailsActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    /**
     * Both come from intent extras and default to 0 when absent; they are sent with ORDER_DETAILS
     * and passed on to the bill screens.
     */
    private int orderId, orderType;

    private RoundRectImageView ivImage;
    private TextView tvOrderType, tvTips, tvTitle, tvType, tvPrice, tvOrderMoney, tvFirstPay, tvMonthMoney, tvOrderNum, tvOrderTime, tvPassTime;
    private ImageView ivState;
    private TextView tvNumber;
    private RelativeLayout rlLookBill;
    private Button btSure;
    /**
     * Stays null until an ORDER_DETAILS response has been parsed.
     */
    private OrderDetails orderDetails;
    /**
     * Cleared at the start of each REPAYMENT_PLAN response, so repeated taps do not pile up
     * entries from earlier responses.
     */
    private ArrayList<RepayMentDetails> repayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_order_details);
        app.addActivity(this);

        // The views are bound first so the fields exist when showOrderDetails runs.
        // readIntentExtras must come before requestOrderDetails, because the request sends orderId
        // and orderType.
        initViews();
        readIntentExtras();
        requestOrderDetails();
    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "订单详情");

        ivImage = (RoundRectImageView) mHolder.getView(R.id.iv_img);
        tvOrderType = (TextView) mHolder.getView(R.id.tv_order_type);
        tvTips = (TextView) mHolder.getView(R.id.tv_tips);
        ivState = (ImageView) mHolder.getView(R.id.iv_state);
        tvTitle = (TextView) mHolder.getView(R.id.tv_title);
        tvType = (TextView) mHolder.getView(R.id.tv_type);
        tvPrice = (TextView) mHolder.getView(R.id.tv_price);

        tvOrderMoney = (TextView) mHolder.getView(R.id.tv_order_money);
        tvFirstPay = (TextView) mHolder.getView(R.id.tv_first_pay);
        tvMonthMoney = (TextView) mHolder.getView(R.id.tv_month_money);
        tvOrderNum = (TextView) mHolder.getView(R.id.tv_order_num);
        tvOrderTime = (TextView) mHolder.getView(R.id.tv_order_time);
        tvPassTime = (TextView) mHolder.getView(R.id.tv_pass_time);
        rlLookBill = (RelativeLayout) mHolder.getView(R.id.rl_look_bill);
        btSure = (Button) mHolder.getView(R.id.bt_sure);

        tvNumber = (TextView) mHolder.getView(R.id.tv_number);

        btSure.setOnClickListener(this);
        mHolder.getView(R.id.rl_look_bill).setOnClickListener(this);
        tvMonthMoney.setOnClickListener(this);
        mHolder.getView(R.id.iv_service).setOnClickListener(this);

        ivImage.setType(1);
        ivImage.setRoundRadius(10);
    }

    private void readIntentExtras() {
        orderId = getIntent().getIntExtra("orderId", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
    }

    private void requestOrderDetails() {
        // TreeMap keeps the parameters ordered by key.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("orderId", orderId);
        params.put("orderType", orderType);
        new ApiClient(this).requestWithParams(this, ApiAction.ORDER_DETAILS, params);
    }


    @Override
    public void onSuccess(int action, String result) {
        // All three requests use this activity as their callback, so the action code decides how
        // the body is read.
        if (action == ApiAction.ORDER_DETAILS.code) {
            CommonUtils.log("result:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);

                orderDetails = new OrderDetails(jsonObject);
                // The container is made visible only after the body has been parsed into
                // orderDetails; if a JSONException is thrown, it keeps its layout visibility.
                mHolder.getView(R.id.ll_container).setVisibility(View.VISIBLE);
                showOrderDetails();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.PAY_ORDER.code) {
            CommonUtils.log("result:" + result);
            try {

                JSONObject jsonObject = new JSONObject(result);
                // A response with alipay_url opens that URL. Any other response opens the in-app
                // result page with the "order submitted, awaiting review" message. Both paths
                // close this screen.
                if (jsonObject.has("alipay_url")) {
                    String alipayUrl = jsonObject.getString("alipay_url");
                    app.openWebPage(RechargeOrderDetailsActivity.this, alipayUrl, "");
                    finish();
                } else {
                    app.openWebPage(this, "resultTipsFTL?res=finish&str=" + "订单提交成功，等待审核", "等待审核");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.REPAYMENT_PLAN.code) {
            repayList.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RepayMentDetails repayment = new RepayMentDetails(jsonArray.getJSONObject(i));
                    repayList.add(repayment);
                }
                // FenQiDetailsActivity opens only when at least one plan entry came back; an empty
                // list does nothing.
                if (repayList.size() > 0) {
                    Intent intent = new Intent(this, FenQiDetailsActivity.class);
                    intent.putExtra("data", repayList);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int action, int errorType, String errorDesc) {

    }

    private void showOrderDetails() {
        // A term of 0 means no installments, so the installment block is hidden.
        if (orderDetails.getTerm() == 0) {
            mHolder.getView(R.id.ll_fenqi_details).setVisibility(View.GONE);
        }
        CommonUtils.log("state:" + orderDetails.getState());
        tvOrderType.setText(orderDetails.getStateMark());
        tvTips.setText(orderDetails.getTips());
        tvTitle.setText(orderDetails.getTitle());
        // Two decimals are always shown, e.g. a price of 30.0 becomes "¥30.00".
        tvPrice.setText("¥" + String.format("%.2f", orderDetails.getItemPrice()));
        tvOrderMoney.setText("¥" + String.format("%.2f", orderDetails.getItemPrice()));
        tvFirstPay.setText("¥" + String.format("%.2f", orderDetails.getFirstPay()));
        // The monthly amount is followed by the number of terms, e.g. monthPay 105.5 with term 3
        // gives "¥105.50x3期".
        tvMonthMoney.setText("¥" + String.format("%.2f", orderDetails.getMonthPay()) + "x" + orderDetails.getTerm() + "期");
        tvOrderNum.setText("订单号：" + orderDetails.getOrderNum());
        tvOrderTime.setText("创建时间：" + CommonUtils.formatTime(orderDetails.getOrderTime()));
        tvNumber.setText(orderDetails.getRechargeNumber());
        // The recharge type picks the icon and the spec text. Types 1 and 2 pick an icon by
        // operator code: 1, 2, or any other code. Type 3 loads the order's image URL. Type 4 picks
        // between two icons by whether the operator code is 1. Any other type leaves the image and
        // the spec text untouched.
        switch (orderDetails.getRechargeType()) {
            case 1:
                if (orderDetails.getOperatorCode() == 1) {
                    ivImage.setImageResource(R.mipmap.ic_yidong);
                } else if (orderDetails.getOperatorCode() == 2) {
                    ivImage.setImageResource(R.mipmap.ic_liantong);
                } else {
                    ivImage.setImageResource(R.mipmap.ic_dianxin);
                }
                // The int cast drops any fraction, e.g. 49.9 is shown as "49元".
                tvType.setText("规格:" + (int) orderDetails.getNominalValue() + "元");
                break;
            case 2:
                if (orderDetails.getOperatorCode() == 1) {
                    ivImage.setImageResource(R.mipmap.ic_yidong);
                } else if (orderDetails.getOperatorCode() == 2) {
                    ivImage.setImageResource(R.mipmap.ic_liantong);
                } else {
                    ivImage.setImageResource(R.mipmap.ic_dianxin);
                }
                // For type 2 the nominal value is in M, shown in G for whole multiples of 1024.
                if (orderDetails.getNominalValue() >= 1024 && (int) orderDetails.getNominalValue() % 1024 == 0) {
                    // Only whole multiples of 1024 reach here, e.g. 2048 gives "2G"; 1536 gives
                    // "1536M" below.
                    tvType.setText("规格：" + (int) orderDetails.getNominalValue() / 1024 + "G");
                } else {
                    tvType.setText("规格：" + (int) orderDetails.getNominalValue() + "M");
                }
                break;
            case 3:
                ImageLoader.load(this, orderDetails.getImgUrl(), ivImage);
                tvType.setText("规格:" + (int) orderDetails.getNominalValue() + "元");
                break;
            case 4:
                if (orderDetails.getOperatorCode() == 1) {
                    ivImage.setImageResource(R.mipmap.ic_zsh);
                } else {
                    ivImage.setImageResource(R.mipmap.ic_zsy);
                }
                tvType.setText("规格:" + (int) orderDetails.getNominalValue() + "元");
                break;
            default:
                break;
        }
        // State 0 shows the pay button and hides the pass time. State 1 only hides the pass time.
        // States 2 to 4 fill the pass time, and state 3 also reveals the bill entry when there is
        // an installment term. Any other state leaves the layout defaults.
        switch (orderDetails.getState()) {
            case 0:
                ivState.setBackgroundResource(R.mipmap.ic_wait_pay);
                // Only state 0 makes the pay button visible here.
                btSure.setVisibility(View.VISIBLE);
                tvPassTime.setVisibility(View.GONE);
                break;
            case 1:
                ivState.setBackgroundResource(R.mipmap.ic_check_centre);
                tvPassTime.setVisibility(View.GONE);
                break;
            case 2:
                ivState.setBackgroundResource(R.mipmap.ic_deliver_goods);
                tvPassTime.setText("审核时间：" + CommonUtils.formatTime(orderDetails.getPassTime()));
                break;
            case 3:
                ivState.setBackgroundResource(R.mipmap.ic_order_complete);
                if (orderDetails.getTerm() != 0) {
                    rlLookBill.setVisibility(View.VISIBLE);
                }
                tvPassTime.setText("审核时间：" + CommonUtils.formatTime(orderDetails.getPassTime()));
                break;
            case 4:
                ivState.setBackgroundResource(R.mipmap.ic_check_failure);
                tvPassTime.setText("审核时间：" + CommonUtils.formatTime(orderDetails.getPassTime()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // The payment request needs only orderId, so it does not depend on the details
                // having loaded.
                Map<String, Object> params = new TreeMap<String, Object>();
                params.put("orderId", orderId);
                new ApiClient(this).requestWithParams(this, ApiAction.PAY_ORDER, params);
                break;
            case R.id.tv_month_money:
                // With no details loaded, or with term 0, a tap does nothing.
                if (orderDetails != null && orderDetails.getTerm() != 0) {
                    Map<String, Object> params1 = new TreeMap<String, Object>();
                    // The amount to plan is the price minus the first payment, e.g. 1000 − 200 =
                    // 800, spread over getTerm() terms.
                    params1.put("money", orderDetails.getItemPrice() - orderDetails.getFirstPay());
                    params1.put("term", orderDetails.getTerm());
                    params1.put("type", 0);
                    new ApiClient(this).requestWithParams(RechargeOrderDetailsActivity.this, ApiAction.REPAYMENT_PLAN, params1);
                }


                break;
            case R.id.rl_look_bill:
                if (orderDetails != null) {
                    // A value of 0 opens PayOtherOrderActivity and any other value opens
                    // PayOtherOrderNewActivity. Both receive the same orderId and orderType.
                    if (orderDetails.getIsPayForHy() == 0) {//判断是否存在会员还款
                        Intent intent1 = new Intent(this, PayOtherOrderActivity.class);
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("orderType", orderType);
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(this, PayOtherOrderNewActivity.class);
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("orderType", orderType);
                        startActivity(intent1);
                    }
                }

                break;
            case R.id.iv_service:
                Intent intent = new Intent(this, CustomerServiceCentreActivity.class);
                // The extra key is spelled "nikeName"; the receiving screen must read that exact
                // key.
                intent.putExtra("nikeName", mSession.getNickname());
                intent.putExtra("cellPhone", mSession.getCellPhone());
                startActivity(intent);
                break;
        }
    }

}
