/*
 * Shows the current month's bills and lets the user start a repayment. onCreate reads the pay and
 * bill days from the launching intent, builds a RecyclerView with a header and footer that are
 * inflated once, then requests MY_BILLS. onSuccess rebuilds billList, the adapter and the header
 * text from the reply, and onNewIntent sends the request again when the intent carries
 * refresh=true. The click handler works from the bills and billList fields filled by the last
 * reply, so repayment does nothing until a reply has arrived.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brivenor.amer.ui.activity.repayment.AllBillActivity;
import com.brivenor.amer.ui.activity.repayment.NowRefundActivity;
import com.brivenor.amer.ui.dialog.TipDialog2;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NowMonthPayActivity extends BaseActivity implements
		View.OnClickListener, ApiClient.ApiCallback {

	private TextView marqueeView, currentDebtView;
	private TextView payDayView, billDayView, billMsgView, marqueeFocusView,
			footerTextView;
	private LinearLayout debtLayout, nextBillLayout;
	private View headerView, footerView;
	private ImageView allBillIcon, birdImage;
	private RecyclerView recyclerView;
	/**
	 * Last parsed MY_BILLS reply; it is null until the first success, which the repayment branch
	 * of onClick checks for.
	 */
	private MyBills bills;
	private MultiLayoutAdapter adapter;
	/**
	 * Cleared and refilled on each reply, so it holds only the latest bill list.
	 */
	private ArrayList<BillDetails> billList = new ArrayList<BillDetails>();
	/**
	 * Read from intent extras; zero when an extra is missing, which refreshBillViews treats as
	 * having no schedule.
	 */
	private int payDay, billDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_now_month_pay);
		initTopBar();
		initViews();
		requestBills();
	}

	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "我的账单");
	}

	private void initViews() {
		// The pay day is read under the key "pamentDay", while OverTimeBillActivity is sent
		// "payDay"; launchers of this screen must use this exact key.
		payDay = getIntent().getIntExtra("pamentDay", 0);
		billDay = getIntent().getIntExtra("billDay", 0);
		recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
		marqueeFocusView = (TextView) mHolder.getView(R.id.tv_marquee);
		// Focus lets the marquee text scroll, since a TextView marquee only runs while it is
		// focused or selected.
		marqueeFocusView.requestFocus();
		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		// Header and footer are inflated once and reused; each reply attaches them to a newly
		// built adapter.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.pay_money_header, null);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.pay_money_footer, null);
		currentDebtView = (TextView) headerView
				.findViewById(R.id.tv_current_debt);
		billDayView = (TextView) headerView.findViewById(R.id.tv_bill_day);
		payDayView = (TextView) headerView.findViewById(R.id.tv_pay_day);
		debtLayout = (LinearLayout) headerView.findViewById(R.id.ll_money);
		birdImage = (ImageView) headerView.findViewById(R.id.iv_bird);
		billMsgView = (TextView) headerView.findViewById(R.id.tv_bill_msg);
		footerTextView = (TextView) footerView.findViewById(R.id.tv_footer);
		// Same view as marqueeFocusView, since both are looked up by R.id.tv_marquee.
		marqueeView = (TextView) mHolder.getView(R.id.tv_marquee);
		allBillIcon = (ImageView) headerView.findViewById(R.id.iv_all_bill);
		nextBillLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_next_bill);
		mHolder.getView(R.id.bt_now).setOnClickListener(this);
		mHolder.getView(R.id.bt_look_all).setOnClickListener(this);
		allBillIcon.setOnClickListener(this);
		nextBillLayout.setOnClickListener(this);
		marqueeView.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent carrying refresh=true reloads the bills; any other intent leaves the
		// shown bills as they were.
		if (intent.getBooleanExtra("refresh", false)) {
			requestBills();
		}
	}

	private void requestBills() {
		// type 0 is the only parameter sent; the reply comes back to onSuccess with MY_BILLS.code.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("type", 0);
		ApiClient client = new ApiClient(this);
		client.requestWithParams(this, ApiAction.MY_BILLS, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_marquee:
			Intent intent = new Intent(NowMonthPayActivity.this,
					OverTimeBillActivity.class);
			intent.putExtra("payDay", payDay);
			startActivity(intent);
			break;
		case R.id.bt_now:
			if (bills != null) {
				// Repayment needs at least one bill and a non-zero current debt; otherwise the
				// button does nothing.
				if ((billList.size() > 0) && (bills.getCurMonthDebt() != 0)) {
					RepaymentPay rp = new RepaymentPay();
					StringBuffer sb = new StringBuffer();
					double money = 0;
					int term = 0;

					for (int i = 0; i < billList.size() - 1; i++) {
						BillDetails b = billList.get(i);
						// Only bills in state 0 are paid. Each one adds its id plus a comma and
						// adds its money, plus its late fee unless the fee is -1. Example: bills
						// of 100 with fee 5 and of 200 with fee -1 give money 305, term 2 and ids
						// "7,9,".
						if (b.getState() == 0) {
							term += 1;
							sb.append(b.getId()).append(",");
							if (b.getLateFee() != -1) {
								money = money + b.getMoney() + b.getLateFee();
							} else {
								money = money + b.getMoney();
							}
						}
					}
					// If no unpaid bill was collected, break leaves the switch so no empty order
					// is started.
					if (sb.length() == 0) break;
					// Drops the trailing comma, so "7,9," becomes "7,9".
					String str = sb.toString().substring(0, sb.length() - 1);
					CommonUtils.log("term:" + term + "," + "string:" + str);
					rp.setPayMoney(money);
					rp.setPayTerm(term);
					rp.setOrderIdStr(str);
					Intent i = new Intent(NowMonthPayActivity.this,
							NowRefundActivity.class);
					i.putExtra("data", rp);
					startActivity(i);
				}
			}
			break;
		// The button and the header icon both open the full bill list.
		case R.id.bt_look_all:
		case R.id.iv_all_bill:
			startActivity(new Intent(NowMonthPayActivity.this,
					AllBillActivity.class));
			break;
		case R.id.ll_next_bill:
			// A zero next-month debt shows a toast instead of opening the next bill screen.
			if (bills.getNextMonthDebt() == 0) {
				CommonUtils.showToast(appContext, "暂无下期账单");
			} else {
				startActivity(new Intent(NowMonthPayActivity.this,
						NextBillActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(int what, String result) {
		if (what == ApiAction.MY_BILLS.code) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				CommonUtils.log("billResult:" + result);
				bills = new MyBills(jsonObject);
				// billList is emptied before the new list is read, so bills from a previous reply
				// never carry over.
				billList.clear();
				adapter = null;
				ArrayList<BillDetails> list = bills.getBillList();
				// hasBill 0 only shows the no-bill notice; the list, header and overdue dialog are
				// left untouched.
				if (bills.getHasBill() == 0) {
					mHolder.getView(R.id.tv_is_has_bill).setVisibility(View.VISIBLE);
				} else {
					mHolder.getView(R.id.tv_is_has_bill).setVisibility(View.GONE);
					if (list.size() != 0) {
						mHolder.getView(R.id.rl_body).setVisibility(View.VISIBLE);
						mHolder.getView(R.id.ll_no_current_bill).setVisibility(
								View.GONE);
						billList.addAll(list);
						// A fresh adapter is built on every reply. The header is set before
						// refreshBillViews fills its text, and the footer is added after that.
						adapter = new MultiLayoutAdapter(this, billList,
								R.layout.item_account_order);
						recyclerView.setAdapter(adapter);
						adapter.setHeaderView(headerView);
						adapter.notifyDataSetChanged();
						refreshBillViews();
						adapter.addFooterView(footerView);
						footerTextView.setText("还款日将自动扣款,请确保银行卡资金充足。");
					} else {
						mHolder.getView(R.id.ll_no_current_bill).setVisibility(
								View.VISIBLE);
						mHolder.getView(R.id.rl_body).setVisibility(View.GONE);
					}
					// hasYuqiBefore 1 shows the marquee and a dialog. Its confirm button opens
					// OverTimeBillActivity with the same payDay extra as a marquee click.
					if (bills.getHasYuqiBefore() == 1) {
						mHolder.getView(R.id.tv_marquee).setVisibility(View.VISIBLE);
						final TipDialog2 tipDialog = new TipDialog2(
								NowMonthPayActivity.this);
						tipDialog.setTitle("温馨提示");
						tipDialog.setContent("        您的账单已逾期，为了避免产生过高的逾期费，请及时还款。");
						tipDialog.setButtonText("去还款");
						tipDialog.show();
						tipDialog
								.setOnConfirmListener(new TipDialog2.OnConfirmListener() {
									@Override
									public void onConfirm() {
										tipDialog.dismiss();
										Intent intent = new Intent(
												NowMonthPayActivity.this,
												OverTimeBillActivity.class);
										intent.putExtra("payDay", payDay);
										startActivity(intent);
									}
								});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the header from billList and bills. It shows the count and total money of every bill,
	 * and the amount due as curMonthDebt plus the late fees of state 0 bills whose fee is not -1.
	 * Example: curMonthDebt 300 with unpaid fees 5 and 10 shows 315.
	 */
	private void refreshBillViews() {
		payDayView.setText("还款日：" + "每月" + payDay + "日");
		billDayView.setText("账单日：" + "每月" + billDay + "日");
		double overMoney = 0.0;
		double money = 0.0;
		for (int i = 0; i < billList.size(); i++) {
			BillDetails b = billList.get(i);
			money = money + b.getMoney();
			if (b.getState() == 0) {
				if (b.getLateFee() != -1) {
					overMoney = overMoney + b.getLateFee();
					CommonUtils.log("overMoney:" + overMoney);
				}
			}
		}
		billMsgView.setText("本期账单共" + billList.size() + "笔" + ",共"
				+ CommonUtils.formatMoney(money) + "元");
		// Zero current debt swaps the amount for the image and turns the button gray with the
		// paid-off label; the click handler also ignores the button in this case.
		if (bills.getCurMonthDebt() == 0) {
			debtLayout.setVisibility(View.GONE);
			birdImage.setVisibility(View.VISIBLE);
			((TextView) mHolder.getView(R.id.bt_now)).setText("已还清");
			mHolder.getView(R.id.bt_now).setBackgroundResource(
					R.drawable.bg_buy_gray);
		} else {
			birdImage.setVisibility(View.GONE);
			debtLayout.setVisibility((View.VISIBLE));
			currentDebtView.setText(String.valueOf(CommonUtils
					.formatMoney((overMoney + bills.getCurMonthDebt()))));
			((TextView) mHolder.getView(R.id.bt_now)).setText("立即还款");
		}
		// A missing pay day or bill day hides the marquee and shows the no-bill notice, even when
		// bills were listed.
		if ((payDay == 0) || (billDay == 0)) {
			mHolder.getView(R.id.tv_marquee).setVisibility(View.GONE);
			mHolder.getView(R.id.tv_is_has_bill).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request failures are ignored, so the screen keeps whatever the last reply showed.
	 */
	@Override
	public void onError(int what, int errorType, String errorMsg) {
	}
}
