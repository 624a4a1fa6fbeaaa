/*
 * Shows one flagship-store order. onCreate reads orderId and orderType from the intent and
 * requests ORDER_DETAILS. onSuccess parses the reply into order, reveals the container and fills
 * the views through showOrderInfo. The order field is shared state, and each click handler that
 * needs it does nothing until it is set. Tapping the monthly amount requests BILL_DTO_FOR_APPS,
 * whose reply comes back through onSuccess and opens the instalment screen when it holds any
 * entries; tapping the bill row opens one of two payment screens depending on isPayForHy, and the
 * service icon opens customer service.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.OrderDetails;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.repayment.PayOtherOrderActivity;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旗舰店订单详情
 */
public class FlagShipStoreDetailsActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback{
    /**
     * Read from the intent extra of the same name, and 0 when the extra is absent; it is sent with
     * ORDER_DETAILS and passed on unchanged to the payment screens, as is orderType.
     */
    private int orderId;
    private int orderType;
    /**
     * Null until an ORDER_DETAILS reply parses; the click handlers check it, so taps made before
     * loading finishes do nothing.
     */
    private OrderDetails order;
    /**
     * Rebuilt from each BILL_DTO_FOR_APPS reply; it is cleared first, so repeated taps do not pile
     * up entries.
     */
    private ArrayList<RepayMentDetails> repayments=new ArrayList<RepayMentDetails>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_flag_ship_store);
        initViews();
        loadOrderDetails();
    }
    private void initViews() {
        mHolder.setText(R.id.topbar_name, "订单详情");
        mHolder.getView(R.id.rl_look_bill).setOnClickListener(this);
        mHolder.getView(R.id.tv_month_money).setOnClickListener(this);
        mHolder.getView(R.id.iv_service).setOnClickListener(this);
    }
    private void loadOrderDetails() {
        // Both extras default to 0 when missing, and that 0 is what the request sends.
        orderId=getIntent().getIntExtra("orderId",0);
        orderType=getIntent().getIntExtra("orderType",0);
        TreeMap<String,Object> params=new TreeMap<String,Object>();
        params.put("orderId",orderId);
        params.put("orderType",orderType);
        new ApiClient(this).requestWithParams(this, ApiAction.ORDER_DETAILS,params);
    }

    @Override
    public void onSuccess(int action, String result) {
        CommonUtils.log("result:"+result);
        // Both requests share this callback, so the action code picks the branch.
        if (action == ApiAction.ORDER_DETAILS.code) {
            try {
                JSONObject object=new JSONObject(result);
                // If the JSON is malformed, the exception skips the next two lines, so the
                // container is not revealed and order keeps its earlier value.
                order=new OrderDetails(object);
                mHolder.getView(R.id.ll_container).setVisibility(View.VISIBLE);
                showOrderInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if (action == ApiAction.BILL_DTO_FOR_APPS.code) {
            repayments.clear();
            try {
                JSONObject jsonObject=new JSONObject(result);
                // Each element of the list array becomes one RepayMentDetails, kept in array
                // order.
                JSONArray array=jsonObject.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    RepayMentDetails repayMentDetails=new RepayMentDetails(array.getJSONObject(i));
                    repayments.add(repayMentDetails);
                }
                // An empty list opens nothing, so a tap with no instalments has no visible effect.
                if (repayments.size()>0) {
                    Intent intent=new Intent(this,FenQiDetailsActivity.class);
                    intent.putExtra("data",repayments);
                    // Type 0 matches the type sent with the BILL_DTO_FOR_APPS request in onClick.
                    intent.putExtra("type",0);
                    startActivity(intent);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Failures are ignored: nothing is shown and the screen keeps whatever it already had.
     */
    @Override
    public void onError(int action, int type, String message) {

    }
    private void showOrderInfo() {
        if (order!=null) {
            mHolder.setText(R.id.tv_order_type,order.getStateMark());
            mHolder.setText(R.id.tv_tips,order.getTips());
            mHolder.setText(R.id.tv_merchant,"商户："+order.getMerchantName());
            mHolder.setText(R.id.tv_title,"商品："+order.getTitle());
            // Money is formatted to two decimals, so 1234.5 becomes ¥1234.50; tv_price and
            // tv_order_money show the same amount.
            mHolder.setText(R.id.tv_price,"¥"+String.format("%.2f",order.getMoney()));
            mHolder.setText(R.id.tv_order_money,"¥"+String.format("%.2f",order.getMoney()));
            // For example, monthPay 100 and term 12 give ¥100.00x12期.
            mHolder.setText(R.id.tv_month_money,"¥"+String.format("%.2f",order.getMonthPay())+"x"+order.getTerm()+"期");
            mHolder.setText(R.id.tv_msg,order.getRemark());
            mHolder.setText(R.id.tv_order_num,"订单号："+order.getOrderNum());
            mHolder.setText(R.id.tv_order_time,"创建时间："+CommonUtils.formatTime(order.getOrderTime()));
            // States 0, 1 and 2 each set the icon, the pass-time line and the bill row; any other
            // state leaves them as the layout set them.
            switch (order.getState()) {
                case 0:
                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_check_centre);
                mHolder.getView(R.id.tv_pass_time).setVisibility(View.GONE);
                mHolder.getView(R.id.rl_look_bill).setVisibility(View.GONE);
                break;
                case 1:
                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_order_complete);
                mHolder.getView(R.id.tv_pass_time).setVisibility(View.VISIBLE);
                // The bill row appears only for completed orders with a non-zero term.
                if (order.getTerm()!=0) {
                    mHolder.getView(R.id.rl_look_bill).setVisibility(View.VISIBLE);
                }
                mHolder.setText(R.id.tv_pass_time,"审核时间："+CommonUtils.formatTime(order.getPassTime()));
                break;
                case 2:
                mHolder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_check_failure);
                mHolder.getView(R.id.tv_pass_time).setVisibility(View.VISIBLE);
                mHolder.getView(R.id.rl_look_bill).setVisibility(View.GONE);
                mHolder.setText(R.id.tv_pass_time,"审核时间："+CommonUtils.formatTime(order.getPassTime()));
                break;

                default:
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month_money:
            if (order!=null) {
                // A zero term sends no request, so tapping the amount does nothing.
                if (order.getTerm()!=0) {
                    TreeMap<String,Object> params2=new TreeMap<String,Object>();
                    params2.put("money",order.getMoney());
                    params2.put("term",order.getTerm());
                    params2.put("type",0);
                    new ApiClient(this).requestWithParams(this, ApiAction.BILL_DTO_FOR_APPS,params2);
                }
            }
            break;
            case R.id.rl_look_bill:
            if (order!=null) {
                // isPayForHy 0 picks PayOtherOrderActivity and any other value picks
                // PayOtherOrderNewActivity; both get the same order extras.
                if (order.getIsPayForHy()==0) {
                    Intent orderIntent=new Intent(this,PayOtherOrderActivity.class);
                    orderIntent.putExtra("orderId",orderId);
                    orderIntent.putExtra("orderType",orderType);
                    startActivity(orderIntent);
                } else{
                    Intent orderIntent=new Intent(this,PayOtherOrderNewActivity.class);
                    orderIntent.putExtra("orderId",orderId);
                    orderIntent.putExtra("orderType",orderType);
                    startActivity(orderIntent);
                }
            }
            break;
            case R.id.iv_service:
            // The nickname and phone come from the session held by the base class.
            Intent intent=new Intent(this,CustomerServiceCentreActivity.class);
            intent.putExtra("nikeName",mSession.getNickname());
            intent.putExtra("cellPhone",mSession.getCellPhone());
            startActivity(intent);
            break;
        }
        }

}
