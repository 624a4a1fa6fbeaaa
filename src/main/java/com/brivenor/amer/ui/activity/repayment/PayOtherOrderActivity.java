/*
 * Shows one order's repayment terms in a list under a header of order facts, lets the user pick
 * which terms to repay, and hands the choice to NowRefundActivity. onCreate builds the views, then
 * requests the bill by the order id and type from the launching Intent. onSuccess fills termList
 * and calls showBillInfo, which totals the paid and unpaid amounts and preselects the term named
 * by the curTerm extra. Selection is held in two places that are kept in step: each BillDetails'
 * selected flag drives the adapter, while selectedPositions holds the indices used for the total
 * and the id string. updateSelection and toggleCheckAll change both, then updateTotalMoney
 * recomputes the sum shown.
 */
package com.brivenor.amer.ui.activity.repayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.entity.SingleBillDetalis;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即还款界面
 */
public class PayOtherOrderActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    /**
     * Terms of the order in response order; the adapter is built on this same list, so it is
     * changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<BillDetails> termList = new ArrayList<BillDetails>();
    /**
     * Indices into termList of selected terms not in state 3; these drive the money sum and the id
     * string, so they must match the items' selected flags.
     */
    private HashSet<Integer> selectedPositions = new HashSet<Integer>();
    /**
     * Check-all state read by toggleCheckAll: true means the next toggle clears every selectable
     * term, false means it selects them.
     */
    private boolean allSelected;
    private RecyclerView orderRecyclerView;
    private CheckBox checkAll;
    private MultiLayoutAdapter orderAdapter;
    private View headerView;
    private TextView typeText, nameText, orderNumText, orderTimeText, oldMoneyText, serviceMoneyText, allPayMoneyText, hintText;
    private SingleBillDetalis billDetails;
    /**
     * Running totals filled by showBillInfo; they are only added to, never reset.
     */
    private double paidMoney, unpaidMoney, totalProfit;
    private List<Integer> indexList = new ArrayList<Integer>();
    /**
     * Sum of money plus late fee over selectedPositions, recomputed by updateTotalMoney and sent
     * as the pay amount unless the full-payment case applies.
     */
    private double selectedMoney;
    /**
     * Number of terms in state 3, counted in showBillInfo; the check-all box is on when every
     * other term is selected.
     */
    private int paidTermCount;
    /**
     * Term number from the curTerm extra, default 0; the term with this currentTerm is preselected
     * once the bill loads.
     */
    private int curTerm;
    private int orderId;
    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_pay_other_order_old);
        // initViews must run before requestBillInfo so the adapter and check box exist by the time
        // the response arrives.
        initData();
        initViews();
        requestBillInfo();
    }

    private void initData() {
        mHolder.setText(R.id.topbar_name, "立即还款");
        curTerm = getIntent().getIntExtra("curTerm", 0);
    }


    private void initViews() {
        orderRecyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        checkAll = (CheckBox) mHolder.getView(R.id.checked);

        // Inflated without a parent and handed to the adapter as its header view, so the order
        // facts share the list's scrolling.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_now_pay_header_old, null);
        typeText = (TextView) headerView.findViewById(R.id.tv_type);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        orderNumText = (TextView) headerView.findViewById(R.id.tv_order_num);
        orderTimeText = (TextView) headerView.findViewById(R.id.tv_order_time);
        oldMoneyText = (TextView) headerView.findViewById(R.id.tv_old_money);
        serviceMoneyText = (TextView) headerView.findViewById(R.id.tv_service_money);
        allPayMoneyText = (TextView) headerView.findViewById(R.id.tv_all_pay_money);
        hintText = (TextView) headerView.findViewById(R.id.tv_hint);

        mHolder.getView(R.id.tv_refound).setOnClickListener(this);
        mHolder.getView(R.id.ll_check_all).setOnClickListener(this);
        mHolder.getView(R.id.tv_refound).setOnClickListener(this);

        orderAdapter = new MultiLayoutAdapter(this, termList, R.layout.item_order_list);
        orderAdapter.setHeaderView(headerView);
        orderRecyclerView.setAdapter(orderAdapter);
        // updateSelection decides between selecting and clearing by reading the tapped item's
        // selected flag.
        orderAdapter.setOnItemCheckListener(new MultiLayoutAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int pos) {
                updateSelection(pos);
            }
        });
    }

    /**
     * Keeps the selection contiguous from the start: selecting a term selects it and every earlier
     * term not in state 3 and clears later ones, while clearing a term clears it and every later
     * one. Example with five terms where term 0 is in state 3: selecting pos 2 gives
     * selectedPositions {1, 2}; clearing pos 1 afterwards removes 1 through 4, leaving {}. The
     * check box and total are refreshed inside the loop.
     */
    private void updateSelection(int pos) {
        for (int i = 0; i < termList.size(); i++) {
            CommonUtils.log("isSelected:" + termList.get(pos).isSelected());
            BillDetails item = termList.get(i);
            // Terms in state 3 are never touched here, so they stay out of selectedPositions.
            if (item.getState() != 3) {
                //勾选一期账单，从这一期到逾期账单到所有账单前面全部勾上，选择一期账单包括逾期在内，前面全勾上
                if (termList.get(pos).isSelected()) {//勾选
                    if (i <= pos) {//前面全选
                        selectedPositions.add(i);
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                } else if (i == pos || i > pos) {//取消当前及之后各期
                    if (selectedPositions.contains(i)) {
                        selectedPositions.remove(i);
                    }
                    item.setSelected(false);
                }
                orderAdapter.notifyDataSetChanged();
            }
            // Check-all is on only when the number of selected indices equals the number of terms
            // not in state 3, e.g. 5 terms with 1 in state 3 needs 4 selected.
            if (selectedPositions.size() != (termList.size() - paidTermCount)) {
                allSelected = false;
                checkAll.setChecked(false);
            } else {
                allSelected = true;
                checkAll.setChecked(true);
            }
            CommonUtils.log("postionset:" + selectedPositions.toString() + ",size:" + selectedPositions.size());
            updateTotalMoney();
        }
    }

    /**
     * Sums money plus late fee for each selected index, adding only the money when the late fee is
     * -1. When check-all is on and the bill's hasFreeServiceFee is 1, the bottom bar shows the
     * bill's payMoney and its hint instead of the sum.
     */
    private void updateTotalMoney() {
        selectedMoney = 0;
        Iterator<Integer> iterator = selectedPositions.iterator();
        while (iterator.hasNext()) {
            BillDetails item = termList.get(iterator.next());
            if (item.getLateFee() != -1) {
                selectedMoney += (item.getMoney() + item.getLateFee());
            } else {
                selectedMoney += item.getMoney();
            }
        }
        if (checkAll.isChecked() && billDetails != null) {
            if (!(billDetails.getHasFreeServiceFee() == 1)) {
                mHolder.getView(R.id.tv_hint).setVisibility(View.GONE);
                ((TextView) mHolder.getView(R.id.tv_all_money)).setText("¥" + CommonUtils.formatMoney(selectedMoney));
            } else {
                mHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);
                ((TextView) mHolder.getView(R.id.tv_all_money)).setText("¥" + CommonUtils.formatMoney(billDetails.getPayMoney()));
            }
        } else {
            mHolder.getView(R.id.tv_hint).setVisibility(View.GONE);
            ((TextView) mHolder.getView(R.id.tv_all_money)).setText("¥" + CommonUtils.formatMoney(selectedMoney));
        }
    }

    /**
     * 请求账单信息
     */
    private void requestBillInfo() {
        // orderType is also read later by showBillInfo to choose the header label.
        orderId = getIntent().getIntExtra("orderId", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
        // Parameters go in a TreeMap, so ApiClient receives them ordered by key.
        TreeMap<String, Object> billInfoArg = new TreeMap<String, Object>();
        billInfoArg.put("id", orderId);
        billInfoArg.put("orderType", orderType);
        ApiClient nowPayClient = new ApiClient(this);
        // The result comes back to this activity's onSuccess or onError.
        nowPayClient.requestWithParams(this, ApiAction.BILL_INFO_NEW, billInfoArg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The box is flipped by hand here and allSelected set to its old state, so
            // toggleCheckAll makes the matching change: a checked box becomes unchecked and clears
            // all selectable terms, an unchecked one becomes checked and selects them.
            case R.id.ll_check_all:
                if (checkAll.isChecked()) {
                    allSelected = true;
                    checkAll.setChecked(false);
                } else {
                    allSelected = false;
                    checkAll.setChecked(true);
                }
                toggleCheckAll();
                break;
            case R.id.tv_refound://还款
                // When every term is in state 3 there is nothing left to pay, so only a toast is
                // shown.
                if (termList.size() > 0 && paidTermCount == termList.size()) {
                    CommonUtils.showToast(this, "您已还清");
                    break;
                }
                // Before the bill has loaded, the tap does nothing.
                if (billDetails != null && termList.size() > 0) {
                    if (selectedPositions.size() == 0) {
                        CommonUtils.showToast(this, "未选中还款期数");
                        break;
                    }

                    RepaymentPay pay = new RepaymentPay();
                    // Ids are joined with commas in the set's iteration order and the trailing
                    // comma is cut off, e.g. ids 101 and 102 give 101,102.
                    StringBuffer orderIds = new StringBuffer();
                    Iterator<Integer> iterator = selectedPositions.iterator();
                    while (iterator.hasNext()) {
                        orderIds.append(termList.get(iterator.next()).getId() + ",");
                    }
                    String string = orderIds.toString().substring(0, orderIds.length() - 1).toString();
                    CommonUtils.log("string:" + orderIds.toString().substring(0, orderIds.length() - 1).toString());

                    Intent intent = new Intent(this, NowRefundActivity.class);
                    // The term count is the number of selected indices in both branches below.
                    pay.setPayTerm(selectedPositions.size());
                    // With hasFreeServiceFee equal to 1 and all terms checked, only the last
                    // term's id is sent, with the bill's payMoney as the amount and type 1 on the
                    // Intent; otherwise every selected id and selectedMoney are sent.
                    if ((billDetails.getHasFreeServiceFee() == 1) && checkAll.isChecked()) {//只传最后一期的id
                        pay.setOrderIdStr("" + termList.get(termList.size() - 1).getId());
                        intent.putExtra("type", 1);//全选
                        pay.setPayMoney(billDetails.getPayMoney());
                    } else {
                        pay.setOrderIdStr(string);
                        pay.setPayMoney(selectedMoney);
                    }
                    intent.putExtra("data", pay);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * allSelected sets the direction: false selects every term not in state 3 and adds its index,
     * true clears them and removes their indices; terms in state 3 are left as they are.
     */
    private void toggleCheckAll() {
        if (!allSelected) {//false
            allSelected = true;
            for (int i = 0; i < termList.size(); i++){
                if (termList.get(i).getState() != 3) {
                    termList.get(i).setSelected(true);
                    selectedPositions.add(i);
                }
            }
            orderAdapter.notifyDataSetChanged();
        } else {//true
            allSelected = false;
            for (int i = 0; i < termList.size(); i++){
                if (termList.get(i).getState() != 3){
                    termList.get(i).setSelected(false);
                    selectedPositions.remove(i);
                }
            }
            orderAdapter.notifyDataSetChanged();
        }
        updateTotalMoney();
        CommonUtils.log("positionset:" + selectedPositions.toString() + ",size:" + selectedPositions.size());
    }

    @Override
    public void onSuccess(int action, String response) {
        // On a JSON error the stack trace is printed and the list and header stay empty.
        try {
            JSONObject jsonObject = new JSONObject(response);
            billDetails = new SingleBillDetalis(jsonObject);
            // termList must be filled before showBillInfo, which totals and preselects from it.
            termList.addAll(billDetails.getTermList());
            orderAdapter.notifyDataSetChanged();
            showBillInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtils.log("billInfo:" + response);
    }

    private void showBillInfo() {
        // orderType 0, 2 and 3 show the product title; 1 shows a fixed label with no name; any
        // other value leaves the header label unset.
        if (orderType == 0 || orderType == 2 || orderType == 3) {
            typeText.setText("商品名：");
            nameText.setText(billDetails.getTitle());
        } else if (orderType == 1) {
            typeText.setText("白条订单");
            nameText.setText("");
        }

        orderNumText.setText(billDetails.getOrderNum());
        orderTimeText.setText(CommonUtils.formatTime(billDetails.getOrderTime()));
        oldMoneyText.setText("¥ " + CommonUtils.formatMoney(billDetails.getPrice()));
        // Each term adds money minus primeCost to totalProfit. Terms not in state 3 add to
        // unpaidMoney, the rest to paidMoney and paidTermCount; a late fee of 0 or -1 is left out
        // of either sum.
        for (int i = 0; i < termList.size(); i++) {
            BillDetails item = termList.get(i);
            totalProfit += ((item.getMoney() - item.getPrimeCost()));
            if (item.getState() != 3) {
                if (item.getLateFee() != 0 && item.getLateFee() != -1)
                    unpaidMoney += (item.getLateFee() + item.getMoney());
                else
                    unpaidMoney += item.getMoney();
            } else {
                if (item.getLateFee() != 0 && item.getLateFee() != -1)
                    paidMoney += (item.getLateFee() + item.getMoney());
                else
                    paidMoney += item.getMoney();
                paidTermCount++;
                // When all terms are in state 3 the pay button reads as paid off, and onClick
                // stops a repayment in this case.
                if (paidTermCount == termList.size()){
                    ((TextView)mHolder.getView(R.id.tv_refound)).setText("已还清");
                }
            }
        }
        CommonUtils.log("curterm:" + curTerm);

        // paidTermCount is final by now, which updateSelection needs for its check-all test. Only
        // the first term whose currentTerm equals curTerm is selected, together with earlier
        // unpaid terms; if none matches, nothing is preselected.
        for (int i = 0; i < termList.size(); i++) {
            BillDetails item = termList.get(i);

            if (item.getCurrentTerm() == (curTerm)) {
                CommonUtils.log("term:" + item.getCurrentTerm());
                // The flag is set before calling updateSelection because it reads this flag to
                // choose selecting over clearing.
                item.setSelected(true);
                orderAdapter.notifyDataSetChanged();
                updateSelection(i);
                break;
            } else {
                continue;
            }
        }

        serviceMoneyText.setText("¥" + CommonUtils.formatMoney(totalProfit));
        // Total payable is the term profit plus the bill price, e.g. price 1000 and profit 120
        // give 1120.
        allPayMoneyText.setText("¥" + CommonUtils.formatMoney(totalProfit + billDetails.getPrice()));
        // Amounts are coloured with HTML font tags; the count of terms left is all terms minus
        // those in state 3.
        hintText.setText(Html.fromHtml("已还金额：" + "<font color='#f67426'>¥" + CommonUtils.formatMoney(paidMoney) + "</font>" +
                ";待还金额：" + "<font color='#f67426'>¥" + CommonUtils.formatMoney(unpaidMoney) + "</font>" +
                ";剩余<font color='#f67426'>" + (termList.size() - paidTermCount) + "期</font>未还。"));
        CommonUtils.log("positonSet:" + selectedPositions.toString() + ",size:" + selectedPositions.size() + ",hasPayNum:" + paidTermCount);
        // Refreshes the bottom bar even when no term was preselected.
        updateTotalMoney();
    }

    @Override
    public void onError(int action, int errorCode, String msg) {

    }
}
