/*
 * Lists the next period's bills, fetched with a MY_BILLS request of type 1, and heads the list
 * with their count and total. The bills list is shared in place with the adapter: the reply
 * appends to it and notifies the adapter. The repay button sums the bills whose state is 0 and
 * sends their total, count and comma-joined ids to NowRefundActivity in a RepaymentPay.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NextBillActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    private RecyclerView billList;
    private MultiLayoutAdapter billAdapter;
    /**
     * The adapter holds this same list instance, so it must be changed in place (clear, addAll),
     * never reassigned.
     */
    private ArrayList<BillDetails> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_next_bill);
        initViews();
        loadBills();
    }

    private void loadBills() {
        // Clearing before the request stops the reply from appending duplicates; onCreate is the
        // only caller shown, so it is normally empty here.
        if (bills.size() > 0) {
            bills.clear();
            billAdapter.notifyDataSetChanged();
        }
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("type", 1);
        new ApiClient(this).requestWithParams(this, ApiAction.MY_BILLS, param);
    }

    private void initViews() {
        billList = mHolder.getView(R.id.recyclerview);
        billList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        mHolder.getView(R.id.bt_now).setOnClickListener(this);
        billAdapter = new MultiLayoutAdapter(this, bills, R.layout.item_next_bill);
        billList.setAdapter(billAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.bt_now:
                // Only bills with state 0 are paid. For example, bills (id 7, state 0, 100), (id
                // 8, state 1, 80) and (id 9, state 0, 50) give money 150, term 2 and ids "7,9,".
                if (bills != null && bills.size() > 0) {
                    RepaymentPay paymentData = new RepaymentPay();
                    StringBuffer idStr = new StringBuffer();
                    int term = 0;
                    double money = 0;
                    for (int i = 0; i < bills.size(); i++) {
                        BillDetails bill = bills.get(i);
                        if (bill.getState() == 0) {
                            money += bill.getMoney();
                            idStr.append(bill.getId() + ",");
                            term++;
                        }
                    }
                    // No state-0 bill means no payment screen.
                    if (term == 0) break;
                    CommonUtils.log("term:" + term + ",idstr:" + idStr.toString().substring(0, idStr.length() - 1));
                    // Drops the trailing comma, which exists because term > 0 means at least one
                    // id was appended: "7,9," becomes "7,9".
                    String finalIdStr = idStr.toString().substring(0, idStr.length() - 1);
                    paymentData.setPayMoney(money);
                    paymentData.setPayTerm(term);
                    paymentData.setOrderIdStr(finalIdStr);
                    Intent intent1 = new Intent(NextBillActivity.this, NowRefundActivity.class);
                    intent1.putExtra("data", paymentData);
                    startActivity(intent1);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int action, String response) {
        if (action == ApiAction.MY_BILLS.code) {
            try {
                JSONObject body = new JSONObject(response);
                MyBills myBills = new MyBills(body);
                ArrayList<BillDetails> billList = myBills.getBillList();
                // Appended to the shared list, so the adapter sees the new bills after the notify.
                bills.addAll(billList);
                billAdapter.notifyDataSetChanged();
                double totalMoney = 0;
                // The header counts and sums every bill in this reply whatever its state, while
                // bt_now pays only state-0 bills, so the header total can exceed the amount paid.
                for (int i = 0; i < billList.size(); i++) {
                    double money = billList.get(i).getMoney();
                    totalMoney += money;
                }
                ((TextView) mHolder.getView(R.id.tv_bill_msg)).setText("下期账单共" + billList.size() + "笔，共" + CommonUtils.formatMoney(totalMoney) + "元");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int action, int status, String error) {

    }
}
