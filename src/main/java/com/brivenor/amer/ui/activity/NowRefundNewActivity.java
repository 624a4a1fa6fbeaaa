/*
 * Confirms a repayment that arrives as a RepaymentPay "data" extra and submits it through
 * PAY_BILLS. Channel 1 pays by bank card: it first loads the credit info to preselect the saved
 * card and lets the user pick another card from a BANK_CARDS popup. Channel 0 pays through a web
 * payment page returned by the server. bankCardId and bankCardNum are set by fillCreditInfo or by
 * a popup pick, and both must be non-empty before a card payment is sent. Every reply arrives in
 * onSuccess and is dispatched by its request code.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BankCardModle;
import com.brivenor.amer.common.entity.CreditInfo;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.repayment.PaymentResultActivity;
import com.brivenor.amer.ui.dialog.BankCardPopup;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowRefundNewActivity extends BaseActivity implements
		View.OnClickListener, ApiClient.ApiCallback {

	private RepaymentPay payInfo;
	private String bankCardNum, bankCardId;
	private CreditInfo creditInfo;
	/**
	 * Stays -1 until the intent has a "type" extra; only the value 1 sends payType 1, and every
	 * other value sends 0.
	 */
	private int type = -1;
	private String realName, idCardNumber;
	/**
	 * Logo for the bank name at the same index in bankNames; both hold 16 entries, so an index
	 * found in bankNames is valid here.
	 */
	private int[] logoResIds = { R.mipmap.ic_gs, R.mipmap.ic_ny, R.mipmap.ic_js, R.mipmap.ic_zh,
			R.mipmap.ic_jt, R.mipmap.ic_xy, R.mipmap.ic_zx, R.mipmap.ic_gd, R.mipmap.ic_pa,
			R.mipmap.ic_yz, R.mipmap.ic_sh, R.mipmap.ic_pf, R.mipmap.ic_ms,
			R.mipmap.ic_zs, R.mipmap.ic_gf, R.mipmap.ic_hx };
	private ArrayList<String> bankNames = new ArrayList<String>();
	private ArrayList<BankCardModle> bankCards = new ArrayList<BankCardModle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_now_refund);
		initTopBar();
		initListeners();
		initData();
	}

	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "立即还款");
		if (getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 0);
		}
	}

	private void initListeners() {
		mHolder.getView(R.id.bt_now).setOnClickListener(this);
		mHolder.getView(R.id.tv_choice_bank).setOnClickListener(this);
		// This order must match logoResIds, because the index found by the name lookup is reused
		// to pick the logo.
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
	}

	private void initData() {
		// Without the "data" extra nothing is shown, and submitPayment does nothing.
		payInfo = (RepaymentPay) getIntent().getSerializableExtra("data");
		if (payInfo != null) {
			CommonUtils.log("channel:" + payInfo.getChannel());
			((TextView) mHolder.getView(R.id.tv_all_money)).setText("¥ "
					+ CommonUtils.formatMoney(payInfo.getPayMoney()));
			((TextView) mHolder.getView(R.id.tv_money)).setText("共" + payInfo.getPayTerm()
					+ "笔账单，合计（元）：" + CommonUtils.formatMoney(payInfo.getPayMoney()));
			// Channel 1 waits for the credit info reply to show the saved card; any other channel
			// shows the web payment option as already checked.
			if (payInfo.getChannel() == 1) {
				requestCreditInfo();
			} else {
				mHolder.getView(R.id.iv_logo).setBackgroundResource(R.mipmap.zhi);
				mHolder.setText(R.id.tv_channel, "支付宝");
				mHolder.getView(R.id.iv_check).setVisibility(View.VISIBLE);
			}
		}
	}

	private void requestCreditInfo() {
		ApiClient client = new ApiClient(this);
		client.request(this, ApiAction.CREDIT_PACKET_INFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_now:
			submitPayment();
			break;
		case R.id.tv_choice_bank:
			// Each tap fetches the card list again; the popup is built in onSuccess.
			ApiClient client = new ApiClient(this);
			client.request(this, ApiAction.BANK_CARDS);
			break;
		default:
			break;
		}
	}

	private void submitPayment() {
		if (payInfo != null) {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			if (type == 1) {
				map.put("payType", 1);
			} else {
				map.put("payType", 0);
			}
			// Channel 0 needs no card. Any other channel requires both a card id and a card
			// number, taken from the credit info or from a popup pick.
			if (payInfo.getChannel() == 0) {
				map.put("payStatus", 0);
			} else {
				if (TextUtils.isEmpty(bankCardId)
						|| TextUtils.isEmpty(bankCardNum)) {
					CommonUtils.showToast(this, "请选择还款银行卡");
					return;
				}
				map.put("payStatus", 1);
				//还款用的银行卡id
				map.put("bankCardId", bankCardId);
			}

			// Comma-separated bill ids built by the screen that started this one.
			map.put("billIdListString", payInfo.getOrderIdStr());
			ApiClient client = new ApiClient(this);
			client.requestWithParams(this, ApiAction.PAY_BILLS, map);
		}
	}

	@Override
	public void onSuccess(int what, String result) {
		if (what == ApiAction.PAY_BILLS.code) {
			try {
				CommonUtils.log("result:" + result);
				JSONObject jsonObject = new JSONObject(result);
				// Channel 0 opens the returned payment URL and closes this screen; channel 1 opens
				// the result screen with the returned state. A reply without the expected key
				// leaves this screen open.
				if (payInfo.getChannel() == 0) {
					if (jsonObject.has("alipay_url")) {
						String alipayUrl = jsonObject.getString("alipay_url");
						CommonUtils.log("alipay_url:" + alipayUrl);
						app.openWebPage(NowRefundNewActivity.this,
								alipayUrl, "支付宝付款");
						finish();
					}
				} else if (payInfo.getChannel() == 1) {
					if (jsonObject.has("state")) {
						int state = jsonObject.getInt("state");
						Intent intent = new Intent(NowRefundNewActivity.this,
								PaymentResultActivity.class);
						intent.putExtra("state", state);
						startActivity(intent);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (what == ApiAction.CREDIT_PACKET_INFO.code) {
			try {
				CommonUtils.log("result:" + result);
				JSONObject jsonObject = new JSONObject(result);
				creditInfo = new CreditInfo(jsonObject);
				fillCreditInfo(creditInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (what == ApiAction.BANK_CARDS.code) {
			try {
				// Cards are rebuilt from each reply, so the index the popup passes back refers to
				// this list.
				bankCards.clear();
				JSONObject jsonObject = new JSONObject(result);
				realName = jsonObject.getString("realName");
				idCardNumber = jsonObject.getString("IDCardNumber");
				JSONArray array = jsonObject.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					BankCardModle banks = new BankCardModle(
							array.getJSONObject(i));
					bankCards.add(banks);
				}
				// With no credit info loaded, nothing happens. If the credit info has a bank name,
				// the card popup opens. Otherwise the user goes straight to adding a card, but
				// only when both the name and the ID number came back non-empty.
				if (creditInfo != null) {
					if (!TextUtils.isEmpty(creditInfo.getBankCardBank())) {
						final BankCardPopup popup = new BankCardPopup(this,
								bankCards);
						popup.setAnimationStyle(R.style.PopupAnimation);
						popup.showAtLocation(
								(View) this.findViewById(R.id.ll_container),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						popup.setAddListener(new BankCardPopup.AddBankCardListener() {
							@Override
							public void onAddBankCard() {
								popup.dismiss();
								if (!TextUtils.isEmpty(idCardNumber)
										&& !TextUtils.isEmpty(realName)) {
									Intent intent = new Intent(
											NowRefundNewActivity.this,
											AddBankCardActivity.class);
									intent.putExtra("userName", realName);
									intent.putExtra("userIDCard", idCardNumber);
									startActivity(intent);
								}
							}
						});
						popup.setSelectListener(new BankCardPopup.BankCardSelectListener() {
							@Override
							public void onBankCardSelected(int index) {
								popup.dismiss();
								// Shows the chosen card's bank and matches its name against
								// bankNames to pick the logo, falling back to the generic logo. It
								// also keeps the card's id and number for submitPayment.
								BankCardModle bankCard = bankCards.get(index);
								((TextView) mHolder.getView(R.id.tv_channel)).setText(bankCard
										.getBankName());
								int position = -1;
								for (int m = 0; m < bankNames.size(); m++) {
									if (bankNames.get(m).equals(
											bankCard.getBankName())) {
										position = m;
										break;
									}
								}
								if (position >= 0) {
									((ImageView) mHolder.getView(R.id.iv_logo))
											.setImageResource(logoResIds[position]);
								} else {
									((ImageView) mHolder.getView(R.id.iv_logo))
											.setImageResource(R.mipmap.unionpay);
								}
								// Keeps the last four characters of the account number; for
								// example "6222001234" gives "1234".
								String numFour = bankCard.getAccNo().substring(
										bankCard.getAccNo().length() - 4,
										bankCard.getAccNo().length());
								((TextView) mHolder.getView(R.id.tv_choice_bank)).setText("尾号"
										+ numFour + ">");
								bankCardId = String.valueOf(bankCard.getId());
								bankCardNum = bankCard.getAccNo();
							}
						});
						// Dims the activity window to 0.4 alpha while the popup is open; the
						// dismiss listener restores it to 1.
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.alpha = 0.4f;
						getWindow().setAttributes(params);
						popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams p = getWindow()
										.getAttributes();
								p.alpha = 1f;
								getWindow().setAttributes(p);
							}
						});
					} else {
						if (!TextUtils.isEmpty(idCardNumber)
								&& !TextUtils.isEmpty(realName)) {
							Intent intent = new Intent(
									NowRefundNewActivity.this,
									AddBankCardActivity.class);
							intent.putExtra("userName", realName);
							intent.putExtra("userIDCard", idCardNumber);
							startActivity(intent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the saved card from the credit info. An empty card number shows the generic logo and a
	 * prompt to choose a card, leaving bankCardId unset. Otherwise the card id is kept. When the
	 * number is longer than four characters and the bank name is set, the bank, the last four
	 * digits and the matching logo are shown.
	 */
	private void fillCreditInfo(CreditInfo creditInfo) {
		if (creditInfo != null) {
			String bankCard = creditInfo.getBankCardBank();
			bankCardNum = creditInfo.getBankCardID();
			if (TextUtils.isEmpty(bankCardNum)) {
				mHolder.setText(R.id.tv_channel, "银联");
				mHolder.getView(R.id.tv_choice_bank).setVisibility(View.VISIBLE);
				mHolder.setText(R.id.tv_choice_bank, "请选择还款银行卡>");
				((ImageView) mHolder.getView(R.id.iv_logo)).setImageResource(R.mipmap.unionpay);
			} else {
				bankCardId = creditInfo.getBankCard_id();
				if (bankCardNum.length() > 4) {
					if (!TextUtils.isEmpty(bankCard)) {
						CommonUtils.log("bankCardNum:" + bankCardNum);
						String numFour = bankCardNum.substring(
								bankCardNum.length() - 4, bankCardNum.length());
						mHolder.setText(R.id.tv_channel, bankCard);
						mHolder.getView(R.id.tv_choice_bank).setVisibility(View.VISIBLE);
						mHolder.setText(R.id.tv_choice_bank, "尾号" + numFour + ">");
						int position = -1;
						for (int m = 0; m < bankNames.size(); m++) {
							if (bankNames.get(m).equals(
									creditInfo.getBankCardBank())) {
								position = m;
								break;
							}
						}
						if (position >= 0) {
							((ImageView) mHolder.getView(R.id.iv_logo))
									.setImageResource(logoResIds[position]);
						} else {
							((ImageView) mHolder.getView(R.id.iv_logo))
									.setImageResource(R.mipmap.unionpay);
						}
					}
				}
			}
		}
	}

	/**
	 * Failures of any request are ignored, so the screen stays as it was.
	 */
	@Override
	public void onError(int what, int errorType, String errorMsg) {
	}
}
