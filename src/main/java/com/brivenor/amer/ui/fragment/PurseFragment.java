/*
 * Shows the user's credit limits and current bill on the purse screen and routes taps to
 * identification, cash, bill, recharge and invite screens. refresh starts a chain: without a login
 * cookie it draws fixed placeholder values; otherwise a CREDIT_PACKET_INFO request fills
 * creditInfo. updateCreditInfo then either draws the unidentified placeholder or requests
 * CREDIT_INFO, whose reply fills identifyInfo for updateBillInfo. onClick reads the same two
 * fields to pick a destination, so taps act on whatever the last replies left there.
 */
package com.brivenor.amer.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.CreditInfo;
import com.brivenor.amer.common.entity.PurseIdentifyInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.AllBillNewActivity;
import com.brivenor.amer.ui.activity.CashMoneyActivity;
import com.brivenor.amer.ui.activity.InviteFriendActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;
import com.brivenor.amer.ui.activity.NextBillActivity;
import com.brivenor.amer.ui.activity.NowMonthPayActivity;
import com.brivenor.amer.ui.activity.OverTimeBillActivity;
import com.brivenor.amer.ui.activity.RechargeCenterActivity;
import com.brivenor.amer.ui.activity.repayment.AllBillActivity;
import com.brivenor.amer.ui.activity.repayment.NextBillNewActivity;
import com.brivenor.amer.ui.activity.repayment.OverTimeBillNewActivity;
import com.brivenor.amer.ui.activity.repayment.ThisTermShouldPayActivity;
import com.brivenor.amer.ui.dialog.TwoButtonDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe:钱袋界面
 */

public class PurseFragment extends BaseFragment implements View.OnClickListener, ApiClient.ApiCallback {
    private TextView tvAvailableMoney;//可用额度
    private TextView tvCanCashMoney;//可取现额度
    private TextView tvBillStatus;//账单状态
    private TextView tvPayDay;//还款日
    private TextView tvBillDay;//出账日
    private TextView tvBillMoney;//还款额
    private TextView tvOverdueMoney;//逾期金额
    private ImageView ivUserStatus;
    /**
     * Cleared at the start of every resumed refresh and set again from the CREDIT_PACKET_INFO
     * reply; null means no credit data has arrived for the current refresh.
     */
    private CreditInfo creditInfo;//额度数据
    /**
     * Set from each CREDIT_INFO reply, null if Gson yields null; refresh does not clear it.
     */
    private PurseIdentifyInfo identifyInfo;//钱袋界面账单信息
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purse_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * initViews only binds views, and within this class only the handler calls this method. When
     * the fragment is not resumed, it posts message 0 and the handler calls back here, repeating
     * until isResumed is true, so a refresh asked for while paused runs once the fragment resumes.
     */
    public synchronized void refresh() {
        if (isResumed()) {
            // Dropping the old data first means taps on the user-status icon and the more-cash row
            // do nothing until the new credit reply arrives.
            creditInfo = null;
            // No login cookie: the same fixed amounts and not-yet-generated dates as an
            // unidentified user, but with the not-logged-in icon and the invite row shown.
            if (TextUtils.isEmpty(appHelper.getCookie())) {
                tvAvailableMoney.setText("¥8000.00");
                tvCanCashMoney.setText("可取现¥3000.00");
                tvPayDay.setText("还款日：尚未生成");
                tvBillDay.setText("出账日：尚未生成");
                ivUserStatus.setImageResource(R.mipmap.ic_purse_no_login);
                tvBillStatus.setVisibility(View.GONE);
                tvOverdueMoney.setVisibility(View.GONE);
                tvBillMoney.setVisibility(View.VISIBLE);
                tvBillMoney.setText("暂无账单");
                // color_black2 marks the no-bill text; the overdue state switches the amount to
                // color_red4.
                tvBillMoney.setTextColor(activity.getResources().getColor(R.color.color_black2));
                contentHolder.getView(R.id.ll_invite_friend).setVisibility(View.VISIBLE);
            } else {
                // The reply arrives in onSuccess under CREDIT_PACKET_INFO.code and continues the
                // chain.
                new ApiClient(activity).request(this, ApiAction.CREDIT_PACKET_INFO);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    private void initViews() {
        tvAvailableMoney = (TextView) contentHolder.getView(R.id.tv_avilible_money);
        tvCanCashMoney = (TextView) contentHolder.getView(R.id.tv_can_cash_money);
        tvBillStatus = (TextView) contentHolder.getView(R.id.tv_bill_status);
        tvPayDay = (TextView) contentHolder.getView(R.id.tv_pay_day);
        tvBillDay = (TextView) contentHolder.getView(R.id.tv_bill_day);
        ivUserStatus = (ImageView) contentHolder.getView(R.id.iv_user_status);
        tvBillMoney = (TextView) contentHolder.getView(R.id.tv_bill_money);
        tvOverdueMoney = (TextView) contentHolder.getView(R.id.tv_yuqi_money);
        // All five clickable views share onClick, which switches on the view id.
        contentHolder.getView(R.id.iv_user_status).setOnClickListener(this);
        contentHolder.getView(R.id.ll_more_cash).setOnClickListener(this);
        contentHolder.getView(R.id.ll_now_cash).setOnClickListener(this);
        contentHolder.getView(R.id.ll_invite_friend).setOnClickListener(this);
        contentHolder.getView(R.id.ll_recharge_center).setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestId, String result) {
        // Both requests share this callback and are told apart by requestId.
        if (requestId == ApiAction.CREDIT_PACKET_INFO.code) {
            CommonUtils.log("result:" + result);
            try {
                // A JSONException here skips updateCreditInfo, so the screen keeps what it showed
                // and creditInfo keeps its old value, which is null after a refresh.
                JSONObject jsonObject = new JSONObject(result);
                creditInfo = new CreditInfo(jsonObject);
                // state 1 shows the invite row, 0 hides it while keeping its space (INVISIBLE),
                // and any other value leaves it as it was.
                if (creditInfo.getState() == 1){
                    contentHolder.getView(R.id.ll_invite_friend).setVisibility(View.VISIBLE);
                }else if (creditInfo.getState() == 0){
                    contentHolder.getView(R.id.ll_invite_friend).setVisibility(View.INVISIBLE);
                }
                updateCreditInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestId == ApiAction.CREDIT_INFO.code) {
            CommonUtils.log("result:" + result);
            // Gson gives null for an empty reply, and then the bill area is left as it was. A reply
            // that lands after a newer refresh cleared creditInfo is left to that refresh's chain.
            identifyInfo = new Gson().fromJson(result, PurseIdentifyInfo.class);
            if (identifyInfo != null && creditInfo != null) {
                updateBillInfo();
            }
        }
    }

    /**
     * Failures are ignored: the views keep their last values, and after a refresh creditInfo stays
     * null, so the user-status and more-cash taps do nothing until a later refresh succeeds.
     */
    @Override
    public void onError(int requestId, int error, String msg) {

    }

    /**
     * 更新额度信息
     */
    private void updateCreditInfo() {
        if (creditInfo != null) {
            // Any hasIdentified value other than 1 counts as unidentified and gets fixed
            // placeholder amounts with the identify icon; identified users need a second request,
            // CREDIT_INFO, before the bill area is drawn.
            if (creditInfo.getHasIdentified() != 1) {
                    tvAvailableMoney.setText("¥8000.00");
                    tvCanCashMoney.setText("可取现¥3000.00");
                    tvPayDay.setText("还款日：尚未生成");
                    tvBillDay.setText("出账日：尚未生成");
                    ivUserStatus.setImageResource(R.mipmap.ic_to_identify);
                    tvBillStatus.setVisibility(View.GONE);
                    tvOverdueMoney.setVisibility(View.GONE);
                    tvBillMoney.setVisibility(View.VISIBLE);
                    tvBillMoney.setText("暂无账单");
                    tvBillMoney.setTextColor(activity.getResources().getColor(R.color.color_black2));
            } else {
                // Only this line requests CREDIT_INFO, so identifyInfo is only refreshed for
                // identified users.
                new ApiClient(context).request(this, ApiAction.CREDIT_INFO);
            }
        }
    }

    /**
     * 更新用户已认证信息
     */
    private void updateBillInfo() {
        // Uses creditInfo from the CREDIT_PACKET_INFO reply of the same refresh. Amounts use two decimals, e.g. 1234.5 shows as ¥1234.50.
        tvAvailableMoney.setText("¥" + String.format("%.2f", creditInfo.getAvailableMoney()).toString());
        tvCanCashMoney.setText("可取现¥" + String.format("%.2f", creditInfo.getCreditAvailableMoney()).toString());
        // A day of 0 means not yet generated; otherwise the number goes into the text, e.g.
        // paymentDay 15 gives a monthly line ending in 15 and the before-day wording.
        if (creditInfo.getPaymentDay() == 0) {
            tvPayDay.setText("还款日：尚未生成");
        } else {
            tvPayDay.setText("还款日：每月" + creditInfo.getPaymentDay() + "日前还款");
        }
        if (creditInfo.getBillDay() == 0) {
            tvBillDay.setText("出账日：尚未生成");
        } else {
            tvBillDay.setText("出账日：每月" + creditInfo.getBillDay() + "日");
        }
        // hasBill 0 is the no-bill state; otherwise the first matching case wins: overdue, then a
        // nonzero current-month debt, then a nonzero next-month debt, then fully paid. onClick
        // tests the same order, so each drawn state lines up with the screen a tap opens.
        if (identifyInfo.getHasBill() == 0) {
            ivUserStatus.setImageResource(R.mipmap.ic_purse_now_cash2);
            tvBillStatus.setVisibility(View.GONE);
            tvOverdueMoney.setVisibility(View.GONE);
            tvBillMoney.setVisibility(View.VISIBLE);
            tvBillMoney.setText("暂无账单");
            tvBillMoney.setTextColor(activity.getResources().getColor(R.color.color_black2));

        } else {
            if (identifyInfo.getHasYuqiBefore() == 1) {
                ivUserStatus.setImageResource(R.mipmap.ic_purse_now_pay);
                tvBillStatus.setVisibility(View.VISIBLE);
                tvBillStatus.setText("逾期金额：");
                tvBillStatus.setTextColor(getResources().getColor(R.color.color_red4));
                tvOverdueMoney.setVisibility(View.VISIBLE);
                // The overdue state shows getMoney as the red amount and getLateFee in brackets,
                // e.g. money 520.0 and lateFee 20.0 show ¥520.00 with a ¥20.00 late-fee note.
                tvOverdueMoney.setText("(含逾期费用¥" + String.format("%.2f", identifyInfo.getLateFee()) + ")");
                tvBillMoney.setVisibility(View.VISIBLE);
                tvBillMoney.setText("¥" + String.format("%.2f", identifyInfo.getMoney()));
                tvBillMoney.setTextColor(getResources().getColor(R.color.color_red4));
            } else if (identifyInfo.getCurMonthDebt() != 0) {
                ivUserStatus.setImageResource(R.mipmap.ic_purse_look_bill);
                tvBillStatus.setVisibility(View.VISIBLE);
                tvBillStatus.setText("本期待还：");
                tvBillStatus.setTextColor(getResources().getColor(R.color.color_black));
                tvOverdueMoney.setVisibility(View.GONE);
                tvBillMoney.setVisibility(View.VISIBLE);
                tvBillMoney.setText("¥" + String.format("%.2f", identifyInfo.getCurMonthDebt()));
                tvBillMoney.setTextColor(getResources().getColor(R.color.color_black2));

            } else if (identifyInfo.getNextMonthDebt() != 0) {
                ivUserStatus.setImageResource(R.mipmap.ic_purse_look_bill);
                tvBillStatus.setVisibility(View.VISIBLE);
                tvBillStatus.setText("本期已还清");
                tvBillStatus.setTextColor(getResources().getColor(R.color.color_black));
                tvOverdueMoney.setVisibility(View.GONE);
                tvBillMoney.setVisibility(View.VISIBLE);
                // Example: hasBill 1, not overdue, curMonthDebt 0 and nextMonthDebt 300.0 give the
                // paid-off status with a next-bill line of ¥300.00.
                tvBillMoney.setText("下期账单：¥" + String.format("%.2f", identifyInfo.getNextMonthDebt()));
                tvBillMoney.setTextColor(getResources().getColor(R.color.color_black2));
            } else {
                ivUserStatus.setImageResource(R.mipmap.ic_purse_look_bill);
                tvBillStatus.setVisibility(View.VISIBLE);
                tvBillStatus.setText("本期已还清");
                tvBillStatus.setTextColor(getResources().getColor(R.color.color_black));
                tvOverdueMoney.setVisibility(View.GONE);
                // Nothing owed now or next month: only the paid-off status stays, and the amount
                // line is hidden.
                tvBillMoney.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user_status: {
                // Without a login cookie the login prompt replaces every other action, and return
                // leaves onClick at once.
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                    return;
                }
                // Both branches need loaded credit data: with creditInfo null neither runs, and an
                // identified user also needs identifyInfo.
                if (creditInfo != null && creditInfo.getHasIdentified() != 1) {
                        Intent intent = new Intent(this.activity, MyIdentifyActivity.class);
                        intent.putExtra("isPurse", "0");
                        startActivity(intent);
                } else {
                    if (creditInfo != null && identifyInfo != null) {
                        // No bill yet opens the cash screen with creditInfo; otherwise the branch
                        // order matches updateBillInfo, and isPayForHy 0 selects the first screen
                        // of each pair, while any other value selects the second.
                        if (identifyInfo.getHasBill() == 0) {
                            Intent intent1 = new Intent(this.activity, CashMoneyActivity.class);
                            intent1.putExtra("data", creditInfo);
                            startActivity(intent1);
                        } else {
                            if (identifyInfo.getHasYuqiBefore() == 1) {//是否有逾期金额
                                if (identifyInfo.getIsPayForHy() == 0) {
                                    Intent intent2 = new Intent(this.activity, OverTimeBillActivity.class);
                                    // Only the isPayForHy 0 screens get extras: payDay here,
                                    // pamentDay and billDay for the current-term screen; the other
                                    // screens get none.
                                    intent2.putExtra("payDay", creditInfo.getPaymentDay());
                                    startActivity(intent2);
                                } else {
                                    startActivity(new Intent(this.activity, OverTimeBillNewActivity.class));
                                }
                            } else if (identifyInfo.getCurMonthDebt() != 0) {//本期待还
                                if (identifyInfo.getIsPayForHy() == 0) {
                                    Intent intent2 = new Intent(this.activity, NowMonthPayActivity.class);
                                    intent2.putExtra("pamentDay", creditInfo.getPaymentDay());
                                    intent2.putExtra("billDay", creditInfo.getBillDay());
                                    startActivity(intent2);
                                } else {
                                    startActivity(new Intent(this.activity, ThisTermShouldPayActivity.class));
                                }
                            } else if (identifyInfo.getNextMonthDebt() != 0) {//下期账单
                                if (identifyInfo.getIsPayForHy() == 0) {
                                    startActivity(new Intent(this.activity, NextBillActivity.class));
                                } else {
                                    startActivity(new Intent(this.activity, NextBillNewActivity.class));
                                }
                            } else {//都没有--账单详情
                                // A bill exists but nothing is overdue or owed, so the whole bill
                                // list opens.
                                if (identifyInfo.getIsPayForHy() == 0) {
                                    startActivity(new Intent(this.activity, AllBillActivity.class));
                                } else {
                                    startActivity(new Intent(this.activity, AllBillNewActivity.class));
                                }
                            }
                        }

                    }
                }
                break;
            }
            case R.id.ll_now_cash: {
                // Unlike the other rows, this one checks neither login nor loaded data; the cash
                // screen gets creditInfo as it stands, null before the first credit reply of a
                // refresh.
                Intent intent = new Intent(this.activity, CashMoneyActivity.class);
                intent.putExtra("data", creditInfo);
                startActivity(intent);
                break;
            }
            case R.id.ll_more_cash: {
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                    return;
                }
                // With no credit data loaded, the tap does nothing. Unidentified users get a
                // dialog whose confirm opens identification (isPurse "0", as the user-status tap
                // does) and whose cancel only closes it.
                if (creditInfo != null) {
                    if (creditInfo.getHasIdentified() != 1) {
                        final TwoButtonDialog dialog = new TwoButtonDialog(this.activity, "1分钟领取信用额度", "稍后再说", "马上认证");
                        dialog.show();
                        dialog.setListener(new TwoButtonDialog.TwoButtonListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(PurseFragment.this.activity, MyIdentifyActivity.class);
                                intent.putExtra("isPurse", "0");
                                startActivity(intent);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Identified users go to the identification screen with the boolean extra
                        // cashData true instead of isPurse.
                        Intent intent1 = new Intent(this.activity, MyIdentifyActivity.class);
                        intent1.putExtra("cashData", true);
                        startActivity(intent1);
                    }
                }


                break;
            }
            case R.id.ll_recharge_center: {
                // Recharge and invite only need a login cookie, not credit data.
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                    return;
                }
                startActivity(new Intent(this.activity, RechargeCenterActivity.class));
                break;
            }
            case R.id.ll_invite_friend:{
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                    return;
                }
                startActivity(new Intent(this.activity, InviteFriendActivity.class));
                break;
            }
            default:
                break;
        }
    }
}
