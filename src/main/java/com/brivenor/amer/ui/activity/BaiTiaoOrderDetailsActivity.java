/*
 * Loads and shows the details of one order. onCreate reads orderId and orderType from the starting
 * Intent (0 when absent) and sends them as ORDER_DETAILS parameters. onSuccess wraps the reply in
 * an OrderDetails, shows the hidden container and fills its views through bindOrderDetails. Clicks
 * open the customer service screen or, once the details have loaded, one of two bill-detail
 * screens chosen by the order's isPayForHy flag. A bank's logo is found in bankLogos at the index
 * its name has in bankNames.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.OrderDetails;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.repayment.PayOtherOrderActivity;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BaiTiaoOrderDetailsActivity
 * @Description: 订单详情页
 */
public class BaiTiaoOrderDetailsActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
	private OrderDetails orderDetails;
	private int orderId,orderType;
    /**
     * Entry i is the logo for the name added at index i in initViews, so both lists must keep the
     * same order and length (16 each).
     */
    private int[] bankLogos = {R.mipmap.ic_gs, R.mipmap.ic_ny, R.mipmap.ic_js, R.mipmap.ic_zh, R.mipmap.ic_jt, R.mipmap.ic_xy,
	            R.mipmap.ic_zx, R.mipmap.ic_gd,R.mipmap.ic_pa, R.mipmap.ic_yz, R.mipmap.ic_sh, R.mipmap.ic_pf,
	            R.mipmap.ic_ms, R.mipmap.ic_zs, R.mipmap.ic_gf, R.mipmap.ic_hx};
    private ArrayList<String> bankNames= new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        app.addActivity(this);
		setContentView(R.layout.activity_baitiao_order_details);
		initViews();
		requestOrderDetails();
	}
	
	private void initViews() {
		bankNames.add("工商银行");
		bankNames.add("农业银行");
		bankNames.add("建设银行");
		bankNames.add("中国银行");
		bankNames.add("交通银行");
		bankNames.add("兴业银行");
		bankNames.add("中信银行");
		bankNames.add("光大银行");
		bankNames.add("平安银行");
		bankNames.add("中国邮政储蓄银行");
		bankNames.add("上海银行");
		bankNames.add("浦东发展银行");
		bankNames.add("中国民生银行");
		bankNames.add("招商银行");
		bankNames.add("广东发展银行");
		bankNames.add("华夏银行");
		// These are read here because requestOrderDetails runs right after initViews and sends
		// them.
		orderId=getIntent().getIntExtra("orderId", 0);
		orderType=getIntent().getIntExtra("orderType", 0);
		((TextView)findViewById(R.id.topbar_name)).setText("订单详情");
		mHolder.getView(R.id.iv_service).setOnClickListener(this);
		mHolder.getView(R.id.rl_look_bill).setOnClickListener(this);
	}
	
	private void requestOrderDetails() {
		TreeMap<String, Object> map=new TreeMap<>();
		map.put("orderId", orderId);
		map.put("orderType", orderType);
		new ApiClient(this).requestWithParams(this, ApiAction.ORDER_DETAILS, map);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_look_bill://查看明细
			// Until the ORDER_DETAILS reply arrives, orderDetails is null and a tap on this row
			// does nothing.
			if(orderDetails!=null){
				// An isPayForHy of 0 opens PayOtherOrderActivity, and any other value opens
				// PayOtherOrderNewActivity. Both get the same id and type extras.
				if(orderDetails.getIsPayForHy()==0){
					intent=new Intent(BaiTiaoOrderDetailsActivity.this, PayOtherOrderActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("orderType", orderType);
					startActivity(intent);
				}else{
					intent=new Intent(BaiTiaoOrderDetailsActivity.this, PayOtherOrderNewActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("orderType", orderType);
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_service://客户服务中心
			intent=new Intent(BaiTiaoOrderDetailsActivity.this, CustomerServiceCentreActivity.class);
			intent.putExtra("nikeName", mSession.getNickname());
			intent.putExtra("cellPhone", mSession.getCellPhone());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(int actionId, String response) {
		// Only the ORDER_DETAILS reply is handled. If OrderDetails fails to parse, the container
		// stays hidden and no fields are filled.
		if(actionId==ApiAction.ORDER_DETAILS.code){
			CommonUtils.log("result:"+response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				orderDetails=new OrderDetails(jsonObject);
				mHolder.getView(R.id.ll_container).setVisibility(View.VISIBLE);
				bindOrderDetails();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(int actionId, int errCode, String errDesc) {
	}
	
	private void bindOrderDetails() {
		mHolder.setText(R.id.tv_order_type, orderDetails.getStateMark());
		mHolder.setText(R.id.tv_tips, orderDetails.getTips());
		mHolder.setText(R.id.tv_title, orderDetails.getTitle());
		mHolder.setText(R.id.tv_money, "¥ "+CommonUtils.formatMoney(orderDetails.getMoney()));
		mHolder.setText(R.id.tv_all_money, "¥ "+CommonUtils.formatMoney(orderDetails.getMoney()));
		mHolder.setText(R.id.tv_month_money, "¥ "+CommonUtils.formatMoney(orderDetails.getMonthPay())+"x"+orderDetails.getTerm()+"个月");
		// The bill-detail row is shown only for state 4, so its click handler can only be reached
		// then.
		if(orderDetails.getState()==4){
			mHolder.getView(R.id.rl_look_bill).setVisibility(View.VISIBLE);
		}else{
			mHolder.getView(R.id.rl_look_bill).setVisibility(View.GONE);
		}
		mHolder.setText(R.id.tv_bank_name, orderDetails.getBankCardBank());
		// position stays -1 when the bank name matches no list entry, which selects the generic
		// unionpay logo below. A match on the third name in bankNames gives position 2 and uses
		// bankLogos[2].
		int position=-1;
        for(int i=0;i<bankNames.size();i++){
        	if(orderDetails.getBankCardBank().equals(bankNames.get(i))){
        		position=i;
        		break;
        	}
        }
        if(position>=0){
        	((ImageView)mHolder.getView(R.id.iv_bank_logo)).setImageResource(bankLogos[position]);
        }else{
        	((ImageView)mHolder.getView(R.id.iv_bank_logo)).setImageResource(R.mipmap.unionpay);
        }
        // Keeps the last four characters of the card id. For a 16-character id this is
        // substring(12, 16).
        String bankNumber="尾号"+orderDetails.getBankCardID().substring(orderDetails.getBankCardID().length()-4, orderDetails.getBankCardID().length());
		mHolder.setText(R.id.tv_bank_card, bankNumber);
		mHolder.setText(R.id.tv_receive_name, "收款人："+orderDetails.getBankCardName());
		mHolder.setText(R.id.tv_phone, orderDetails.getCellphone());
		mHolder.setText(R.id.tv_order_num, "订单号："+orderDetails.getOrderNum());
		mHolder.setText(R.id.tv_build_time, "创建时间："+CommonUtils.formatTime(orderDetails.getOrderTime()));
		
	}

}
