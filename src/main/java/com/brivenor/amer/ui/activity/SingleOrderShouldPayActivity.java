/*
 * Lists every bill for the month given by the "date" extra and totals what is still unpaid.
 * onCreate reads the extras, builds the list with a header view and requests MY_BILLS for that
 * date. onSuccess appends the returned bills, refreshes the adapter and fills in the header total
 * and deadline. The pay button walks billList again, skips state 3 bills, and passes the total,
 * the comma-joined bill ids and the number of bills to NowRefundActivity.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.entity.MyBills;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.repayment.NowRefundActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleOrderShouldPayActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    private RecyclerView recyclerView;
    private ArrayList<BillDetails> billList = new ArrayList<>();
    private MyBills myBills;
    private MultiLayoutAdapter adapter;
    private View headerView;
    private TextView allMoneyView;
    private TextView payTimeView;
    /**
     * Parsed as yyyy-MM-dd in allMoney. If parsing fails, the deadline text is not set.
     */
    private String date;
    /**
     * isCurrentMonth and isYuqi count as set only when 1, and they only choose the button label.
     */
    private int isCurrentMonth;
    private int isYuqi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_single_order_should_pay);

        initViews();

        // Must follow initViews, which reads the date that this request sends.
        requestBills();
    }

    private void requestBills() {
        TreeMap<String, Object> paramsMap = new TreeMap<>();
        paramsMap.put("type", -1);
        paramsMap.put("date", date);
        ApiClient apiClient = new ApiClient(this);
        apiClient.requestWithParams(this, ApiAction.MY_BILLS, paramsMap);
    }

    private void initViews() {

        date = getIntent().getStringExtra("date");
        isCurrentMonth = getIntent().getIntExtra("isCurrentMonth", 0);
        isYuqi = getIntent().getIntExtra("isYuqi", 0);
        recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
        // Inflated with no parent and handed to the adapter as its header, so the total and the
        // deadline scroll with the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.single_order_pay_header, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        allMoneyView = (TextView) headerView.findViewById(R.id.tv_all_money);
        payTimeView = (TextView) headerView.findViewById(R.id.tv_pay_time);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        mHolder.getView(R.id.bt_now).setOnClickListener(this);
        adapter = new MultiLayoutAdapter(this, billList, R.layout.item_single_order_pay_list);
        recyclerView.setAdapter(adapter);

        adapter.setHeaderView(headerView);
        // If either flag is 1 the label is 立即还款, otherwise it is 提前还款.
        if (isCurrentMonth == 1 || isYuqi == 1) {
            ((TextView) mHolder.getView(R.id.bt_now)).setText("立即还款");
        } else {
            ((TextView) mHolder.getView(R.id.bt_now)).setText("提前还款");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back://返回
                finish();
                break;

            case R.id.bt_now://立即还款
                StringBuffer idstr = new StringBuffer();
                // Does nothing until onSuccess has filled myBills and billList.
                if (myBills != null && billList.size() > 0) {
                    double payALL = 0;
                    int term = 0;
                    for (int i = 0; i < billList.size(); i++) {
                        // State 3 bills are left out of the count, the ids and the total, the same
                        // way as in allMoney.
                        if (billList.get(i).getState() != 3) {
                            term++;
                            idstr.append(billList.get(i).getId() + ",");
                            // Only a positive late fee is added, so both 0 and -1 add nothing.
                            // Example: a state 1 bill of 100 with fee 5, a state 0 bill of 200
                            // with fee -1, and a state 3 bill of 300 give term 2, payALL 305 and
                            // idstr "a,b,".
                            if (billList.get(i).getLateFee() > 0) {
                                payALL = payALL + billList.get(i).getMoney() + billList.get(i).getLateFee();
                            } else {
                                payALL = payALL + billList.get(i).getMoney();
                            }
                        }
                    }
                    // If every bill is in state 3, no payment screen is opened.
                    if (idstr.length() != 0) {
                        CommonUtils.log("idstr:" + idstr.toString());
                        // Drops the trailing comma, so "a,b," becomes "a,b".
                        String orderIdStr = idstr.toString().substring(0, idstr.length() - 1);
                        RepaymentPay repaymentPay=new RepaymentPay();
                        repaymentPay.setPayMoney(payALL);
                        repaymentPay.setOrderIdStr(orderIdStr);
                        repaymentPay.setPayTerm(term);
                        Intent intent = new Intent(this, NowRefundActivity.class);
                        intent.putExtra("data",repaymentPay);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(int apiActionCode, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            myBills = new MyBills(jsonObject);
            // Adds to whatever billList already holds; the list is not cleared here.
            billList.addAll(myBills.getBillList());
            CommonUtils.log("billSize:" + billList.size());
            adapter.notifyDataSetChanged();
            // Runs after the list is filled, because it sums billList.
            allMoney();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtils.log("result:" + data);
    }

    /**
     * Applies the same state and late-fee rules as the pay button, so the header total matches the
     * amount that will be paid.
     */
    private void allMoney() {
        double allMoney = 0.00;

        for (int i = 0; i < billList.size(); i++) {
            BillDetails billDetails = billList.get(i);
            if (billDetails.getState() != 3) {
                if (billDetails.getLateFee() > 0) {
                    allMoney = allMoney + billDetails.getMoney() + billDetails.getLateFee();
                } else {
                    allMoney = allMoney + billDetails.getMoney();
                }
            }
        }
        allMoneyView.setText("" + CommonUtils.formatMoney(allMoney));
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Turns the yyyy-MM-dd string into milliseconds so that CommonUtils.formatDate can
            // format it.
            String payTime = CommonUtils.formatDate(dateFormat.parse(date).getTime());
            payTimeView.setText("最迟还款时间：" + payTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Errors are ignored. The list stays empty and the pay button does nothing.
     */
    @Override
    public void onError(int apiActionCode, int errorCode, String errorMsg) {

    }
}
