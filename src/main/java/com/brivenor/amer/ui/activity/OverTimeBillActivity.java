/*
 * Shows the user's overdue bills grouped by latest payment date, under a header with the total
 * debt, the total late fee and the monthly pay day, plus a button to repay them all. onCreate
 * reads payDay from the intent, builds the list with a detached header view and requests
 * YUQI_BILLS. onSuccess parses each entry of "list" into bills. groupBillsByDate then rebuilds
 * displayList as, for each date in ascending order, a synthetic header entry of type 2 followed by
 * that date's bills. The pay button joins every bill id into a comma-separated string and sends
 * it, with the summed amount, to NowRefundActivity.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.BillDetailsAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.adapter.DividerItemDecoration;
import com.brivenor.amer.ui.activity.repayment.AllBillActivity;
import com.brivenor.amer.ui.activity.repayment.NowRefundActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逾期订单
 */

public class OverTimeBillActivity extends BaseActivity
        implements View.OnClickListener,ApiClient.ApiCallback{
    private RecyclerView recyclerView;
    private BillDetailsAdapter adapter;
    private ArrayList<BillDetails> bills = new ArrayList<>();//全部账单
    private View headerView;
    private TextView currentDebtText;//本期欠款
    private TextView lateFeeText;//违约金
    private TextView payTimeText;//还款日
    private ImageView allBillIcon;//账单入口
    /**
     * Keys are latest-payment timestamps. A TreeMap keeps them ascending, so the oldest due date
     * is listed first.
     */
    private TreeMap<Long,ArrayList<BillDetails>> billsByDate = new TreeMap<>();
    private ArrayList<ArrayList<BillDetails>> groupedBills = new ArrayList<>();
    /**
     * The list the adapter is built on, rebuilt in groupBillsByDate.
     */
    private ArrayList<BillDetails> displayList = new ArrayList<>();
    /**
     * Starts at 0 and is increased in groupBillsByDate by each bill's money plus its late fee.
     */
    private double totalMoney;//用于显示本期欠款
    private int payDay;//还款日
    /**
     * Taken from the reply and used as "now" when counting overdue days.
     */
    private long currentTimestamp;//服务器当前时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_over_time_bill);
        // payDay is read here, before the request, so it is set by the time groupBillsByDate
        // writes the pay-day text.
        initTopBar();
        initViews();
        requestBillDetails();
    }

    private void initTopBar(){
        mHolder.setText(R.id.topbar_name,"逾期账单");
        Intent intent = getIntent();
        payDay = intent.getIntExtra("payDay",0);//还款日
    }

    private void requestBillDetails(){
        new ApiClient(this).request(this, ApiAction.YUQI_BILLS);
    }

    private void initViews(){
        // Inflated without a parent and attached through setHeaderView; its text views are filled
        // only after the data arrives.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_over_time_order_header,null);
        recyclerView = (RecyclerView)mHolder.getView(R.id.recyclerview);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        mHolder.getView(R.id.tv_now_pay).setOnClickListener(this);
        currentDebtText = (TextView)headerView.findViewById(R.id.tv_current_debt);
        lateFeeText = (TextView)headerView.findViewById(R.id.tv_late_fee_money);
        payTimeText = (TextView)headerView.findViewById(R.id.tv_pay_time);
        allBillIcon = (ImageView)headerView.findViewById(R.id.iv_all_bill);
        allBillIcon.setOnClickListener(this);
        adapter = new BillDetailsAdapter(displayList,this, R.layout.item_over_time_order,R.layout.item_over_time_order2);
        recyclerView.setAdapter(adapter);
        adapter.setHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_now_pay:
                // Returning on an empty list also keeps substring from running on an empty buffer,
                // where an end index of -1 would throw.
                if(bills.isEmpty() || bills.size() == 0)return;
                StringBuffer buf = new StringBuffer();
                for(int i = 0;i < bills.size();i++){
                    buf.append(bills.get(i).getId() + ",");
                }
                // Drops the trailing comma; for example, ids 12 and 15 give "12,15".
                String orderIds = buf.toString().substring(0,buf.length() - 1);
                CommonUtils.log("orderID:" + orderIds);
                RepaymentPay pay = new RepaymentPay();
                pay.setPayMoney(totalMoney);
                // The term count sent is the number of bills, not the number of date groups.
                pay.setPayTerm(bills.size());
                pay.setOrderIdStr(orderIds);
                Intent intent = new Intent(this, NowRefundActivity.class);
                intent.putExtra("data", pay);
                startActivity(intent);
                break;
            case R.id.iv_all_bill:
                startActivity(new Intent(this, AllBillActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess(int actionId, String result) {
        CommonUtils.log("result:" + result);
        // Both "current_timestamp" and "list" are required. A JSONException clears any bills
        // already added and skips the regrouping.
        try {
            JSONObject jsonObject = new JSONObject(result);
           currentTimestamp = jsonObject.getLong("current_timestamp");
            JSONArray array = jsonObject.getJSONArray("list");
            for(int i = 0;i < array.length();i++){
                BillDetails entity = new BillDetails(array.getJSONObject(i));
                bills.add(entity);
            }
            groupBillsByDate();
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            bills.clear();
            e.printStackTrace();
        }
    }

    private void groupBillsByDate(){
        billsByDate.clear();
        double lateFeeMoney = 0;
        for(int i =0;i < bills.size();i++){
            BillDetails entity = bills.get(i);
            // For example, bills of 100 with a fee of 5 and 50 with no fee give a header debt of
            // 155 and a late fee of 5.
            totalMoney += (entity.getMoney() + entity.getLateFee());
            lateFeeMoney += entity.getLateFee();
            // Bills are grouped by exact timestamp, so dates that differ by even one millisecond
            // form separate groups.
            if(billsByDate.containsKey(entity.getLatestPaymentDate())){
                billsByDate.get(entity.getLatestPaymentDate()).add(entity);
            }else {
                ArrayList<BillDetails> list = new ArrayList<>();
                list.add(entity);
                billsByDate.put(entity.getLatestPaymentDate(),list);
            }
        }
        //设置逾期头部相关信息
        currentDebtText.setText(CommonUtils.formatMoney(totalMoney));
        lateFeeText.setText("¥" + CommonUtils.formatMoney(lateFeeMoney));
        payTimeText.setText("还款日：每月" + payDay + "日");

        CommonUtils.log("hasSet:" + billsByDate.toString());
        for(Map.Entry<Long,ArrayList<BillDetails>> map : billsByDate.entrySet()){
            ArrayList<BillDetails> entityArrayList = map.getValue();
            groupedBills.add(entityArrayList);
        }
        displayList.clear();
        for(int i = 0;i<groupedBills.size();i++){
            ArrayList<BillDetails> billList = groupedBills.get(i);
            /*逾期天数*/
            int overTime = (int) ((currentTimestamp - billList.get(0).getLatestPaymentDate()) /1000/3600/24);
            // This local total shadows the field and sums only the current group.
            double totalMoney = 0;
            //计算每一个list的总金额
            for(int j = 0;j < billList.size();j++){
                BillDetails entity = billList.get(j);
                totalMoney += (entity.getMoney() + entity.getLateFee());
            }

            // A synthetic row that carries the group's total, date, bill count and overdue days;
            // type 2 marks it as a group header.
            BillDetails headerEntity = new BillDetails();
            headerEntity.setAllBillMoney(totalMoney);
            headerEntity.setPayTime(billList.get(0).getLatestPaymentDate());
            headerEntity.setType(2);
            headerEntity.setTerm(billList.size());
            headerEntity.setOverTime(overTime);

            displayList.add(headerEntity);//添加分组标题
            // Each group header is followed immediately by its own bills, in the order they
            // arrived.
            displayList.addAll(billList);//添加该分组的所有账单记录

        }
    }

    @Override
    public void onError(int actionId, int errorCode, String msg) {

    }
}
