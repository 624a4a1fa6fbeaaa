/*
 * Confirms a prepaid recharge order and lets the buyer pay for it at once or in instalments. By
 * rechargeType the order is phone credit, data, a membership card or a fuel card. Intent extras
 * supply the card, buyer and rate objects, and the USER_INFO reply then triggers refreshViews,
 * which fills the product views, the credit figures and the down payment and recomputes the
 * totals. Edits to the down-payment box are debounced into moneyCheckTask, which clamps the amount
 * and re-prices the plan. Confirming either posts a one-time order directly, or posts a pre-order,
 * collects a six-digit SMS code with a 60-second resend countdown, and confirms; onSuccess routes
 * each server reply by its action code.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.TermChoiceAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BuyUserInfo;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.RechargeInfo;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.entity.RuleType;
import com.brivenor.amer.common.entity.UserInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.RoundRectImageView;
import com.brivenor.amer.ui.dialog.NewHintDialog;
import com.brivenor.amer.ui.dialog.ServiceAgreementPopup;
import com.brivenor.amer.ui.dialog.TipDialog2;
import com.brivenor.amer.ui.dialog.ValidateCodeDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own text watcher for the down-payment box, click listener, term-grid item listener
 * and API callback, so the fields below are shared state read and written from all of these entry
 * points and from the two Handlers further down.
 */
public class RechargeOrderConfirmActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, ApiClient.ApiCallback, AdapterView.OnItemClickListener {

    private GridView gridView;
    private ArrayList <RuleType>  ruleTypes =    new ArrayList <>();
    private TermChoiceAdapter ruleAdapter;
    /**
     * Number of instalments in the chosen plan, where 0 means a one-time purchase; the
     * no-instalment grid item, the one-time dialogs, refreshViews and submitOrder can all set it
     * to 0.
     */
    private int     term;
    /**
     * Price actually charged: the card's spring price when that is non-zero, otherwise its regular
     * price (see initData).
     */
    private double  price;
    private EditText moneyInput;

    private Ratio        ratio;
    /**
     * Credit the buyer can still use, set by updateAvailableMoney and read by adjustFirstPay to
     * derive the lowest allowed down payment.
     */
    private double       availableMoney;
    private BuyUserInfo.BuyUserBean buyUser;
    private RechargeInfo.CardListBean cardInfo;
    private RoundRectImageView productImage;
    private int    rechargeType;
    private String imageUrl;
    private TextView serviceView;

    private UserInfo userInfo;
    private ValidateCodeDialog verifyDialog;
    private String  province;
    /**
     * Down payment; when it equals price nothing is financed, and the order is handled like a
     * one-time purchase by onClick, updateTotalPrice and submitOrder.
     */
    private double  firstPay;
    private String  rechargeNumber;
    private TextView hintView;

    private String  mobile;
    /**
     * Id from the pre-order reply, sent back together with the SMS code to confirm that order.
     */
    private int     preOrderId;
    /**
     * True right after adjustFirstPay has raised the down payment, so the next moneyCheckTask run
     * leaves the hint visible; moneyCheckTask resets it after its own adjustFirstPay call.
     */
    private boolean firstPayAdjusted;
    private LinearLayout container;

    /**
     * Instalment schedule rows parsed from the BILL_DTO_FOR_APPS reply; cleared before each parse
     * and passed to FenQiDetailsActivity.
     */
    private ArrayList<RepayMentDetails> repayDetails = new ArrayList <>();
    /**
     * Set once the user accepts the one-time purchase in an identification dialog; from then on
     * the confirm button submits a one-time order instead of showing that dialog again.
     */
    private boolean oneTimeBuySwitched;

    /**
     * initViews has to run before initData, because setupTermOptions binds the grid that initViews
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_order_confirm);
        app.addActivity(this);
        initViews();
        initData();
    }

    /**
     * Looks up the views through mHolder, gives the product image its rounded corners, and
     * registers this activity as click listener and as text watcher for the down-payment box.
     */
    private void initViews() {
        mHolder.setText(R.id.topbar_name, "确认订单");
        gridView = (GridView) mHolder.getView(R.id.mygridview);
        moneyInput = (EditText) mHolder.getView(R.id.et_input_money);
        productImage = (RoundRectImageView) mHolder.getView(R.id.iv_img);
        serviceView = (TextView) mHolder.getView(R.id.tv_service);
        hintView = (TextView) mHolder.getView(R.id.tv_hint);
        container = (LinearLayout) mHolder.getView(R.id.ll_container);
        serviceView.setOnClickListener(this);
        productImage.setType(1);
        productImage.setRoundRadius(10);
        moneyInput.addTextChangedListener(this);
        mHolder.getView(R.id.tv_fenqidetails).setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        mHolder.getView(R.id.ll_bank_card).setOnClickListener(this);
    }

    /**
     * Reads the order context from the Intent: the card under "data", the recharge type, the buyer
     * under "buyuserData", the rates under "ratio", the number, and the optional image URL and
     * province. Any of the serializable extras may be absent, which is why later methods test
     * cardInfo, buyUser and ratio for null.
     */
    private void initData() {
        cardInfo = (RechargeInfo.CardListBean) getIntent().getSerializableExtra("data");
        rechargeType = getIntent().getIntExtra("rechargeType", 0);
        buyUser = (BuyUserInfo.BuyUserBean) getIntent().getSerializableExtra("buyuserData");
        ratio = (Ratio) getIntent().getSerializableExtra("ratio");
        rechargeNumber = getIntent().getStringExtra("number");
        if (getIntent().hasExtra("imgUrl")) {
            imageUrl = getIntent().getStringExtra("imgUrl");
        }
        if (getIntent().hasExtra("province")) {
            province = getIntent().getStringExtra("province");
        }

        // A non-zero spring price wins: spring 95 with regular 100 gives price 95, while spring 0
        // gives 100.
        if (cardInfo != null) {
            if (cardInfo.getSpringPrice() != 0) {
                price = cardInfo.getSpringPrice();
            } else {
                price = cardInfo.getPrice();
            }
        }

        // The term grid is built at once, while the profile arrives later through onSuccess, where
        // refreshViews completes the screen.
        setupTermOptions();
        loadUserInfo();
    }

    /**
     * Builds the term grid in steps of three from the buyer's minimum to maximum term, using 3 for
     * a bound that is zero or negative; the first option starts selected and becomes term.
     * Example: min 3, max 12 gives 3, 6, 9, 12 with 3 selected, and min 0, max 0 gives only 3. If
     * the minimum exceeds the maximum, no numeric item is added, yet term still takes the minimum.
     */
    private void setupTermOptions() {
        if (buyUser == null) {
            return;
        }

        int minTerm = buyUser.getMinTerm();
        int maxTerm = buyUser.getMaxTerm();
        int effectiveMax = maxTerm > 0 ? maxTerm : 3;
        int effectiveMin = minTerm > 0 ? minTerm : 3;

        for (int i = effectiveMin; i <= effectiveMax; i += 3) {
            RuleType ruleBean = new RuleType();
            if (i == effectiveMin) {
                ruleBean.setIsSelect(true);
            } else {
                ruleBean.setIsSelect(false);
            }
            ruleBean.setValue(String.valueOf(i));
            ruleTypes.add(ruleBean);
        }
        term = effectiveMin;

        // Unless buyStatus is 3, a no-instalment item is appended last; onItemClick recognises it
        // by its position, not by its value.
        if (buyUser.getBuyStatus() != 3) {
            ruleTypes.add(new RuleType("type", "不分期", false));
        }
        ruleAdapter = new TermChoiceAdapter(ruleTypes, this);
        gridView.setAdapter(ruleAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Requests the user profile; the reply is handled in onSuccess under USER_INFO.
     */
    public void loadUserInfo() {
        ApiClient client = new ApiClient(this);
        client.request(this, ApiAction.USER_INFO);
    }

    /**
     * Marks the tapped item as the only selected one, then derives term and recomputes the totals.
     */
    @Override
    public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
        for (int i = 0; i < ruleTypes.size(); i++) {
            if (position == i) {
                ruleTypes.get(i).setIsSelect(true);
            } else {
                ruleTypes.get(i).setIsSelect(false);
            }
            ruleAdapter.notifyDataSetChanged();
        }

        // When the no-instalment item exists (buyStatus not 3), the last position sets term 0 and
        // hides the instalment and down-payment rows. Any other position shows the instalment row,
        // shows the down-payment row unless the card's limitFirstPay is 0, and parses the item's
        // value, e.g. "6" gives term 6.
        if (buyUser != null && buyUser.getBuyStatus() != 3) {
            if (position == ruleTypes.size() - 1) {
                mHolder.getView(R.id.ll_not_staging).setVisibility(View.GONE);
                mHolder.getView(R.id.ll_first_money).setVisibility(View.GONE);
                term = 0;
            } else {
                mHolder.getView(R.id.ll_not_staging).setVisibility(View.VISIBLE);
                if (cardInfo == null || cardInfo.getLimitFirstPay() != 0) {
                    mHolder.getView(R.id.ll_first_money).setVisibility(View.VISIBLE);
                }
                term = Integer.valueOf(ruleTypes.get(position).getValue());
            }
        } else {
            term = Integer.valueOf(ruleTypes.get(position).getValue());
        }
        updateTotalPrice();

        CommonUtils.log("times:" + term);
    }

    @Override
    public void onSuccess(int action, String result) {
        JSONObject jsonObj;
        // The profile reply stores the mobile later masked in the SMS hint, reveals the order
        // container and fills the views.
        if (action == ApiAction.USER_INFO.code) {
            try {
                CommonUtils.log("result:" + result);
                jsonObj = new JSONObject(result);
                userInfo = new UserInfo(jsonObj);
                mobile = userInfo.getMobile();
                container.setVisibility(View.VISIBLE);
                refreshViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.BILL_DTO_FOR_APPS.code) {
            // Cleared first so a repeated schedule request does not append to the previous rows.
            repayDetails.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray arr = jsonObject.getJSONArray("list");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    RepayMentDetails details = new RepayMentDetails(obj);
                    repayDetails.add(details);
                }
                // Opens the schedule screen only when the reply holds at least one row; type 0
                // matches the type sent with the request in onClick.
                if (repayDetails.size() > 0) {
                    Intent intent = new Intent(this, FenQiDetailsActivity.class);
                    intent.putExtra("data", repayDetails);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.XNYW_SUBMIT_RECHARGE_ORDER.code) {
            // One-time order reply: a reply carrying alipay_url opens that payment page, any other
            // reply opens the waiting-for-review result page, and this screen finishes in both
            // cases.
            CommonUtils.log("result:" + result);
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("alipay_url")) {
                    String payUrl = object.getString("alipay_url");
                    app.openWebPage(this, payUrl, "支付宝支付");
                    finish();
                } else {
                    app.openWebPage(this, "resultTipsFTL?res=finish&str=订单提交成功，等待审核",
                            "等待审核");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.XNYW_PRE_SUBMIT_RECHARGE_ORDER.code) {
            //预提交订单
            CommonUtils.log("result:" + result);
            try {
                // A resend from the code dialog also lands here, so a dialog still showing is
                // dismissed before a new one takes its place.
                if (verifyDialog != null && verifyDialog.isShowing()) {
                    verifyDialog.dismiss();
                }
                JSONObject jsonObject = new JSONObject(result);
                int errcode = jsonObject.getInt("errcode");
                // errcode 0 with a preOrderId opens the code dialog; a non-zero errcode shows the
                // server's info text in a tip dialog instead.
                if (errcode == 0) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    if (object.has("preOrderId")) {
                        preOrderId = object.getInt("preOrderId");
                        verifyDialog = new ValidateCodeDialog(this, R.style.Custom_Dialog_Dim);
                        // Keeps only the first and last three digits of the mobile, e.g.
                        // 12345678901 becomes 123******901; mobile was set by the USER_INFO reply.
                        String text = mobile.substring(0, 3) + "******" + mobile
                                .substring(mobile.length() - 3, mobile.length());
                        verifyDialog.getContentText()
                                .setTextColor(getResources().getColor(R.color.color_oringe2));
                        verifyDialog.getContentText().setText(Html.fromHtml(
                                "\t\t\t\t为确认本人操作需要短信验证。验证码已发至手机，"
                                        + "<font color='#000000'>" + text
                                        + "</font>，请按提示操作。"));
                        Window window = verifyDialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Dialog width is 90 % of the screen width, e.g. 972 px on a 1080 px
                        // screen.
                        lp.width = (int) (mSession.getScreenWidth() * 0.9);
                        window.setAttributes(lp);
                        verifyDialog.show();

                        //延迟弹出键盘
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs from delayHandler 200 ms after show(), so the dialog's code
                                // box is already displayed when it takes focus.
                                showVerifyKeyboard();
                            }
                        }, 200);

                        //确认提交订单
                        verifyDialog.setConfirmListener(
                                new ValidateCodeDialog.ConfirmCodeListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Accepts only a non-empty code of exactly six characters,
                                        // then sends it with preOrderId as CONFIRM_SUBMIT_ORDER.
                                        if (TextUtils.isEmpty(
                                                verifyDialog.getCodeInput().getText().toString())) {
                                            CommonUtils.showToast(RechargeOrderConfirmActivity.this, "请输入验证码");
                                        } else if (verifyDialog.getCodeInput().getText()
                                                .toString().length() != 6) {
                                            CommonUtils.showToast(RechargeOrderConfirmActivity.this, "验证码位数有误");
                                        } else {
                                            TreeMap <String, Object> parms =
                                                    new TreeMap <>();
                                            parms.put("preOrderId", preOrderId);
                                            parms.put("smsCode",
                                                    verifyDialog.getCodeInput().getText()
                                                            .toString());
                                            ApiClient client = new ApiClient(
                                                    RechargeOrderConfirmActivity.this);
                                            client.requestWithParams(
                                                    RechargeOrderConfirmActivity.this,
                                                    ApiAction.CONFIRM_SUBMIT_ORDER, parms);
                                        }
                                    }
                                });

                        //删除验证码
                        verifyDialog
                                .setDeleteListener(new ValidateCodeDialog.DeleteCodeListener() {
                                    @Override
                                    public void onDelete() {
                                        // The delete icon, shown after a failed confirm, clears
                                        // the entered code.
                                        verifyDialog.getCodeInput().getText().clear();
                                    }
                                });

                        //获取验证码
                        verifyDialog.setGetCodeListener(new ValidateCodeDialog.GetCodeListener() {
                            @Override
                            public void onGetCode() {
                                // Hides the delete icon a failed confirm showed, then posts the
                                // pre-order again; its reply sends a new code and rebuilds this
                                // dialog with a fresh countdown.
                                if (verifyDialog.getDeleteIcon().getVisibility() == View.VISIBLE) {
                                    verifyDialog.getDeleteIcon().setVisibility(View.GONE);
                                }
                                submitPreOrder();
                            }
                        });

                        //取消验证
                        verifyDialog
                                .setDismissListener(new ValidateCodeDialog.DismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Closing the dialog also removes pending ticks, so
                                        // timerHandler stops updating it.
                                        if (verifyDialog != null) {
                                            verifyDialog.dismiss();
                                        }
                                        if (timerHandler != null) {
                                            timerHandler.removeMessages(MSG_COUNTDOWN);
                                        }
                                    }
                                });

                        // Starts the resend countdown with the link disabled; the first tick runs
                        // at once, see timerHandler.
                        countdown = 60;
                        verifyDialog.getGetCodeText().setClickable(false);
                        timerHandler.sendEmptyMessage(MSG_COUNTDOWN);
                    }
                } else {
                    // A failed pre-order shows the server's info text in a one-button tip dialog
                    // that only dismisses itself.
                    String errMsg = jsonObject.getString("info");
                    final TipDialog2 tipDialog = new TipDialog2(this);
                    tipDialog.setTitle("温馨提示");
                    tipDialog.setContent(errMsg);
                    tipDialog.setButtonText("知道了");
                    tipDialog.setConfirmColor(R.color.color_red7);
                    tipDialog.show();
                    tipDialog.setOnConfirmListener(new TipDialog2.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            tipDialog.dismiss();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.CONFIRM_SUBMIT_ORDER.code) {
            // Reply to the SMS-code confirm.
            CommonUtils.log("orderResult:" + result);
            try {
                JSONObject orderResult = new JSONObject(result);
                int errCode = orderResult.getInt("errcode");
                String info = orderResult.getString("info");
                // Success stops the countdown, closes the code dialog and opens the payment page
                // or the review page, exactly as the one-time reply does, then finishes.
                if (errCode == 0) {
                    JSONObject object = orderResult.getJSONObject("data");
                    timerHandler.removeMessages(MSG_COUNTDOWN);
                    verifyDialog.dismiss();
                    if (object.has("alipay_url")) {
                        String payUrl = object.getString("alipay_url");
                        app.openWebPage(this, payUrl, "支付宝支付");
                        finish();
                    } else {
                        app.openWebPage(this, "resultTipsFTL?res=finish&str=订单提交成功，等待审核",
                                "等待审核");
                        finish();
                    }
                } else {
                    // Failure keeps the dialog open: the countdown stops, resend is re-enabled,
                    // the code and message turn red with the server's info, and the delete icon
                    // appears so the code can be cleared.
                    timerHandler.removeMessages(MSG_COUNTDOWN);
                    verifyDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                    verifyDialog.getGetCodeText().setText("重新获取");
                    verifyDialog.getGetCodeText().setClickable(true);
                    Window window = verifyDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = (int) (mSession.getScreenWidth() * 0.9);
                    window.setAttributes(lp);
                    verifyDialog.getDeleteIcon().setVisibility(View.VISIBLE);
                    verifyDialog.getCodeInput().setTextColor(getResources().getColor(R.color.color_red7));
                    verifyDialog.getContentText().setTextColor(getResources().getColor(R.color.color_red7));
                    verifyDialog.getContentText().setText("\t\t\t" + info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int action, int status, String msg) {
    }

    /**
     * Runs once profile, card and buyer are all present. The order matters: updateAvailableMoney
     * must precede adjustFirstPay, which reads availableMoney, and updateTotalPrice comes last so
     * it prices the final firstPay.
     */
    private void refreshViews() {
        if (userInfo == null || cardInfo == null || buyUser == null) {
            return;
        }

        // buyStatus 2, 4 or 5 hides ll_one_times_buy and forces term 0.
        if (buyUser.getBuyStatus() == 2 || buyUser.getBuyStatus() == 4
                || buyUser.getBuyStatus() == 5) {
            mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
            term = 0;
        }
        // A limitFirstPay of 0 hides the down-payment row.
        if (cardInfo.getLimitFirstPay() == 0) {
            mHolder.getView(R.id.ll_first_money).setVisibility(View.GONE);
        }
        bindProductInfo();
        showBankCardEntry();
        updateAvailableMoney();
        adjustFirstPay();
        updateTotalPrice();
    }

    /**
     * Prices the financed amount (price minus firstPay) as an annuity at monthRatio, the sum of
     * the interest and service rates. avgPrice is the level instalment; the first one, perTerm,
     * equals avgPrice less one full period's charge, plus lastTerm, that charge prorated by
     * payDay/30. Example: price 100, firstPay 20, rate 0.01, term 3, payDay 15 gives avgPrice ≈
     * 27.20, perTerm ≈ 26.40, lastTerm 0.40, total ≈ 81.21, interest ≈ 1.21.
     */
    private void updateTotalPrice() {
        if (buyUser == null || ratio == null || cardInfo == null) {
            return;
        }

        double monthRatio =
                (ratio.getCreditInterestRatio() + ratio.getCreditServiceRaio());
        double nowPay = price - firstPay;
        double avgPrice = nowPay * monthRatio * Math.pow((1 + monthRatio), term) / (
                Math.pow((1 + monthRatio), term) - 1);
        double total;
        double perTerm = nowPay * monthRatio / (Math.pow((1 + monthRatio), term) - 1);
        double lastTerm =
                nowPay * monthRatio * buyUser.getPayDay() / 30;
        total = perTerm + lastTerm + ((term - 1) * avgPrice);
        double interst = total - nowPay;

        // With term 0 the divisor pow(1 + r, 0) - 1 is zero and the figures above carry no
        // meaning, so this branch, which also covers a fully paid order, shows the full price and
        // zeros instead.
        if (term == 0 || firstPay == price) {
            mHolder.setText(R.id.tv_last_fenqi,
                    "¥" + String.format("%.2f", price));
            mHolder.setText(R.id.tv_fenqidetails,
                    "¥" + String.format("%.2f", 0.00) + "x" + 0 + "期");
            mHolder.setText(R.id.tv_all_pay_money, "¥" + String.format("%.2f", 0.00));
            mHolder.setText(R.id.tv_interst,
                    "含利息、服务费¥" + String.format("%.2f", 0.00));
        } else {
            mHolder.setText(R.id.tv_last_fenqi,
                    "¥" + String.format("%.2f", total));
            mHolder.setText(R.id.tv_fenqidetails,
                    "¥" + String.format("%.2f", avgPrice) + "x" + term + "期");
            mHolder.setText(R.id.tv_all_pay_money, "¥" + String.format("%.2f", total));
            mHolder.setText(R.id.tv_interst,
                    "含利息、服务费¥" + String.format("%.2f", interst));
        }
    }

    /**
     * For buyStatus 1 or 3 the down payment may not fall below price minus available credit.
     * Example: price 500 and credit 300 raise a lower value to 200, written as "200.00". A credit
     * at or above price gives a floor of zero or less, so nothing changes. The setText here
     * re-enters afterTextChanged and schedules moneyCheckTask.
     */
    private void adjustFirstPay() {
        //如果首付金额是小于(商品价格-可用金额)，首付就强制为(商品价格-可用金额)

        double firstMoney = price - availableMoney;

        if (buyUser.getBuyStatus() == 1 || buyUser.getBuyStatus() == 3) {
            if (firstPay < firstMoney) {
                hintView.setVisibility(View.VISIBLE);
                firstPay = firstMoney;
                hintView.setText("根据您的可用额度情况，首付金额不得低于¥" + String.format("%.2f", firstPay));
                // Locale.US keeps a dot as decimal separator, so moneyCheckTask can parse the text
                // back with Double.valueOf.
                moneyInput.setText(String.format(Locale.US, "%.2f", firstPay));
                moneyInput.setSelection(moneyInput.getText().toString().trim().length());
                firstPayAdjusted = true;
            }
        }
    }

    /**
     * An identified buyer (hasIdentified 1) gets the server's figure; any other buyer is shown and
     * checked against a fixed 8000.
     */
    private void updateAvailableMoney() {
        if (buyUser.getHasIdentified() == 1) {
            availableMoney = buyUser.getAvailableMoney();
        } else {
            availableMoney = 8000;
        }
        mHolder.setText(R.id.tv_avilible_money, "可用额度¥" + String.format("%.2f", availableMoney));
    }

    /**
     * The bank card row appears only for an identified buyer with no bound card (bankCard_id -1).
     */
    private void showBankCardEntry() {
        if (buyUser.getHasIdentified() == 1 && buyUser.getBankCard_id() == -1) {
            mHolder.getView(R.id.ll_bank_card).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the operator name and icon from operatorCode. With rechargeType 4, codes 1 and 2
     * select a different name and icon; code 3 ignores the type; any other code leaves the name
     * empty and the image unchanged. The title set below is read back as "title" by submitPreOrder
     * and submitOneTimeOrder.
     */
    private void bindProductInfo() {
        String operatorName = "";
        if (cardInfo.getOperatorCode() == 1) {
            if (rechargeType == 4) {
                operatorName = "中国石化";
                productImage.setImageResource(R.mipmap.ic_zsh);
            } else {
                operatorName = "中国移动";
                productImage.setImageResource(R.mipmap.ic_yidong);
            }
        } else if (cardInfo.getOperatorCode() == 2) {
            if (rechargeType == 4) {
                operatorName = "中国石油";
                productImage.setImageResource(R.mipmap.ic_zsy);
            } else {
                operatorName = "中国联通";
                productImage.setImageResource(R.mipmap.ic_liantong);
            }
        } else if (cardInfo.getOperatorCode() == 3) {
            operatorName = "中国电信";
            productImage.setImageResource(R.mipmap.ic_dianxin);
        }

        mHolder.setText(R.id.tv_price, "¥：" + String.format("%.2f", price));
        mHolder.setText(R.id.tv_all_price, "¥："+ String.format("%.2f", price));
        mHolder.setText(R.id.tv_number, rechargeNumber);
        switch (rechargeType){
            case 1:
                // Casting the nominal value to int drops the fraction, e.g. 50.0 is shown as "50".
                mHolder.setText(R.id.tv_title, province + " " + operatorName + " 话费充值 " + (int)cardInfo.getNominalValue() + "元");
                mHolder.setText(R.id.tv_type,  "规格：" +  (int)cardInfo.getNominalValue() + "元");
                break;
            case 2:
                // Only whole multiples of 1024 are shown in G, e.g. 2048 shows as "2G"; other
                // sizes such as 1536 are shown in M.
                if (cardInfo.getNominalValue() >= 1024 && (int)cardInfo.getNominalValue() % 1024 == 0){
                    mHolder.setText(R.id.tv_title, province + " " + operatorName + " 流量充值 " + (int)cardInfo.getNominalValue()/1024 + "G");
                    mHolder.setText(R.id.tv_type, "规格：" + (int)cardInfo.getNominalValue()/1024 + "G");
                }else {
                    mHolder.setText(R.id.tv_title, province + " " + operatorName + " 流量充值 " + (int)cardInfo.getNominalValue() + "M");
                    mHolder.setText(R.id.tv_type, "规格：" + (int)cardInfo.getNominalValue() + "M");
                }
                break;
            case 3:
                // Membership cards use the card's type and time names and load the image from
                // imageUrl instead of a bundled icon.
                mHolder.setText(R.id.tv_title, cardInfo.getVipTypeName() + " 会员卡充值 " + cardInfo.getTimeName());
                mHolder.setText(R.id.tv_type, "规格：" + cardInfo.getTimeName());
                ImageLoader.load(this,imageUrl, productImage);
                break;
            case 4:
                mHolder.setText(R.id.tv_title, operatorName + " 油卡充值 " + (int)cardInfo.getNominalValue() + "元");
                mHolder.setText(R.id.tv_type, "规格：" + (int)cardInfo.getNominalValue() + "元");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                if (buyUser == null || cardInfo == null) {
                    return;
                }

                // hasIdentified 1 orders at once: one-time when nothing is financed, otherwise
                // through the bank card check and pre-order. For 0, 2, 3 and 4 the first tap shows
                // a dialog; taking its one-time option sets oneTimeBuySwitched, hides
                // ll_one_times_buy, sets term 0 and re-prices, and the next tap submits. Other
                // values do nothing.
                switch (buyUser.getHasIdentified()) {
                    case 0:// 未认证
                        // The left button switches to one-time purchase; the right one opens
                        // MyIdentifyActivity and finishes this screen.
                        if (!oneTimeBuySwitched) {
                            final NewHintDialog hintDialog = new NewHintDialog(this);
                            hintDialog.show();
                            hintDialog.setRightText("马上认证");
                            hintDialog.setLeftText("一次性购买");
                            hintDialog.getLeftButton().setVisibility(View.VISIBLE);
                            hintDialog.setContentHtml(
                                    "\t\t\t\t您尚未认证，<font color='#ff6811'>马上认证</font>立即分期购买心仪商品。现还有众多新人专享活动等您来参与~");
                            hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                @Override
                                public void onLeftClick() {
                                    oneTimeBuySwitched = true;
                                    mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                    term = 0;
                                    updateTotalPrice();
                                    hintDialog.dismiss();
                                }

                                @Override
                                public void onRightClick() {
                                    Intent intent = new Intent(RechargeOrderConfirmActivity.this,
                                            MyIdentifyActivity.class);
                                    startActivity(intent);
                                    hintDialog.dismiss();
                                    finish();
                                }
                            });
                        } else {
                            submitOrder();
                        }
                        break;
                    case 1:
                        if (term == 0 || price == firstPay) {
                            submitOrder();
                        } else {
                            checkBankCardThenSubmit();
                        }
                        break;
                    case 2:// 审核
                        // Only the right button is shown, and pressing it switches to one-time
                        // purchase.
                        if (!oneTimeBuySwitched) {
                            final NewHintDialog hintDialog = new NewHintDialog(this);
                            hintDialog.show();
                            hintDialog.getLeftButton().setVisibility(View.GONE);
                            hintDialog.setRightText("好的");
                            hintDialog.setContentHtml(
                                    "\t\t\t\t很抱歉，您的认证正在<font color='#ff6811'>审核中</font>，小呗已为您切换至<font color='#ff6811'>一次性购买</font>通道。祝您购物愉快!");
                            hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                @Override
                                public void onLeftClick() {
                                }

                                @Override
                                public void onRightClick() {
                                    oneTimeBuySwitched = true;
                                    mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                    term = 0;
                                    updateTotalPrice();
                                    hintDialog.dismiss();
                                }
                            });
                        } else {
                            submitOrder();
                        }
                        break;
                    case 3:// 失败
                        // Same choice as for value 0: one-time purchase on the left,
                        // MyIdentifyActivity on the right.
                        if (!oneTimeBuySwitched) {
                            final NewHintDialog hintDialog = new NewHintDialog(this);
                            hintDialog.show();
                            hintDialog.setRightText("重新提交");
                            hintDialog.setLeftText("一次性购买");
                            hintDialog.getLeftButton().setVisibility(View.VISIBLE);
                            hintDialog.setContentHtml(
                                    "\t\t\t\t很抱歉，您所提交的<font color='#ff6811'>认证资料有误</font>。请尽快重新提交资料以便审核，或进行一次性购买心仪物品~");
                            hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                @Override
                                public void onLeftClick() {
                                    oneTimeBuySwitched = true;
                                    mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                    term = 0;
                                    updateTotalPrice();
                                    hintDialog.dismiss();
                                }

                                @Override
                                public void onRightClick() {
                                    Intent intent = new Intent(RechargeOrderConfirmActivity.this,
                                            MyIdentifyActivity.class);
                                    startActivity(intent);
                                    hintDialog.dismiss();
                                    finish();
                                }
                            });
                        } else {
                            submitOrder();
                        }
                        break;
                    case 4:// 失败
                        // Same single-button switch as for value 2.
                        if (!oneTimeBuySwitched) {
                            final NewHintDialog hintDialog = new NewHintDialog(this);
                            hintDialog.show();
                            hintDialog.getLeftButton().setVisibility(View.GONE);
                            hintDialog.setRightText("好的");
                            hintDialog.setContentHtml(
                                    "\t\t\t\t很遗憾，您的认证尚未通过，小呗已为您切换至<font color='#ff6811'>一次性购买</font>通道。祝您购物愉快!");
                            hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                @Override
                                public void onLeftClick() {
                                }

                                @Override
                                public void onRightClick() {
                                    oneTimeBuySwitched = true;
                                    mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                    term = 0;
                                    updateTotalPrice();
                                    hintDialog.dismiss();
                                }
                            });
                        } else {
                            submitOrder();
                        }
                        break;
                    default:
                        break;
                }

                break;
            // Agreement type 1 is shown for a one-time or fully paid order, type 2 for
            // instalments.
            case R.id.tv_service:
                if (cardInfo == null) {
                    return;
                }
                int type;
                if (term == 0 || price == firstPay) {
                    type = 1;
                } else {
                    type = 2;
                }
                ServiceAgreementPopup popup = new ServiceAgreementPopup(this, type);
                popup.setAnimationStyle(R.style.PopupAnimation);
                popup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                break;
            // Requests the schedule for the financed amount only, e.g. price 100 and firstPay 20
            // send money 80; nothing is sent when nothing is financed.
            case R.id.tv_fenqidetails:
                if (term == 0 || cardInfo == null || firstPay == price) {
                    return;
                }
                TreeMap <String, Object> parms = new TreeMap <>();
                parms.put("money", price - firstPay);
                parms.put("term", term);
                parms.put("type", 0);
                ApiClient client = new ApiClient(this);
                client.requestWithParams(this, ApiAction.BILL_DTO_FOR_APPS, parms);
                break;
            // Requires the buyer's name and ID number, passes both to AddBankCardActivity and
            // finishes this screen.
            case R.id.ll_bank_card:
                if (TextUtils.isEmpty(buyUser.getUserName()) || TextUtils
                        .isEmpty(buyUser.getIdnumber())) {
                    return;
                }
                Intent intent = new Intent(this, AddBankCardActivity.class);
                intent.putExtra("userName", buyUser.getUserName());
                intent.putExtra("userIDCard", buyUser.getIdnumber());
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Needs the profile; a fully paid order is marked as term 0 before the one-time order is sent.
     */
    private void submitOrder() {
        if (userInfo == null) {
            return;
        }

        if (price == firstPay) {
            term = 0;
        }

        submitOneTimeOrder();
    }

    /**
     * Without a bound card (bankCard_id -1) the buyer is asked to bind one; the single button
     * opens AddBankCardActivity with name and ID number and does nothing if either is empty. With
     * a card, the pre-order is posted.
     */
    private void checkBankCardThenSubmit() {
        if (userInfo == null || buyUser == null) {
            return;
        }

        if (buyUser.getBankCard_id() == -1) {
            final NewHintDialog hintDialog = new NewHintDialog(this);
            hintDialog.show();
            hintDialog.getLeftButton().setVisibility(View.GONE);
            hintDialog.setRightText("绑定银行卡");
            hintDialog.setContentHtml("\t\t\t\t您尚未绑定还款银行卡，马上绑定<font color='#ff6811'>银行卡</font>"
                            + "享受分期购物的乐趣吧~");
            hintDialog.setListener(new NewHintDialog.NewHintListener() {
                @Override
                public void onLeftClick() { }

                @Override
                public void onRightClick() {
                    if (TextUtils.isEmpty(buyUser.getUserName()) || TextUtils
                            .isEmpty(buyUser.getIdnumber())) {
                        return;
                    }
                    Intent intent = new Intent(RechargeOrderConfirmActivity.this,
                            AddBankCardActivity.class);
                    intent.putExtra("userName", buyUser.getUserName());
                    intent.putExtra("userIDCard", buyUser.getIdnumber());
                    startActivity(intent);
                    hintDialog.dismiss();
                    finish();
                }
            });
        } else {
            submitPreOrder();
        }
    }

    /**
     * Sends term, bank card id, number, the full price as money, and the down payment; imgUrl is
     * filled only for membership type 3. Also called for a code resend; the reply arrives under
     * XNYW_PRE_SUBMIT_RECHARGE_ORDER. Reads cardInfo and buyUser, so it assumes both are present.
     */
    private void submitPreOrder() {
        TreeMap <String, Object> parms = new TreeMap <>();
        parms.put("term", term);
        parms.put("bankCard_id", buyUser.getBankCard_id());
        parms.put("rechargeNumber", rechargeNumber);
        parms.put("money", price);
        parms.put("firstPay", firstPay);
        parms.put("cardId", cardInfo.getId());
        parms.put("title", ((TextView) mHolder.getView(R.id.tv_title)).getText().toString().trim());
        if (rechargeType == 3){
            parms.put("imgUrl", imageUrl);
        }else {
            parms.put("imgUrl", "");
        }
        parms.put("rechargeType", rechargeType);
        CommonUtils.log(
                "times:" + term + ",cardId:" + cardInfo.getId() + ",rechargetype:" + rechargeType + ",firstPay:"
                        + firstPay+",price:"+price+",number:"+rechargeNumber+",bankid:"+buyUser.getBankCard_id());
        ApiClient client = new ApiClient(this);
        client.requestWithParams(this, ApiAction.XNYW_PRE_SUBMIT_RECHARGE_ORDER, parms);
    }

    /**
     * Sends the full price as both itemPrice and firstPay, with count 1 and no term, so the
     * request describes a fully paid order whatever firstPay holds locally.
     */
    private void submitOneTimeOrder() {
        TreeMap <String, Object> parms = new TreeMap <>();
        parms.put("cardId", cardInfo.getId());
        parms.put("rechargeType", rechargeType);
        parms.put("rechargeNumber", rechargeNumber);
        parms.put("itemPrice", price);
        parms.put("itemCount", 1);
        parms.put("firstPay", price);
        parms.put("title", ((TextView) mHolder.getView(R.id.tv_title)).getText().toString().trim());
        parms.put("imgUrl", "");
        CommonUtils.log(
                "times:" + term + ",cardId:" + cardInfo.getId() + ",rechargetype:" + rechargeType
                        + ",firstPay:" + price + ",number:"+rechargeNumber);
        ApiClient client = new ApiClient(this);
        client.requestWithParams(this, ApiAction.XNYW_SUBMIT_RECHARGE_ORDER, parms);
    }

    //弹出验证码键盘
    private void showVerifyKeyboard() {
        // The code box is made focusable in touch mode and given focus before showSoftInput, which
        // opens the keyboard for the focused view.
        if (verifyDialog.getCodeInput() != null) {
            verifyDialog.getCodeInput().setFocusable(true);
            verifyDialog.getCodeInput().setFocusableInTouchMode(true);
            verifyDialog.getCodeInput().requestFocus();
            InputMethodManager imm = (InputMethodManager) verifyDialog.getCodeInput().getContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(verifyDialog.getCodeInput(), 0);
        }
    }

    /**
     * Seconds left before a new code may be requested; set to 60 when the code dialog opens.
     */
    private int     countdown  = 0;        //60秒的验证码计时
    private final int MSG_COUNTDOWN = 0x0001;
    /**
     * Each MSG_COUNTDOWN tick decrements countdown, shows "(Ns)" on a grey disabled link and posts
     * the next tick one second later; a tick at 0 restores the link. From 60 the first tick shows
     * 59 and the link returns about 60 s later. Ticks are removed by the dismiss listener, the
     * confirm reply and onKeyDown.
     */
    private Handler timerHandler   = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    if (countdown == 0) {
                        verifyDialog.getGetCodeText().setBackgroundResource(
                                R.drawable.bg_now_pay_money);
                        verifyDialog.getGetCodeText().setText("重新获取");
                        verifyDialog.getGetCodeText().setClickable(true);
                    } else {
                        countdown--;
                        verifyDialog.getGetCodeText()
                                .setBackgroundResource(R.drawable.bt_back_coner_shape_gray);
                        verifyDialog.getGetCodeText()
                                .setText("(" + countdown + "s)重新获取");
                        verifyDialog.getGetCodeText().setClickable(false);
                        timerHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pressed while the code dialog exists but is closed removes pending ticks so they
        // stop updating it; the key still reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && verifyDialog != null && !verifyDialog.isShowing() && timerHandler != null){
            timerHandler.removeMessages(MSG_COUNTDOWN);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounces edits: a pending check is cancelled and a new one scheduled, 2000 ms after the
        // box is emptied and 800 ms otherwise. Text set by code also arrives here.
        if (moneyCheckTask != null) {
            delayHandler.removeCallbacks(moneyCheckTask);
        }
        if (TextUtils.isEmpty(moneyInput.getText())) {
            delayHandler.postDelayed(moneyCheckTask, 2000);
        } else {
            delayHandler.postDelayed(moneyCheckTask, 800);
        }
    }

    private Handler  delayHandler  = new Handler();
    private Runnable moneyCheckTask = new Runnable() {
        @Override
        public void run() {
            double money;
            // A blank or unparsable entry counts as 0.
            if (TextUtils.isEmpty(moneyInput.getText().toString().trim())) {
                money = 0;
            } else {
                try {
                    money = Double.valueOf(moneyInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    money = 0;
                }
            }

            // buyStatus 3 with a limitFirstPay other than -1 or 0 caps the down payment at that
            // limit; every other case caps it at the price.
            if (buyUser.getBuyStatus() == 3 && cardInfo.getLimitFirstPay() != -1 && cardInfo.getLimitFirstPay() != 0) {
                if (money > cardInfo.getLimitFirstPay()) {
                    firstPay = cardInfo.getLimitFirstPay();
                    moneyInput.setText(String.format(Locale.US, "%.2f", firstPay));
                    moneyInput
                            .setSelection(moneyInput.getText().toString().trim().length());
                    // The setText above re-entered afterTextChanged and scheduled this task again;
                    // removing it here stops the corrected value from being checked over and over.
                    delayHandler.removeCallbacks(moneyCheckTask);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(
                            "该商品首付金额最高为¥" + String.format("%.2f", cardInfo.getLimitFirstPay()));
                } else {
                    firstPay = money;
                    // The hint is hidden unless adjustFirstPay raised the amount just before;
                    // adjustFirstPay may then raise it again for buyStatus 1 or 3.
                    if (!firstPayAdjusted) {
                        firstPayAdjusted = false;
                        hintView.setVisibility(View.GONE);
                    }
                    adjustFirstPay();
                    firstPayAdjusted = false;
                    delayHandler.removeCallbacks(moneyCheckTask);
                }
            } else {
                // An entry at or above the price becomes the price, e.g. 120 against 100 shows
                // "100.00", and updateTotalPrice then prices it as a one-time purchase.
                if (money >= price) {
                    firstPay = price;
                    moneyInput.setText(String.format(Locale.US, "%.2f", firstPay));
                    moneyInput
                            .setSelection(moneyInput.getText().toString().trim().length());
                    delayHandler.removeCallbacks(moneyCheckTask);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText("首付最高为商品价格，已为您转为一次性购买");
                } else {
                    firstPay = money;
                    if (!firstPayAdjusted) {
                        firstPayAdjusted = false;
                        hintView.setVisibility(View.GONE);
                    }
                    adjustFirstPay();
                    firstPayAdjusted = false;
                    delayHandler.removeCallbacks(moneyCheckTask);
                }
            }
            // Rounds to two decimals through Locale.US text so a dot decimal separator parses
            // back, e.g. 12.346 becomes 12.35.
            firstPay = Double.valueOf(String.format(Locale.US, "%.2f", firstPay));
            CommonUtils.log("firstmoney：" + firstPay);
            // Re-prices the plan with the checked value, then calls hindInput.
            updateTotalPrice();
            hindInput();
        }
    };
}
