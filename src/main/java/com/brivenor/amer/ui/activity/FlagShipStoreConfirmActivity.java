/*
 * Drives a confirmation screen for buying a merchant's goods in installments, set up from query
 * parameters of a URL passed in the launching intent. onCreate parses merchantId, money, term and
 * remark, wires the views and asks the server for the user's status; that response reveals the
 * screen, and the monthly payment is recomputed whenever money or term changes. The confirm button
 * runs identity, amount, credit and bank-card checks before a pre-submit request, whose response
 * opens an SMS-code dialog with a 60-second resend countdown. The code and preOrderId then go in a
 * final request that opens the payment result. Every response returns through onSuccess and shares
 * state through the activity's fields.
 */
package com.brivenor.amer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.MerchantOrderInfo;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.dialog.NewHintDialog;
import com.brivenor.amer.ui.dialog.ServiceAgreementPopup;
import com.brivenor.amer.ui.dialog.TipDialog2;
import com.brivenor.amer.ui.dialog.ValidateCodeDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, radio-change and API callback listener, so every request below passes
 * this as the callback and each response arrives in onSuccess, told apart by the action code.
 */
public class FlagShipStoreConfirmActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ApiClient.ApiCallback {

    /**
     * Null until the OFFLINE_USER_STATUS response is parsed; the confirm button is ignored before
     * then, and every bind and check method reads the user status through it.
     */
    private MerchantOrderInfo merchantOrder;
    private String merchantId;
    /**
     * Order amount used by the payment formulas and every request. It is fixed from the URL when
     * hasMoney is true; otherwise it is re-read from et_money when the keyboard closes and on
     * confirm, with 0.0 meaning no amount yet.
     */
    private double money;
    /**
     * Number of installments; 3 when the URL has none, after which the radio group sets it to 3,
     * 6, 9, 12 or 24.
     */
    private int term;
    private String remark;
    /**
     * hasMoney and hasTerm record whether the URL fixed the value; bindTermInfo uses them to
     * choose between read-only text and an editable field or radio group.
     */
    private boolean hasMoney;
    private boolean hasTerm;
    private RadioGroup radioGroup;
    /**
     * Rebuilt from each bill response and passed to the details screen; it is cleared first so
     * repeated taps do not append duplicate rows.
     */
    private ArrayList<RepayMentDetails> repayDetails = new ArrayList<>();
    /**
     * Last keyboard state seen by the layout listener, so the amount is re-read only when the
     * keyboard goes from shown to hidden.
     */
    private boolean keyboardVisible;
    private boolean keyboardWatched = false; // 键盘监听是否已添加
    /**
     * Filled from the pre-submit response and sent back with the SMS code; a resend overwrites it
     * with the new pre-order.
     */
    private int preOrderId;
    /**
     * Replaced by a new dialog on each successful pre-submit response; the countdown handler and
     * the confirm-response branch use it without a null check.
     */
    private ValidateCodeDialog smsDialog;
    /**
     * Message code for countdown ticks, so removeMessages(resendMessageWhat) cancels only the
     * countdown.
     */
    private final int resendMessageWhat = 1;
    private int countdownSeconds = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, the main thread, and may update the dialog's views directly.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case resendMessageWhat:
                    // Trace from 60: each tick decrements first, so the label counts 59s down to
                    // 0s over 60 ticks one second apart; the next tick finds 0, restores the
                    // clickable resend label and stops rescheduling.
                    if (countdownSeconds == 0) {
                        smsDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                        smsDialog.getGetCodeText().setText("重新获取");
                        smsDialog.getGetCodeText().setClickable(true);
                    } else {
                        countdownSeconds--;
                        smsDialog.getGetCodeText().setBackgroundResource(R.drawable.bt_back_coner_shape_gray);
                        smsDialog.getGetCodeText().setText("(" + countdownSeconds + "s)重新获取");
                        smsDialog.getGetCodeText().setClickable(false);
                        // The loop reschedules itself, so only removeMessages(resendMessageWhat)
                        // stops it before it reaches zero.
                        countdownHandler.sendEmptyMessageDelayed(resendMessageWhat, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_flag_ship_store_confirm);
        // Order matters: parseUrlParams must fill merchantId before requestMerchantInfo sends it,
        // and setContentView must come before initViews looks up the views.
        parseUrlParams();
        initViews();
        requestMerchantInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs the new URL; merchantId, money and term keep the values parsed in onCreate.
        String url = intent.getStringExtra("url");
        CommonUtils.log("onNewIntent:" + url);
    }

    /**
     * Reads every value from the "url" extra of the launching intent; parameters missing from the
     * URL come back null from getQueryParameter.
     */
    private void parseUrlParams() {
        String url = getIntent().getStringExtra("url");
        CommonUtils.log("urlConfirm:" + url);
        merchantId = Uri.parse(url).getQueryParameter("merchantId");
        String moneyStr = Uri.parse(url).getQueryParameter("money");
        // A missing or empty money leaves the amount editable; for example ?merchantId=7&term=6
        // gives money 0.0 with hasMoney false and term 6 with hasTerm true.
        if (TextUtils.isEmpty(moneyStr)) {
            money = 0.0;
            hasMoney = false;
        } else {
            money = Double.valueOf(moneyStr);
            hasMoney = true;
        }
        String termStr = Uri.parse(url).getQueryParameter("term");
        if (TextUtils.isEmpty(termStr)) {
            // 3 matches the first radio button, which bindTermInfo checks when the URL has no
            // term.
            term = 3;
            hasTerm = false;
        } else {
            term = Integer.valueOf(termStr);
            hasTerm = true;
        }
        // remark may be null; bindMerchantInfo then shows a placeholder, and requestPreOrder sends
        // it as it is.
        remark = Uri.parse(url).getQueryParameter("remark");
        CommonUtils.log("merchantId:" + merchantId + ",money:" + money + ",term:" + term + ",remark:" + remark);
    }

    private void initViews() {
        // mHolder resolves views from the content view set in onCreate; the activity itself
        // receives the clicks of four views and changes from the radio group.
        radioGroup = (RadioGroup) mHolder.getView(R.id.radio_group);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        mHolder.getView(R.id.tv_month_money).setOnClickListener(this);
        mHolder.getView(R.id.tv_service).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void requestMerchantInfo() {
        TreeMap<String, Object> params = new TreeMap<>();
        // The status request carries only merchantId; ll_container stays hidden until its response
        // arrives.
        params.put("merchantId", merchantId);
        new ApiClient(this).requestWithParams(this, ApiAction.OFFLINE_USER_STATUS, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // Ignored until the status response has set merchantOrder, since every check in
                // onConfirmClicked reads it.
                if (merchantOrder != null) {
                    onConfirmClicked();
                }
                break;
            case R.id.tv_month_money:
                // The bill preview needs a non-zero amount; its response is handled in the
                // BILL_DTO_FOR_APPS branch of onSuccess.
                if (money != 0.0){
                    //账单
                    TreeMap<String, Object> params2 = new TreeMap<>();
                    params2.put("money", money);
                    params2.put("term", term);
                    params2.put("type", 0);
                    new ApiClient(this).requestWithParams(this, ApiAction.BILL_DTO_FOR_APPS, params2);
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_service:
                ServiceAgreementPopup agreementPopup = new ServiceAgreementPopup(this, 2);
                agreementPopup.setAnimationStyle(R.style.PopupAnimation);
                agreementPopup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onSuccess(int actionId, String result) {
        // Each branch matches the code of the ApiAction used for the request, so a new request
        // type needs its own branch here.
        if (actionId== ApiAction.OFFLINE_USER_STATUS.code){
            CommonUtils.log("result:" + result);
            // ll_container is revealed before updateViews so the bound values appear at once.
            merchantOrder = new Gson().fromJson(result, MerchantOrderInfo.class);

            mHolder.getView(R.id.ll_container).setVisibility(View.VISIBLE);
            updateViews();
        }else if (actionId==ApiAction.BILL_DTO_FOR_APPS.code){
            repayDetails.clear();
            try {
                JSONObject json = new JSONObject(result);
                JSONArray dataArr = json.getJSONArray("list");
                for (int i = 0; i < dataArr.length(); i++) {
                    RepayMentDetails details = new RepayMentDetails(dataArr.getJSONObject(i));
                    repayDetails.add(details);
                }
                // The details screen opens only when the list has at least one entry; a malformed
                // response is logged and nothing opens.
                if (repayDetails.size() > 0) {
                    Intent intent2 = new Intent(this, FenQiDetailsActivity.class);
                    intent2.putExtra("data", repayDetails);
                    intent2.putExtra("type", 0);
                    startActivity(intent2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (actionId==ApiAction.OFFLINE_PRE_SUBMIT_MERCHANT_ORDER.code) {
            CommonUtils.log("result:" + result);
            try {
                // A resend from the code dialog also lands here, so any open dialog is dismissed
                // and a fresh one is built below with a restarted countdown.
                if (smsDialog != null && smsDialog.isShowing()) {
                    smsDialog.dismiss();
                }
                JSONObject json = new JSONObject(result);
                int errcode = json.getInt("errcode");
                // errcode 0 with a preOrderId opens the code dialog, errcode 0 without one does
                // nothing, and any other errcode shows the server's info text in a tip dialog.
                if (errcode == 0) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("preOrderId")) {
                        preOrderId = data.getInt("preOrderId");
                        smsDialog = new ValidateCodeDialog(this, R.style.Custom_Dialog_Dim);
                        String account = mSession.getCellPhone();
                        // Keeps the first three and last three characters with six asterisks
                        // between, so an 11-character number becomes 12 characters. The number
                        // needs at least three characters for both substrings.
                        String maskedPhone = account.substring(0, 3) + "******"
                                + account.substring(account.length() - 3, account.length());
                        smsDialog.getContentText().setTextColor(getResources().getColor(R.color.color_oringe2));
                        smsDialog.getContentText()
                                .setText(
                                        Html.fromHtml("\t\t\t\t为确认本人操作需要短信验证。验证码已发至手机，<font color='#000000'>"
                                                + maskedPhone + "</font>，请按提示操作。"));
                        Window window = smsDialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Width is 90% of the screen width, truncated by the cast; a 1080 px
                        // screen gives 972.
                        lp.width = (int) (.9 * mSession.getScreenWidth()); // 设置长度为屏幕的几分之几
                        window.setAttributes(lp);
                        smsDialog.show();

                        // One-shot timer: after 200 ms it posts focusSmsInput to the UI thread,
                        // because the timer thread may not touch views, and then cancels itself so
                        // its thread ends.
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        focusSmsInput();
                                    }
                                });
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 200);
                        // 短信确认按钮事件监听
                        smsDialog.setConfirmListener(new ValidateCodeDialog.ConfirmCodeListener() {
                            @Override
                            public void onConfirm() {
                                // Local check before sending: the code must be non-empty and
                                // exactly 6 characters long.
                                if (TextUtils.isEmpty(smsDialog.getCodeInput().getText().toString())) {
                                    CommonUtils.showToast(FlagShipStoreConfirmActivity.this, "请输入验证码");
                                } else if (smsDialog.getCodeInput().getText().toString().length() != 6) {
                                    CommonUtils.showToast(FlagShipStoreConfirmActivity.this, "验证码位数有误");
                                } else {
                                    // 订单确认提交
                                    TreeMap<String, Object> params = new TreeMap<>();
                                    params.put("preOrderId", preOrderId);
                                    params.put("smsCode", smsDialog.getCodeInput().getText().toString());
                                    // The response lands in the CONFIRM_SUBMIT_ORDER branch, which
                                    // either opens the result screen or marks this dialog red with
                                    // the server's message.
                                    new ApiClient(FlagShipStoreConfirmActivity.this).requestWithParams(FlagShipStoreConfirmActivity.this, ApiAction.CONFIRM_SUBMIT_ORDER, params);
                                }
                            }
                        });
                        // 删除按钮事件监听
                        smsDialog.setDeleteListener(new ValidateCodeDialog.DeleteCodeListener() {
                            @Override
                            public void onDelete() {
                                smsDialog.getCodeInput().getText().clear();
                            }
                        });
                        // 获取验证码按钮点击
                        smsDialog.setGetCodeListener(new ValidateCodeDialog.GetCodeListener() {
                            @Override
                            public void onGetCode() {
                                // Hides the delete icon that a failed confirm shows, then repeats
                                // the pre-submit with the current money and term; its response
                                // replaces this dialog.
                                if (smsDialog.getDeleteIcon().getVisibility() == View.VISIBLE) {
                                    smsDialog.getDeleteIcon().setVisibility(View.GONE);
                                }
                                requestPreOrder();
                            }
                        });
                        // 关闭对话框并停止倒计时
                        smsDialog.setDismissListener(new ValidateCodeDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // Stops the countdown so no tick reaches the dialog after it
                                // closes.
                                if (smsDialog != null) {
                                    smsDialog.dismiss();
                                }
                                if (countdownHandler != null) {
                                    countdownHandler.removeMessages(resendMessageWhat);
                                }
                            }
                        });
                        // Starts at 60 and makes the resend text unclickable at once, before the
                        // first tick runs.
                        countdownSeconds = 60;
                        // 开始倒计时
                        smsDialog.getGetCodeText().setClickable(false);
                        countdownHandler.sendEmptyMessage(resendMessageWhat);
                    }
                } else {
                    // Shows the server's info text in a one-button tip dialog that only closes
                    // itself.
                    final String errMsg = json.getString("info");
                    final TipDialog2 tipDialog2 = new TipDialog2(this);
                    tipDialog2.setTitle("温馨提示");
                    tipDialog2.setContent(errMsg);
                    tipDialog2.setButtonText("知道了");
                    tipDialog2.setConfirmColor(R.color.color_red7);
                    tipDialog2.show();
                    tipDialog2.setOnConfirmListener(new TipDialog2.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            tipDialog2.dismiss();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (actionId==ApiAction.CONFIRM_SUBMIT_ORDER.code){
            CommonUtils.log("orderResult:" + result);
            try {
                JSONObject json = new JSONObject(result);
                int errcode = json.getInt("errcode");
                String errMsg = json.getString("info");
                if (errcode == 0) {
                    JSONObject data = json.getJSONObject("data");
                    // Success needs a state inside data: the countdown stops, the dialog closes,
                    // state goes to PayResultActivity and this screen finishes.
                    if (data.has("state")) {
                        int state = data.getInt("state");
                        countdownHandler.removeMessages(resendMessageWhat);
                        smsDialog.dismiss();
                        Intent intent4 = new Intent(this, PayResultActivity.class);
                        intent4.putExtra("status", state);
                        startActivity(intent4);
                        finish();
                    }
                } else {
                    // On failure the dialog stays open: the countdown stops, resend is enabled at
                    // once, and the delete icon appears with the input and content text shown in
                    // red carrying the server's message.
                    countdownHandler.removeMessages(resendMessageWhat);
                    smsDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                    smsDialog.getGetCodeText().setText("重新获取");
                    smsDialog.getGetCodeText().setClickable(true);
                    Window window2 = smsDialog.getWindow();
                    WindowManager.LayoutParams lp2 = window2.getAttributes();
                    lp2.width = (int) (.9 * mSession.getScreenWidth()); // 设置长度为屏幕的几分之几
                    window2.setAttributes(lp2);
                    smsDialog.getDeleteIcon().setVisibility(View.VISIBLE);
                    smsDialog.getCodeInput().setTextColor(getResources().getColor(R.color.color_red7));
                    smsDialog.getContentText().setTextColor(getResources().getColor(R.color.color_red7));
                    smsDialog.getContentText().setText("\t\t\t" + errMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int actionId, int errorCode, String errMsg) {
    }

    /**
     * Does nothing until merchantOrder is set. Binding order matters: bindTermInfo may check
     * radio1, which calls onCheckedChanged, before bindRepaymentAmounts runs with the final term.
     */
    private void updateViews() {

        if (merchantOrder != null) {
            bindMerchantInfo();
            bindTermInfo();
            bindRepaymentAmounts();
            bindAvailableMoney();
        }
    }

    /**
     * Fills merchant name and goods title from the user status; the remark comes from the URL.
     */
    private void bindMerchantInfo() {
        // 商家信息
        mHolder.setText(R.id.tv_merchant, "商户：" + merchantOrder.getUserStatus().getMerchantName());
        mHolder.setText(R.id.tv_goods_title, "商品：" + merchantOrder.getUserStatus().getTitle());
        if (TextUtils.isEmpty(remark)) {
            mHolder.setText(R.id.tv_remark, "说明：暂无");
        } else {
            mHolder.setText(R.id.tv_remark, "说明：" + remark);
        }
    }

    private void bindTermInfo() {
        // 金额
        if (!hasMoney) {
            mHolder.getView(R.id.tv_money).setVisibility(View.GONE);
            mHolder.getView(R.id.et_money).setVisibility(View.VISIBLE);
        } else {
            mHolder.getView(R.id.tv_money).setVisibility(View.VISIBLE);
            mHolder.getView(R.id.et_money).setVisibility(View.GONE);
            mHolder.setText(R.id.tv_money, "¥" + String.format("%.2f", money));
        }
        // 期数
        if (!hasTerm) {
            mHolder.getView(R.id.radio_group).setVisibility(View.VISIBLE);
            mHolder.getView(R.id.tv_term).setVisibility(View.GONE);
            // When this changes the selection, onCheckedChanged sets term to 3 and recomputes the
            // amounts.
            RadioButton radio1 = (RadioButton) radioGroup.getChildAt(0);
            radio1.setChecked(true);
        } else {
            mHolder.getView(R.id.radio_group).setVisibility(View.GONE);
            mHolder.getView(R.id.tv_term).setVisibility(View.VISIBLE);
            mHolder.setText(R.id.tv_term, term + "期");
        }
    }

    /**
     * Recomputes the three amount texts from the current money and term; called at bind time, on
     * every term change, on confirm and when the keyboard closes.
     */
    private void bindRepaymentAmounts() {
        CommonUtils.log("money:" + money + ",term:" + term);
        // Monthly rate is the credit interest ratio plus the service ratio.
        double monthRate = merchantOrder.getUserStatus().getCreditInterestRatio()
                + merchantOrder.getUserStatus().getCreditServiceRaio();
        // Level monthly payment by the annuity formula P·r·(1+r)^n / ((1+r)^n − 1). Example: money
        // 1000, rate 0.01, term 3 gives (1.01)^3 = 1.030301, so 10.30301 / 0.030301 ≈ 340.02.
        double monthNecessary = (money * monthRate * Math.pow(1 + monthRate, term))
                / (Math.pow(1 + monthRate, term) - 1);

        // P·r / ((1+r)^n − 1), which equals the level payment less one month's rate on the full
        // amount; the same example gives 10 / 0.030301 ≈ 330.02.
        double monthInterest = (money * monthRate) / (Math.pow(1 + monthRate, term) - 1);

        // Total = one month's rate on the full amount scaled by payDay/30, plus monthInterest,
        // plus term − 1 level payments. With payDay 30 the example gives 10 + 330.02 + 2 × 340.02
        // ≈ 1020.07, so the interest shown is about 20.07.
        double shouldPay = monthRate * money * merchantOrder.getUserStatus().getPayDay() / 30.0
                + monthInterest + (term - 1) * monthNecessary;
        double interest = shouldPay - money;

        mHolder.setText(R.id.tv_month_money, "月供：¥" + String.format("%.2f", monthNecessary) + "x" + term + "期");

        mHolder.setText(R.id.tv_should_pay, "合计应还：¥" + String.format("%.2f", shouldPay) + "（含利息、服务费¥" + String.format("%.2f", interest) + "）");

        // The button shows the principal, not the total to repay.
        mHolder.setText(R.id.bt_sure, "确认订单¥" + String.format("%.2f", money));
    }

    private void bindAvailableMoney() {
        // Any identification status other than 1 shows a fixed amount instead of the server's
        // available money.
        if (merchantOrder.getUserStatus().getHasIdentified() != 1) {
            mHolder.setText(R.id.tv_avilible_money, "分期呗钱包（可用额度¥8000.00）");
        } else {
            mHolder.setText(R.id.tv_avilible_money,
                    "分期呗钱包（可用额度¥" + String.format("%.2f", merchantOrder.getUserStatus().getAvailableMoney()) + "）");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Reads the group's current selection; each case sets term and recomputes the amounts, and
        // any other id leaves term unchanged.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio1:
                term = 3;
                bindRepaymentAmounts();
                break;
            case R.id.radio2:
                term = 6;
                bindRepaymentAmounts();
                break;
            case R.id.radio3:
                term = 9;
                bindRepaymentAmounts();
                break;
            case R.id.radio4:
                term = 12;
                bindRepaymentAmounts();
                break;
            case R.id.radio5:
                term = 24;
                bindRepaymentAmounts();
                break;
        }
    }

    private void onConfirmClicked() {
        // Only status 1 goes on to the submit checks. 0 and 3 offer MyIdentifyActivity, 2 and 4
        // offer the mall through the session, and each right button finishes this screen; any
        // other value does nothing.
        switch (merchantOrder.getUserStatus().getHasIdentified()) {
            case 0:
                final NewHintDialog hintDialog = new NewHintDialog(this);
                hintDialog.show();
                hintDialog.setRightText("马上认证");
                hintDialog.getLeftButton().setVisibility(View.GONE);
                hintDialog.setContentHtml("\t\t\t\t您尚未认证，<font color='#ff6811'>马上认证</font>立即分期购买心仪商品。现还有众多新人专享活动等您来参与~");
                hintDialog.setListener(new NewHintDialog.NewHintListener() {
                    @Override
                    public void onRightClick() {
                        Intent intent = new Intent(FlagShipStoreConfirmActivity.this, MyIdentifyActivity.class);
                        startActivity(intent);
                        hintDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                break;
            case 1:
                checkBeforeSubmit();
                break;
            case 2:
                final NewHintDialog hintDialog2 = new NewHintDialog(this);
                hintDialog2.show();
                hintDialog2.getLeftButton().setVisibility(View.GONE);
                hintDialog2.setRightText("好的");
                hintDialog2.setContentHtml("\t\t\t\t很抱歉，您的认证正在<font color='#ff6811'>审核中</font>，您可以前往商城继续挑选其他商品。");
                hintDialog2.setListener(new NewHintDialog.NewHintListener() {
                    @Override
                    public void onRightClick() {
                        mSession.postGoToMall();
                        hintDialog2.dismiss();
                        finish();
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                break;
            case 3:
                final NewHintDialog hintDialog4 = new NewHintDialog(this);
                hintDialog4.show();
                hintDialog4.setRightText("重新提交");
                hintDialog4.getLeftButton().setVisibility(View.GONE);
                hintDialog4.setContentHtml("\t\t\t\t很抱歉，您所提交的<font color='#ff6811'>认证资料有误</font>。请尽快重新提交资料以便审核，或前往商城购买其他商品。");
                hintDialog4.setListener(new NewHintDialog.NewHintListener() {
                    @Override
                    public void onRightClick() {
                        Intent intent3 = new Intent(FlagShipStoreConfirmActivity.this, MyIdentifyActivity.class);
                        startActivity(intent3);
                        hintDialog4.dismiss();
                        finish();
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                break;
            case 4:
                final NewHintDialog hintDialog3 = new NewHintDialog(this);
                hintDialog3.show();
                hintDialog3.getLeftButton().setVisibility(View.GONE);
                hintDialog3.setRightText("好的");
                hintDialog3.setContentHtml("\t\t\t\t很遗憾，您的<font color='#ff6811'>认证尚未通过</font>,您可以前往商城继续挑选其他商品。");
                hintDialog3.setListener(new NewHintDialog.NewHintListener() {
                    @Override
                    public void onRightClick() {
                        mSession.postGoToMall();
                        hintDialog3.dismiss();
                        finish();
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                break;
        }
    }

    private void checkBeforeSubmit() {
        // An editable amount is re-read here as well as on keyboard close, so a value typed while
        // the keyboard is still open counts; empty or unparseable text becomes 0.0.
        if (!hasMoney) {
            String moneyStr = ((EditText) mHolder.getView(R.id.et_money)).getText().toString().trim();
            try {
                money = TextUtils.isEmpty(moneyStr) ? 0.0 : Double.valueOf(moneyStr);
            } catch (NumberFormatException e) {
                money = 0.0;
            }
            bindRepaymentAmounts();
        }
        // Checks run in order and stop at the first failure: zero amount, available credit below
        // the amount (500 available against 800 asked), a bankCard_id of -1, and only then the
        // pre-submit.
        if (money == 0.0) {
            CommonUtils.showToast(this, "请输入金额");
        } else if (merchantOrder.getUserStatus().getAvailableMoney() < money) {

            final NewHintDialog hintDialog = new NewHintDialog(this);
            hintDialog.show();
            hintDialog.getLeftButton().setVisibility(View.GONE);
            hintDialog.setRightText("好的");
            hintDialog.setContentHtml("\t\t\t\t很抱歉，您的<font color='#ff6811'>信用钱包额度不足</font>,您可以前往商城继续挑选其他商品。");
            hintDialog.setListener(new NewHintDialog.NewHintListener() {
                @Override
                public void onRightClick() {
                    mSession.postGoToMall();
                    hintDialog.dismiss();
                    finish();
                }

                @Override
                public void onLeftClick() {

                }
            });
        } else if (merchantOrder.getUserStatus().getBankCard_id() == -1) {
            final NewHintDialog hintDialog5 = new NewHintDialog(this);
            hintDialog5.show();
            hintDialog5.getLeftButton().setVisibility(View.GONE);
            hintDialog5.setRightText("绑定银行卡");
            hintDialog5.setContentHtml("\t\t\t\t您尚未绑定还款银行卡，马上绑定<font color='#ff6811'>银行卡</font>享受分期购物的乐趣吧~");
            hintDialog5.setListener(new NewHintDialog.NewHintListener() {
                @Override
                public void onRightClick() {
                    // Opens AddBankCardActivity only when both user name and ID number are
                    // present, since it receives them as extras; otherwise the tap leaves the
                    // dialog open.
                    if (!TextUtils.isEmpty(merchantOrder.getUserStatus().getUserName())
                            && !TextUtils.isEmpty(merchantOrder.getUserStatus().getIdnumber())) {
                        Intent intent4 = new Intent(FlagShipStoreConfirmActivity.this, AddBankCardActivity.class);
                        intent4.putExtra("userName", merchantOrder.getUserStatus().getUserName());
                        intent4.putExtra("userIDCard", merchantOrder.getUserStatus().getIdnumber());
                        startActivity(intent4);
                        hintDialog5.dismiss();
                        finish();
                    }
                }

                @Override
                public void onLeftClick() {

                }
            });
        } else {
            requestPreOrder();
        }
    }

    /**
     * Sends the current field values, so a resend from the code dialog uses whatever money and
     * term are set at that moment; the response lands in the OFFLINE_PRE_SUBMIT_MERCHANT_ORDER
     * branch.
     */
    private void requestPreOrder() {

        TreeMap<String, Object> params = new TreeMap<>();
        // A missing title is sent as an empty string.
        if (TextUtils.isEmpty(merchantOrder.getUserStatus().getTitle())) {
            params.put("title", "");
        } else {
            params.put("title", merchantOrder.getUserStatus().getTitle());
        }
        params.put("money", money);
        params.put("remark", remark);
        params.put("merchantId", merchantId);
        params.put("term", term);
        params.put("bankCard_id", merchantOrder.getUserStatus().getBankCard_id());
        CommonUtils.log("money:" + money + ",term:" + term + ",bankid:" + merchantOrder.getUserStatus().getBankCard_id());
        new ApiClient(this).requestWithParams(this, ApiAction.OFFLINE_PRE_SUBMIT_MERCHANT_ORDER, params);
    }

    @Override
    protected void onResume() {
        // The keyboard listener is attached on the first resume only, on the rl_container layout.
        super.onResume();
        // 监听软键盘弹起与收起
        if (!keyboardWatched) {
            // Setting the flag first keeps later resumes from stacking more global layout
            // listeners on the same container.
            keyboardWatched = true;
            listenKeyboard((RelativeLayout) findViewById(R.id.rl_container));
        }
    }

    /**
     * Watches every layout pass of the container to infer whether the soft keyboard is shown from
     * how much of the root view lies below the visible frame.
     */
    private void listenKeyboard(final View container) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that
                // area still visible.
                container.getWindowVisibleDisplayFrame(r);

                // heightDiff is the root height minus the bottom of the visible frame; a 1920 px
                // root with the visible area ending at 1100 gives 820.
                int heightDiff = container.getRootView().getHeight() - r.bottom;
                if (heightDiff > 100) {
                    // if more than 100 pixels, its probably a keyboard...
                    keyboardVisible = true;
                } else {
                    // Acts only on the change from shown to hidden, and only for editable amounts.
                    // Valid text updates money and the amounts; empty or unparseable text sets
                    // money to 0 without recomputing, so the amounts shown keep their old values.
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        if (!hasMoney) {
                            String moneyStr = ((EditText) mHolder.getView(R.id.et_money)).getText().toString().trim();
                            if (!TextUtils.isEmpty(moneyStr)) {
                                try {
                                    money = Double.valueOf(moneyStr);
                                    bindRepaymentAmounts();
                                } catch (NumberFormatException e) {
                                    money = 0;
                                }
                            } else {
                                money = 0;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Makes the code field focusable, focuses it and asks the input method service to show the
     * keyboard for it; it runs 200 ms after the dialog is shown.
     */
    public void focusSmsInput() {
        if (smsDialog.getCodeInput() != null) {
            smsDialog.getCodeInput().setFocusable(true);
            smsDialog.getCodeInput().setFocusableInTouchMode(true);
            smsDialog.getCodeInput().requestFocus();
            InputMethodManager inputManager = (InputMethodManager) smsDialog.getCodeInput().getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(smsDialog.getCodeInput(), 0);
        }
    }
}
