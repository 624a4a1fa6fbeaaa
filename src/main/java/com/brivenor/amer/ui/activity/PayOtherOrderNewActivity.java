/*
 * Shows one installment order's bill terms in a checkable list and turns the chosen terms into a
 * repayment request for NowRefundNewActivity. Each onResume wipes the running totals and the
 * selection, then loadBillInfo requests BILL_INFO_NEW. onSuccess fills billDetails, and
 * fillBillInfo sums paid, unpaid and service amounts, flags overdue and in-progress terms, and
 * preselects terms up to the one matching the curTerm extra. Item checks go through selectUpTo and
 * the select-all row through toggleSelectAll. Both keep selectedPositions, each bill's selected
 * flag and the checkbox in step before updateTotalMoney refreshes the footer total.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.brivenor.amer.ui.activity.repayment.OverTimeBillNewActivity;
import com.brivenor.amer.ui.dialog.CustomAuthDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOtherOrderNewActivity extends BaseActivity implements
        View.OnClickListener, ApiClient.ApiCallback {

    private RecyclerView recyclerView;
    private MultiLayoutAdapter adapter;
    /**
     * Bill terms in list order; the adapter reads rows from this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<BillDetails> billDetails = new ArrayList<>();
    private int orderType;
    private int orderId;
    private boolean allSelected;
    /**
     * Indexes into billDetails of the terms chosen for payment; its size is compared with the
     * payable count to drive the select-all box, and its iteration order sets the order of IDs
     * sent on.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    private double selectedMoney;
    private CheckBox selectAllBox;
    /**
     * Count of terms with state 3, treated as repaid; both selection paths skip such terms.
     */
    private int paidCount;
    private View headerView;
    private TextView orderTypeText;
    /** 订单编号 */
    private TextView orderNumText, orderTimeText, oldMoneyText, serviceMoneyText, allPayMoneyText;
    /**
     * Parsed response, null until the first successful load, which is why updateTotalMoney and the
     * pay button check it.
     */
    private SingleBillDetalis billInfo;
    private double paidMoney, unpaidMoney, profit;
    /** 当前月份 */
    private int curTerm;
    private ImageView orderTypeIcon;
    private TextView termText;
    private TextView hasPayText;
    private TextView notPayText;
    /**
     * Unpaid terms whose getHyPayProcessing() is 1; they cannot be selected, and any such term
     * blocks the pay button.
     */
    private int processingCount;
    /**
     * Set when any unpaid term has a late fee above zero; together with a zero
     * getYuqiReceiveChannel() it diverts the pay button to the overdue dialog.
     */
    private boolean hasOverdue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_pay_other_order);
        // initArguments runs first so that orderId and orderType are set before onResume starts
        // the request, and initViews builds the adapter that onResume notifies.
        initArguments();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fillBillInfo accumulates every counter below with += and onSuccess appends with addAll,
        // so without this reset each return to the screen would double the list and the totals.
        billDetails.clear();
        adapter.notifyDataSetChanged();
        allSelected = false;
        selectedPositions.clear();
        selectedMoney = 0;
        paidCount = 0;
        paidMoney = 0;
        unpaidMoney = 0;
        profit = 0;
        processingCount = 0;
        hasOverdue = false;
        selectAllBox.setChecked(false);
        
        // The first load also happens here, since onResume follows onCreate.
        loadBillInfo();
    }

    private void initArguments() {
        mHolder.setText(R.id.topbar_name, "立即还款");
        Intent i = getIntent();
        // Missing extras default to 0, so curTerm 0 preselects only a term whose current term is
        // 0.
        curTerm = i.getIntExtra("curTerm", 0);
        orderId = getIntent().getIntExtra("orderId", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
    }

    private void initViews() {
        recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectAllBox = (CheckBox) mHolder.getView(R.id.checked);
        // Inflated without a parent and given to the adapter as a header row; its text views are
        // filled only after the bill data arrives.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_now_pay_header, null);
        orderTypeText = ((TextView) headerView.findViewById(R.id.tv_order_type));
        orderNumText = ((TextView) headerView.findViewById(R.id.tv_order_num));
        orderTimeText = ((TextView) headerView.findViewById(R.id.tv_order_time));
        orderTypeIcon = ((ImageView) headerView.findViewById(R.id.iv_order_type));
        termText = ((TextView) headerView.findViewById(R.id.tv_term));
        oldMoneyText = ((TextView) headerView.findViewById(R.id.tv_old_money));
        serviceMoneyText = ((TextView) headerView.findViewById(R.id.tv_service_money));
        allPayMoneyText = ((TextView) headerView.findViewById(R.id.tv_all_pay_money));
        hasPayText = ((TextView) headerView.findViewById(R.id.tv_has_pay));
        notPayText = ((TextView) headerView.findViewById(R.id.tv_not_pay));

        mHolder.getView(R.id.tv_refound).setOnClickListener(this);
        mHolder.getView(R.id.ll_check_all).setOnClickListener(this);
        mHolder.getView(R.id.tv_refound).setOnClickListener(this);

        adapter = new MultiLayoutAdapter(this, billDetails, R.layout.item_order_list);
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemCheckListener(new MultiLayoutAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int postion) {
                selectUpTo(postion);
            }
        });
    }

    /**
     * 选中当前Item和之前的所有
     *
     * @param position
     */
    private void selectUpTo(int position) {
        // For each payable term (not state 3 and not processing), the tapped term decides the
        // outcome. If it is now checked, terms at or before it are selected and added to
        // selectedPositions and later ones are unchecked. If it was unchecked, it and every later
        // term are cleared. Example: checking index 2 of terms 0 to 4 selects 0, 1 and 2.
        for (int i = 0; i < billDetails.size(); i++) {
            CommonUtils.log("isSelected:" + billDetails.get(position).isSelected());
            BillDetails bd = billDetails.get(i);
            if (bd.getState() != 3 && bd.getHyPayProcessing() != 1) {
                if (billDetails.get(position).isSelected()) {
                    if (i <= position) {
                        selectedPositions.add(i);
                        bd.setSelected(true);
                    } else {
                        bd.setSelected(false);
                    }
                } else {
                    if (i == position || i > position) {
                        if (selectedPositions.contains(i)) {
                            selectedPositions.remove(i);
                        }
                        bd.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // Select-all turns on only when the selected count equals the payable count; for
            // example, 6 terms with 2 paid and 1 processing need 3 selected.
            if (selectedPositions.size() != (billDetails.size() - paidCount - processingCount)) {
                allSelected = false;
                selectAllBox.setChecked(false);
            } else {
                allSelected = true;
                selectAllBox.setChecked(true);
            }
            CommonUtils.log("postionset:" + selectedPositions.toString() + ",size:" + selectedPositions.size());
            updateTotalMoney();
        }
    }

    private void updateTotalMoney() {
        // Rebuilt from scratch from selectedPositions on each call, so it tracks the current set.
        selectedMoney = 0;
        for (Integer i : selectedPositions) {
            BillDetails bd = billDetails.get(i);
            // A late fee of -1 means none: money 100 with fee 5 adds 105, and money 100 with fee
            // -1 adds 100.
            if(bd.getLateFee() != -1){
                selectedMoney += bd.getMoney() + bd.getLateFee();
            } else {
                selectedMoney += bd.getMoney();
            }
        }

        // With the select-all box checked on a free-service-fee order, the server's getPayMoney()
        // replaces the summed total and the hint is shown.
        if (selectAllBox.isChecked() && billInfo != null && (billInfo.getHasFreeServiceFee() == 1)) {
            mHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);
            ((TextView) mHolder.getView(R.id.tv_all_money)).setText("¥" + CommonUtils.formatMoney(billInfo.getPayMoney()));
        } else {
            mHolder.getView(R.id.tv_hint).setVisibility(View.GONE);
            ((TextView) mHolder.getView(R.id.tv_all_money)).setText("¥" + CommonUtils.formatMoney(selectedMoney));
        }
    }

    /**
     * 加载账单信息
     */
    private void loadBillInfo() {
        // The request is keyed by the order id and type read from the intent; TreeMap keeps the
        // parameter keys sorted.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("id", orderId);
        params.put("orderType", orderType);
        ApiClient apiClient = new ApiClient(this);
        apiClient.requestWithParams(this, ApiAction.BILL_INFO_NEW, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check_all:
                // Flips the box and sets allSelected to the box's old state; toggleSelectAll then
                // selects when the box was unchecked and clears when it was checked.
                if (selectAllBox.isChecked()) {
                    allSelected = true;
                    selectAllBox.setChecked(false);
                } else {
                    allSelected = false;
                    selectAllBox.setChecked(true);
                }
                toggleSelectAll();
                break;
            case R.id.tv_refound:
                // Checks run in this order: everything repaid, nothing selected, overdue terms
                // with a zero receive channel, then terms still processing; each one stops with a
                // toast or a dialog.
                if (billDetails.size() > 0 && paidCount == billDetails.size()) {
                    CommonUtils.showToast(this, "您已还清");
                    return;
                }
                if (billInfo != null && billDetails.size() > 0) {

                    if(selectedPositions.size() == 0){
                        CommonUtils.showToast(this,"未选中还款期数");
                        return;
                    }
                    if (billInfo.getYuqiReceiveChannel() == 0 && hasOverdue) {
                        showOverdueDialog();
                        return;
                    }

                    if(processingCount > 0){
                        CommonUtils.showToast(this,"您有账单正在还款中，请稍后还款");
                        return;
                    }

                    RepaymentPay rp = new RepaymentPay();
                    StringBuffer sb = new StringBuffer();
                    for (Integer i : selectedPositions) {
                        sb.append(billDetails.get(i).getId() + ",");
                    }
                    // Drops the trailing comma, so IDs 11 and 12 give "11,12," and then "11,12";
                    // selectedPositions is non-empty here, so at least one comma exists.
                    String str = sb.toString().substring(0, sb.length() - 1);
                    CommonUtils.log("string:" + sb.toString().substring(0, sb.length() - 1));

                    Intent intent = new Intent(this, NowRefundNewActivity.class);
                    rp.setPayTerm(selectedPositions.size());
                    //  若选中当月免息则  取最后一个账单ID  和账单总金额
                    if ((billInfo.getHasFreeServiceFee() == 1) && selectAllBox.isChecked()) {
                        // Extra type 1 marks this whole-order payment for NowRefundNewActivity;
                        // the other branch sends no type.
                        rp.setOrderIdStr(billDetails.get(billDetails.size() - 1).getId() + "");
                        intent.putExtra("type", 1);
                        rp.setPayMoney(billInfo.getPayMoney());
                    } else {//若其他则  取对应选中的账单ID拼接  和应还金额总值
                        rp.setOrderIdStr(str);
                        rp.setPayMoney(selectedMoney);
                    }
                    //随便取一条数据的通道值
                    rp.setChannel(billDetails.get(0).getChannel());
                    intent.putExtra("data", rp);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The right button opens OverTimeBillNewActivity and closes this screen; the left button only
     * dismisses the dialog.
     */
    private void showOverdueDialog() {
        final CustomAuthDialog dialog = new CustomAuthDialog(this);
        dialog.show();
        dialog.setRightText("去还款");
        dialog.setContentText("您当前有逾期账单，请及时还款");
        dialog.setListener(new CustomAuthDialog.AuthActionListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                Intent i = new Intent(PayOtherOrderNewActivity.this, OverTimeBillNewActivity.class);
                startActivity(i);
                dialog.dismiss();
                PayOtherOrderNewActivity.this.finish();
            }
        });
    }

    private void toggleSelectAll() {
        // Selecting skips paid and processing terms, while clearing skips only paid terms; either
        // way, the footer total is recomputed afterwards.
        if (!allSelected) {
            allSelected = true;

            for (int i = 0; i < billDetails.size(); i++) {
                if(billDetails.get(i).getState() == 3 || billDetails.get(i).getHyPayProcessing() == 1){
                    continue;
                }
                billDetails.get(i).setSelected(true);
                selectedPositions.add(i);
            }
            adapter.notifyDataSetChanged();
        } else {
            allSelected = false;
            for (int i = 0; i < billDetails.size(); i++) {
                if(billDetails.get(i).getState() == 3){
                    continue;
                }
                billDetails.get(i).setSelected(false);
                selectedPositions.remove(i);
            }
            adapter.notifyDataSetChanged();
        }
        updateTotalMoney();
        CommonUtils.log("positionset:" + selectedPositions.toString() + ",size:" + selectedPositions.size());
    }

    @Override
    public void onSuccess(int requestID, String response) {
        try {
            // A JSONException is only printed, which leaves billDetails empty and the header
            // unfilled.
            JSONObject data = new JSONObject(response);
            billInfo = new SingleBillDetalis(data);
            // Appends to the list that onResume cleared; fillBillInfo then derives the header and
            // the totals from it.
            billDetails.addAll(billInfo.getTermList());
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            fillBillInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtils.log("billInfo:" + response);
    }

    /**
     * 填充账单头信息
     */
    private void fillBillInfo() {
        // Values other than 0 to 3 leave the type label and icon as the layout set them.
        switch (orderType) {
            case 0:
                orderTypeText.setText("商城订单");
                orderTypeIcon.setBackgroundResource(R.mipmap.ic_mall);
                break;
            case 1:
                orderTypeText.setText("白条订单");
                orderTypeIcon.setBackgroundResource(R.mipmap.ic_cash_empty);
                break;
            case 2:
                orderTypeText.setText("充值订单");
                orderTypeIcon.setBackgroundResource(R.mipmap.ic_recharge);
                break;
            case 3:
                orderTypeText.setText("商家订单");
                orderTypeIcon.setBackgroundResource(R.mipmap.ic_merchant);
                break;
        }

        for (int i = 0; i < billDetails.size(); i++) {
            BillDetails bd = billDetails.get(i);
            // Service profit sums money minus prime cost over every term, paid or not; the header
            // shows it and adds it to the price for the total.
            profit += bd.getMoney() - bd.getPrimeCost();

            // Only an unpaid term with a late fee above zero counts as overdue; -1 and 0 both mean
            // no fee, as in the sums below.
            if (!hasOverdue && billDetails.get(i).getLateFee() > 0 && billDetails.get(i).getState() != 3) {
                hasOverdue = true;
            }

            if(bd.getState() != 3){
                //  待还
                if(bd.getLateFee() == 0 || bd.getLateFee() == -1){
                    unpaidMoney += bd.getMoney();
                } else {
                    unpaidMoney += (bd.getLateFee() + bd.getMoney());
                }
                if(bd.getHyPayProcessing() == 1) {
                    processingCount++;
                }
            } else {
                //  已还
                if(bd.getLateFee() == 0 || bd.getLateFee() == -1){
                    paidMoney += bd.getMoney();
                } else {
                    paidMoney = paidMoney + bd.getLateFee() + bd.getMoney();
                }
                paidCount++;
                //  全部还清
                if (paidCount == billDetails.size()) {
                    ((TextView) mHolder.getView(R.id.tv_refound)).setText("已还清");
                }
            }
        }
        CommonUtils.log("curterm:" + curTerm);
        // Preselects the first term matching curTerm. Setting its flag first makes selectUpTo
        // treat it as checked, so it and all earlier payable terms join the selection.
        for (int i = 0; i < billDetails.size(); i++) {
            BillDetails p = billDetails.get(i);
            if (p.getCurrentTerm() == curTerm) {
                CommonUtils.log("term:" + p.getCurrentTerm());
                p.setSelected(true);
                adapter.notifyDataSetChanged();
                selectUpTo(i);
                break;
            }
        }
        orderNumText.setText("订单号：" + billInfo.getOrderNum());
        orderTimeText.setText("订单日期：" + CommonUtils.formatDate(billInfo.getOrderTime()));
        // Only state 3 is subtracted, so terms still processing count as remaining.
        termText.setText("剩余期数：" + (billDetails.size() - paidCount));
        oldMoneyText.setText(String.format("%.2f", billInfo.getPrice()));
        serviceMoneyText.setText(String.format("%.2f", profit));
        allPayMoneyText.setText(String.format("%.2f", (profit + billInfo.getPrice())));
        // Html.fromHtml renders the font tag so that the amount shows in colour.
        hasPayText.setText(Html.fromHtml("已还（元）：" + "<font color='#f98638'>" + String.format("%.2f", paidMoney) + "</font>"));
        notPayText.setText(Html.fromHtml("待还（元）：" + "<font color='#f98638'>" + String.format("%.2f", unpaidMoney) + "</font>"));
        CommonUtils.log("positonSet:" + selectedPositions.toString() + ",size:" + selectedPositions.size() + ",hasPayNum:" + paidCount);

        // Covers the case where no term matched curTerm, since selectUpTo has otherwise already
        // refreshed the footer.
        updateTotalMoney();
    }

    @Override
    public void onError(int requestID, int errCode, String errInfo) {

    }


}
