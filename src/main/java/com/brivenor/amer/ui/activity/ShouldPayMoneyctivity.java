/*
 * Shows one installment bill that the caller passes as the "data" extra, and offers to pay it,
 * view its agreement or open other orders. onCreate looks up the views and then fills them from
 * the BillDetails. A late fee of -1 marks a bill with no overdue charge, and that test decides
 * both the amount shown and the amount sent on. In onClick the repay button either closes the
 * screen for state 3 or builds a single-term RepaymentPay with the same total and starts
 * NowRefundNewActivity.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;

public class ShouldPayMoneyctivity extends BaseActivity implements View.OnClickListener {
    private TextView shouldPayText;
    private TextView serviceMoneyText;
    private TextView timeAndTermText;//最迟还款时间  当前为第4期（4/12），该笔订单分12期还完
    /**
     * Set in bindData and read again in onClick, so the amount sent for payment comes from the
     * same object as the amount shown.
     */
    private BillDetails billDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_should_pay_moneyctivity);
        initViews();
        // Must run after initViews, because it writes into the TextViews that initViews looks up.
        bindData();
    }

    private void initViews() {
        shouldPayText = (TextView) mHolder.getView(R.id.tv_should_pay);
        serviceMoneyText = (TextView) mHolder.getView(R.id.tv_service_money);
        timeAndTermText = (TextView) mHolder.getView(R.id.tv_time_and_term);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
        mHolder.getView(R.id.rl_pay_other_order).setOnClickListener(this);
        mHolder.getView(R.id.bt_now).setOnClickListener(this);
        mHolder.getView(R.id.rl_coperation).setOnClickListener(this);
    }

    private void bindData() {
        billDetails = (BillDetails) getIntent().getSerializableExtra("data");
        // Any late fee other than -1, including 0, takes the overdue branch. For example, money
        // 500 and late fee 25 shows 525 as the total and 25 in the overdue row. With a fee of -1
        // it shows 500 and the latest payment date instead of the overdue rows.
        if(billDetails.getLateFee()!=-1){
            shouldPayText.setText(CommonUtils.formatMoney((billDetails.getMoney()+billDetails.getLateFee())));
            timeAndTermText.setText("当前为第" + (billDetails.getCurrentTerm()) + "期(" + (billDetails.getCurrentTerm()) + "/" + billDetails.getTerm() + ")，该笔订单分" + (billDetails.getTerm()) + "期还完");
            mHolder.getView(R.id.iv_over_time).setVisibility(View.VISIBLE);
            mHolder.getView(R.id.rl_over_time).setVisibility(View.VISIBLE);
            mHolder.setText(R.id.tv_all,"¥ "+CommonUtils.formatMoney((billDetails.getMoney()+billDetails.getLateFee())));
            mHolder.setText(R.id.tv_over_money,"¥ "+CommonUtils.formatMoney(billDetails.getLateFee()));

        }else{
            shouldPayText.setText(CommonUtils.formatMoney(billDetails.getMoney()));
            // Only the no-overdue branch puts the latest payment date line before the term text.
            timeAndTermText.setText("最迟还款时间：" + CommonUtils.formatDate(billDetails.getLatestPaymentDate())+"\n当前为第" + (billDetails.getCurrentTerm()) + "期(" + (billDetails.getCurrentTerm()) + "/" + billDetails.getTerm() + ")，该笔订单分" + (billDetails.getTerm()) + "期还完");
            mHolder.getView(R.id.iv_over_time).setVisibility(View.GONE);
            mHolder.getView(R.id.rl_over_time).setVisibility(View.GONE);
            mHolder.setText(R.id.tv_all,"¥ "+CommonUtils.formatMoney((billDetails.getMoney())));

        }
        // The service fee is money minus prime cost, whichever branch ran above. For example,
        // money 110 and prime cost 100 gives "¥ " plus formatMoney(10).
        serviceMoneyText.setText("¥ " + CommonUtils.formatMoney((billDetails.getMoney() - billDetails.getPrimeCost())));
        // Order types 0 to 3 each pick an icon and label. Types 0, 2 and 3 also show the goods
        // title row. Type 1, or any other value, leaves that row as the layout has it.
        if(billDetails.getOrderType()==0){
            mHolder.getView(R.id.iv_cash).setBackgroundResource(R.mipmap.ic_mall);
            ((TextView)mHolder.getView(R.id.tv_cash)).setText("商城购物");
            mHolder.getView(R.id.rl_goods_explain).setVisibility(View.VISIBLE);
            ((TextView)mHolder.getView(R.id.tv_goods_title)).setText(billDetails.getTitle());
            ((TextView)mHolder.getView(R.id.tv_all_money)).setText("消费金额");
        }else if(billDetails.getOrderType()==1){
            mHolder.getView(R.id.iv_cash).setBackgroundResource(R.mipmap.ic_cash);
            ((TextView)mHolder.getView(R.id.tv_cash)).setText("现金白条");
            ((TextView)mHolder.getView(R.id.tv_all_money)).setText("总金额");

        }else if(billDetails.getOrderType()==2){
            mHolder.getView(R.id.iv_cash).setBackgroundResource(R.mipmap.ic_recharge);
            ((TextView)mHolder.getView(R.id.tv_cash)).setText("充值业务");
            mHolder.getView(R.id.rl_goods_explain).setVisibility(View.VISIBLE);
            ((TextView)mHolder.getView(R.id.tv_goods_title)).setText(billDetails.getTitle());
            ((TextView)mHolder.getView(R.id.tv_all_money)).setText("消费金额");

        }else if(billDetails.getOrderType()==3){
            mHolder.getView(R.id.iv_cash).setBackgroundResource(R.mipmap.ic_recharge);
            ((TextView)mHolder.getView(R.id.tv_cash)).setText("商户业务");
            mHolder.getView(R.id.rl_goods_explain).setVisibility(View.VISIBLE);
            ((TextView)mHolder.getView(R.id.tv_goods_title)).setText(billDetails.getTitle());
            ((TextView)mHolder.getView(R.id.tv_all_money)).setText("消费金额");

        }

        ((TextView) mHolder.getView(R.id.tv_money)).setText("¥ " + CommonUtils.formatMoney((billDetails.getPrimeCost() *billDetails.getTerm())));
        ((TextView) mHolder.getView(R.id.tv_term)).setText("（共" + billDetails.getTerm() + "期）");
        ((TextView) mHolder.getView(R.id.tv_add_time)).setText(CommonUtils.formatDate(billDetails.getAddTime()) + "生成");

        // State 3 changes both the button label and what onClick does with the button.
        if (billDetails.getState() == 3) {
            ((TextView) mHolder.getView(R.id.bt_now)).setText("知道了");
        } else {
            ((TextView) mHolder.getView(R.id.bt_now)).setText("立即还款");
        }
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_now://立即还款
                if(billDetails!=null){
                    // For state 3 the button only closes the screen, and no payment is started.
                    if (billDetails.getState() == 3) {
                        finish();
                    }else {
                        RepaymentPay repaymentPay=new RepaymentPay();
                        // Uses the same -1 test as bindData, so the amount paid equals the total
                        // shown on screen.
                        if(billDetails.getLateFee()!=-1){
                            repaymentPay.setPayMoney(billDetails.getMoney()+billDetails.getLateFee());
                        }else{
                            repaymentPay.setPayMoney(billDetails.getMoney());
                        }
                        // This screen covers a single installment, so the pay term is 1.
                        repaymentPay.setPayTerm(1);
                        // The order-id string carries the bill's own id, not getOrderId.
                        repaymentPay.setOrderIdStr(billDetails.getId()+"");
                        Intent intent = new Intent(this, NowRefundNewActivity.class);
                        intent.putExtra("data",repaymentPay);
                        startActivity(intent);
                    }
                }

                break;
            case R.id.rl_pay_other_order:
                Intent intent = new Intent(this, PayOtherOrderNewActivity.class);
                // Passes the order id and type so the next screen can find the related order.
                intent.putExtra("orderId",billDetails.getOrderId());
                intent.putExtra("orderType",billDetails.getOrderType());
                startActivity(intent);
                break;
            case R.id.rl_coperation:
                // Types 0, 2 and 3 open the agreement with orderType 1. Every other type,
                // including 1, uses orderType 2.
                if(billDetails.getOrderType()==0||
                        billDetails.getOrderType()==2||
                        billDetails.getOrderType()==3){
                    CommonUtils.log("orderid:"+billDetails.getOrderId());
                    // The session cookie is sent in the query string of the page URL.
                    app.openWebPage(this,"bestSignAgreementPreviewFTL?cookie=" + mSession.getCookie() + "&orderType=" + 1 + "&orderId=" + billDetails.getOrderId(), "");
                }else {
                    app.openWebPage(this,"bestSignAgreementPreviewFTL?cookie=" + mSession.getCookie() + "&orderType=" + 2 + "&orderId=" + billDetails.getOrderId(), "");

                }

                break;
        }
    }

}
