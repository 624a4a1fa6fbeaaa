/*
 * Shows an order confirmation screen for one item: it reads the item, price and buyer credit data
 * from Intent extras, loads the user's profile through ApiClient, then fills the address, goods,
 * credit and repayment views. The user picks an installment term from a grid, or the one-time
 * option, and types a first payment; a debounced task clamps that payment and feeds it into the
 * repayment calculation. Confirming routes by the buyer's identification status. One-time
 * purchases go straight to SUBMIT_ORDER, while installments check address and bank card, call
 * PRE_SUBMIT_ITEM_ORDER, collect an SMS code in a dialog with a 60-second resend countdown, and
 * send CONFIRM_SUBMIT_ORDER. Every API response arrives in onSuccess, dispatched by action code,
 * and shared fields such as term, firstPay, preOrderId and oneTimeChosen carry state between these
 * steps.
 */
package com.brivenor.amer.ui.activity;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.TermChoiceAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BuyUserInfo;
import com.brivenor.amer.common.entity.GoodDetails;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.entity.RuleType;
import com.brivenor.amer.common.entity.UserInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.MyGridView;
import com.brivenor.amer.common.widget.RoundRectImageView;
import com.brivenor.amer.ui.dialog.NewHintDialog;
import com.brivenor.amer.ui.dialog.ServiceAgreementPopup;
import com.brivenor.amer.ui.dialog.TipDialog2;
import com.brivenor.amer.ui.dialog.ValidateCodeDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher for the first-payment input, its own click listener, the item
 * listener for the term grid and the ApiClient callback, so every listener writes into the same
 * fields.
 */
public class OrderDetailsActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, ApiClient.ApiCallback {

    private RoundRectImageView productImage;
    private TextView peopleView;
    private TextView phoneView;
    private TextView addressView;
    private TextView hintView;
    private LinearLayout container;

    private EditText moneyInput;

    private MyGridView gridView;
    private TermChoiceAdapter ruleAdapter;
    private ArrayList<RuleType> ruleTypes = new ArrayList<>();

    /**
     * Number of monthly periods to request; 0 means a one-time purchase, and every pricing and
     * submit branch tests it that way.
     */
    private int term;
    private int priceId;
    /**
     * Set from the PRE_SUBMIT_ITEM_ORDER response and sent back with the SMS code in
     * CONFIRM_SUBMIT_ORDER.
     */
    private int preOrderId;
    /**
     * Down payment in currency units, kept between 0 and price by checkMoneyTask and raised by
     * checkFirstPay when available credit is short.
     */
    private double firstPay;
    /**
     * Set when checkFirstPay raises firstPay, so the next checkMoneyTask run, started by that same
     * setText, keeps the hint visible instead of hiding it.
     */
    private boolean firstPayAdjusted;
    /**
     * Becomes true once the user accepts the one-time path in a hint dialog; the next confirm tap
     * then skips the dialog and submits directly.
     */
    private boolean oneTimeChosen;

    private double price;
    /**
     * Read from extras: 0 hides the first-payment row; for buy status 3, any value other than 0 or
     * -1 caps what the user may type.
     */
    private double limitFirstPrice;
    /**
     * Credit still open to the buyer; checkFirstPay needs it, so updateAvailableMoney must run
     * first.
     */
    private double availableMoney;
    private String goodsId;
    private String color;
    private String type;
    private BuyUserInfo.BuyUserBean buyUserBean;
    private GoodDetails goodDetails;
    private Ratio ratio;

    private UserInfo userInfo;
    /**
     * Set before opening the address web page so that onResume reloads the user info once the user
     * comes back.
     */
    private boolean needRefreshAddress = false;

    private ArrayList<RepayMentDetails> repayDetails = new ArrayList<>();

    private final int stepValue = 1;

    /**
     * Seconds left before the SMS code can be requested again; counted down by countdownHandler.
     */
    private int countdown = 0;
    /**
     * Counts down on message 1, one tick per second. From 60 it shows 59 down to 0 while keeping
     * the resend button disabled, and on the tick after 0 it re-enables the button, for about 61
     * seconds in all.
     */
    private Handler countdownHandler = new Handler() {
        // Pending ticks are removed in onDestroy.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Countdown finished: restore the active background and make resend clickable
                    // again.
                    if (countdown == 0) {
                        smsDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                        smsDialog.getGetCodeText().setText("重新获取");
                        smsDialog.getGetCodeText().setClickable(true);
                    } else {
                        countdown--;
                        smsDialog.getGetCodeText().setBackgroundResource(R.drawable.bt_back_coner_shape_gray);
                        smsDialog.getGetCodeText().setText("(" + countdown + "s)重新获取");
                        smsDialog.getGetCodeText().setClickable(false);
                        // Re-posting the same message is what keeps the countdown running;
                        // removing message 1 anywhere stops it.
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Taken from the loaded user info and masked before being shown in the SMS dialog.
     */
    private String mobile;
    private ValidateCodeDialog smsDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presumably registers the activity with the application object; that code is not shown,
        // so nothing more is assumed here.
        app.addActivity(this);
        // Pan mode keeps the focused money or remark field visible above the keyboard without
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_order_details);
        initTopBar();
        // Views must be bound before initData, because initTermList attaches an adapter to
        // gridView.
        initViews();
        initData();
    }

    private void initTopBar() {
        mHolder.setText(R.id.topbar_name, "确认订单");
    }

    /**
     * Binds views and wires the clickable rows; the money input gets this activity as its
     * TextWatcher, so every edit restarts the debounced checkMoneyTask.
     */
    private void initViews() {
        peopleView = (TextView) findViewById(R.id.tv_people);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        gridView = (MyGridView) findViewById(R.id.mygridview);
        hintView = (TextView) findViewById(R.id.tv_hint);

        productImage = (RoundRectImageView) findViewById(R.id.iv_img);
        container = (LinearLayout) findViewById(R.id.ll_container);

        moneyInput = (EditText) findViewById(R.id.et_input_money);

        productImage.setType(1);
        productImage.setRoundRadius(10);
        mHolder.getView(R.id.tv_service_protecle).setOnClickListener(this);
        mHolder.getView(R.id.rl_update_address).setOnClickListener(this);
        mHolder.getView(R.id.tv_fenqidetails).setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        mHolder.getView(R.id.rl_bank).setOnClickListener(this);

        moneyInput.addTextChangedListener(this);
    }


    /**
     * Pulls everything the screen needs from the launching Intent; missing numeric extras default
     * to 0, which hides the first-payment row and leaves price 0.
     */
    private void initData() {
        limitFirstPrice = getIntent().getDoubleExtra("limitFirstPrice", 0);
        color = getIntent().getStringExtra("color");
        type = getIntent().getStringExtra("type");
        price = getIntent().getDoubleExtra("price", 0);
        goodDetails = (GoodDetails) getIntent().getSerializableExtra("data");
        goodsId = getIntent().getStringExtra("goodsID");
        priceId = getIntent().getIntExtra("priceID", 0);
        ratio = (Ratio) getIntent().getSerializableExtra("ratio");
        buyUserBean = (BuyUserInfo.BuyUserBean) getIntent().getSerializableExtra("buyuserData");

        // The term list only needs the buyer bean, so it is built before the network call; the
        // remaining views wait for the user info response.
        initTermList();
        loadUserInfo();
    }

    /**
     * Builds grid entries from minTerm to maxTerm in steps of 3, with non-positive bounds replaced
     * by 3. For example, min 3 and max 12 give 3, 6, 9 and 12, with 3 preselected and term set to
     * 3. If min exceeds max, no term entries are added.
     */
    private void initTermList() {
        if (buyUserBean != null) {
            int minTemr = buyUserBean.getMinTerm();
            int maxTerm = buyUserBean.getMaxTerm();

            if (maxTerm <= 0) {
                maxTerm = 3;
            }

            if (minTemr <= 0) {
                minTemr = 3;
            }

            // The first entry is marked selected, so it matches term = minTemr set after the loop.
            for (int i = minTemr; i <= maxTerm; i += 3) {
                RuleType type = new RuleType();
                if (i == minTemr) {
                    type.setIsSelect(true);
                } else {
                    type.setIsSelect(false);
                }
                type.setValue(String.valueOf(i));
                ruleTypes.add(type);
            }
            term = minTemr;

            // The one-time option is appended last, and onItemClick relies on that position; buy
            // status 3 gets no such entry.
            if (buyUserBean.getBuyStatus() != 3) {
                ruleTypes.add(new RuleType("type", "不分期", false));
            }

            ruleAdapter = new TermChoiceAdapter(ruleTypes, this);

            gridView.setAdapter(ruleAdapter);
            gridView.setOnItemClickListener(this);
        }
    }

    /**
     * load user info
     */
    public void loadUserInfo() {
        // Requests USER_INFO; the reply arrives in onSuccess, which shows the container and calls
        // fillViews.
        ApiClient client = new ApiClient(this);
        client.request(this, ApiAction.USER_INFO);
    }

    /**
     * Dispatches every API reply by action code; each branch parses its own JSON, and a
     * JSONException is only printed, so the screen stays as it was.
     */
    @Override
    public void onSuccess(int apiCode, String body) {
        if (apiCode == ApiAction.USER_INFO.code) {
            try {
                CommonUtils.log("result:" + body);
                // Replaces userInfo with the fresh profile, which is also how the address shown
                // refreshes after the user edits it on the web page.
                JSONObject response = new JSONObject(body);
                userInfo = new UserInfo(response);
                mobile = userInfo.getMobile();
                container.setVisibility(View.VISIBLE);
                fillViews();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (apiCode == ApiAction.SUBMIT_ORDER.code) {
            CommonUtils.log("result:" + body);
            try {
                JSONObject response = new JSONObject(body);
                // A reply holding alipay_url opens that payment page; any other reply opens the
                // pending-review result page. Both paths close this screen.
                if (response.has("alipay_url")) {
                    String url = response.getString("alipay_url");
                    app.openWebPage(this, url, "支付宝支付");
                    finish();
                } else {
                    String url2 = "resultTipsFTL?res=finish&str=订单提交成功，等待审核";
                    app.openWebPage(this, url2, "等待审核");
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (apiCode == ApiAction.BILL_DTO_FOR_APPS.code) {
            // Clears previous results so a repeated details tap does not append to the old
            // schedule.
            repayDetails.clear();
            try {
                JSONObject object = new JSONObject(body);
                JSONArray jsonArray = object.getJSONArray("list");
                RepayMentDetails repayMentDetails;
                for (int i = 0; i < jsonArray.length(); i++) {
                    repayMentDetails = new RepayMentDetails(jsonArray.getJSONObject(i));
                    repayDetails.add(repayMentDetails);
                }
                // The repayment details screen opens only when the list holds at least one period;
                // an empty list does nothing.
                if (repayDetails.size() > 0) {
                    Intent intent1 = new Intent(this, FenQiDetailsActivity.class);
                    intent1.putExtra("data", repayDetails);
                    intent1.putExtra("type", 0);
                    startActivity(intent1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (apiCode == ApiAction.PRE_SUBMIT_ITEM_ORDER.code) {
            CommonUtils.log("result:" + body);
            try {
                // Dismisses any earlier SMS dialog first, because a resend request also lands here
                // and builds a fresh dialog.
                if (smsDialog != null && smsDialog.isShowing()) {
                    smsDialog.dismiss();
                }

                JSONObject object = new JSONObject(body);
                // errcode 0 means success; any other code shows the server's info text in a tip
                // dialog instead.
                int errorCode = object.getInt("errcode");
                if (errorCode == 0) {
                    JSONObject content = object.getJSONObject("data");
                    if (content.has("preOrderId")) {
                        preOrderId = content.getInt("preOrderId");
                        smsDialog = new ValidateCodeDialog(this, R.style.Custom_Dialog_Dim);
                        // Keeps the first three and last three characters of the mobile number
                        // with six asterisks between them.
                        String maskNum = mobile.substring(0, 3) + "******" + mobile.substring(mobile.length() - 3, mobile.length());
                        smsDialog.getContentText().setTextColor(getResources().getColor(R.color.color_oringe2));
                        smsDialog.getContentText().setText(Html.fromHtml("\t\t\t\t为确认本人操作需要短信验证。验证码已发至手机，<font color='#000000'>" + maskNum + "</font>，请按提示操作。"));

                        //modify dialog size,width only
                        Window dialogWindow = smsDialog.getWindow();
                        // Widens the dialog to 90% of the screen width; only the width is changed.
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.width = (int) (mSession.getScreenWidth() * 0.9);
                        dialogWindow.setAttributes(lp);
                        smsDialog.show();

                        /**
                         * timer to show input keyboard
                         */
                        final Timer timer = new Timer();
                        // TimerTask runs on a background thread, so focusing the input is posted
                        // to the UI thread; the 200 ms delay lets the dialog be shown first, and
                        // the cancel ends the timer after its single run.
                        timer.schedule(new TimerTask() {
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
                        }, 200);

                        // Confirm sends the code only when it has exactly 6 characters; empty or
                        // other lengths show a toast and send nothing.
                        smsDialog.setConfirmListener(new ValidateCodeDialog.ConfirmCodeListener() {
                            @Override
                            public void onConfirm() {
                                if (TextUtils.isEmpty(smsDialog.getCodeInput().getText().toString())) {
                                    CommonUtils.showToast(OrderDetailsActivity.this, "请输入验证码");
                                } else if (smsDialog.getCodeInput().getText().toString().length() != 6) {
                                    CommonUtils.showToast(OrderDetailsActivity.this, "验证码位数有误");
                                } else {
                                    TreeMap<String, Object> params = new TreeMap<>();
                                    params.put("preOrderId", preOrderId);
                                    params.put("smsCode", smsDialog.getCodeInput().getText().toString());
                                    new ApiClient(OrderDetailsActivity.this).requestWithParams(OrderDetailsActivity.this, ApiAction.CONFIRM_SUBMIT_ORDER, params);
                                }
                            }
                        });

                        smsDialog.setDeleteListener(new ValidateCodeDialog.DeleteCodeListener() {
                            @Override
                            public void onDelete() {
                                smsDialog.getCodeInput().getText().clear();
                            }
                        });

                        // Resend hides the delete icon and calls submitPreOrder again; that reply
                        // rebuilds the dialog and restarts the 60-second countdown.
                        smsDialog.setGetCodeListener(new ValidateCodeDialog.GetCodeListener() {
                            @Override
                            public void onGetCode() {
                                if (smsDialog.getDeleteIcon().getVisibility() == View.VISIBLE) {
                                    smsDialog.getDeleteIcon().setVisibility(View.GONE);
                                }
                                //这里重新获取验证码
                                submitPreOrder();
                            }
                        });

                        // Closing the dialog also stops the countdown, so no tick touches the
                        // dismissed dialog.
                        smsDialog.setDismissListener(new ValidateCodeDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                if (smsDialog != null) {
                                    smsDialog.dismiss();
                                }

                                if (countdownHandler != null) {
                                    countdownHandler.removeMessages(1);
                                }
                            }
                        });

                        // Starts the countdown at 60 and fires the first tick immediately instead
                        // of after a second.
                        countdown = 60;
                        smsDialog.getGetCodeText().setClickable(false);
                        countdownHandler.sendEmptyMessage(1);
                    }
                } else {
                    String info = object.getString("info");
                    final TipDialog2 tipDialog = new TipDialog2(this);
                    tipDialog.setTitle("温馨提示");
                    tipDialog.setContent(info);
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
        } else if (apiCode == ApiAction.CONFIRM_SUBMIT_ORDER.code) {
            CommonUtils.log("orderResult:" + body);
            try {
                JSONObject response = new JSONObject(body);
                // On errcode 0 the order is placed and this screen closes after opening the
                // payment or review page; any other code keeps the dialog open for another try.
                int errorCode = response.getInt("errcode");
                String info = response.getString("info");
                if (errorCode == 0) {
                    JSONObject content = response.getJSONObject("data");
                    if (content.has("alipay_url")) {
                        String url = content.getString("alipay_url");
                        app.openWebPage(this, url, "支付宝支付");
                        smsDialog.dismiss();
                        finish();
                    } else {
                        String url2 = "resultTipsFTL?res=finish&str=订单提交成功，等待审核";
                        app.openWebPage(this, url2, "等待审核");
                        smsDialog.dismiss();
                        finish();
                    }
                } else {
                    // Stops the countdown and re-enables resend at once, so after a wrong code the
                    // user can ask for a new one without waiting.
                    countdownHandler.removeMessages(1);
                    smsDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                    smsDialog.getGetCodeText().setText("重新获取");
                    smsDialog.getGetCodeText().setClickable(true);

                    // The width is set again here in the same way as when the dialog is first
                    // shown.
                    Window dialogWindow = smsDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = (int) (mSession.getScreenWidth() * 0.9);
                    dialogWindow.setAttributes(lp);

                    // The delete icon and the red text mark the entered code as rejected, and the
                    // server's info replaces the instruction text.
                    smsDialog.getDeleteIcon().setVisibility(View.VISIBLE);

                    smsDialog.getCodeInput().setTextColor(getResources().getColor(R.color.color_red7));
                    smsDialog.getContentText().setTextColor(getResources().getColor(R.color.color_red7));
                    smsDialog.getContentText().setText("\t\t\t" + info);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after each USER_INFO reply and needs the user info, the goods data and the buyer bean;
     * if any is null, nothing is filled.
     */
    private void fillViews() {
        if (userInfo == null || goodDetails == null || buyUserBean == null) {
            return;
        }

        // Buy statuses 2, 4 and 5 hide the one-time option row and force term to 0, so the screen
        // starts as a one-time purchase.
        if (buyUserBean.getBuyStatus() == 2 || buyUserBean.getBuyStatus() == 4
                || buyUserBean.getBuyStatus() == 5) {
            mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
            term = 0;
        }

        if (limitFirstPrice == 0) {
            mHolder.getView(R.id.ll_first_money).setVisibility(View.GONE);
        }

        //address
        fillAddress();
        //goods info
        fillGoodsInfo();
        //bank card
        showBankHint();
        //available money
        updateAvailableMoney();

        // Comes after updateAvailableMoney, because the minimum first payment is price minus
        // availableMoney.
        checkFirstPay();

        // Runs last, so the repayment text uses the term and firstPay left by the steps above.
        updateInstallmentText();
    }

    /**
     * Uses an equal-payment formula on the loan price minus firstPay with monthly rate r. For
     * example, r = 0.01, loan 1000, term 3 and payDay 15 give a fixed repayment of 340.02. The
     * last figure is 330.02 + 5.00 + 2 × 340.02 = 1015.06, and the fee is 15.06.
     */
    private void updateInstallmentText() {
        if (buyUserBean == null) {
            return;
        }

        // The monthly rate is the sum of the interest and service ratios taken from the Ratio
        // extra.
        double r = ratio.getCreditInterestRatio() + ratio.getCreditServiceRaio();
        double preLoan = price - firstPay;
        //固定月偿还
        double fixRepay = (preLoan * r * Math.pow(1 + r, term)) / (Math.pow(1 + r, term) - 1);
        //最后一期还款
        double lastRepay = (preLoan * r) / (Math.pow(1 + r, term) - 1) +
                (preLoan * r * buyUserBean.getPayDay() / 30.0) + (term - 1) * fixRepay;
        //总费用
        double sumRepay = lastRepay - preLoan;

        // With term 0 the formula's denominator is 0, and with firstPay equal to price nothing is
        // borrowed, so both cases show the full price and zero installments instead of the
        // computed values.
        if (term != 0 && firstPay != price) {
            mHolder.setText(R.id.tv_last_fenqi, "¥" + String.format("%.2f", lastRepay));
            mHolder.setText(R.id.tv_fenqidetails, "¥" + String.format("%.2f", fixRepay) + "x" + term + "期");
            mHolder.setText(R.id.tv_all_pay_money, "¥" + String.format("%.2f", lastRepay));
            mHolder.setText(R.id.tv_interst, "含利息、服务费¥" + String.format("%.2f", sumRepay));
        } else {
            mHolder.setText(R.id.tv_last_fenqi, "¥" + String.format("%.2f", price));
            mHolder.setText(R.id.tv_fenqidetails, "¥" + String.format("%.2f", 0.0) + "x0期");
            mHolder.setText(R.id.tv_all_pay_money, "¥" + String.format("%.2f", 0.0));
            mHolder.setText(R.id.tv_interst, "含利息、服务费¥" + String.format("%.2f", 0.0));
        }
    }

    /**
     * The bank row appears only for identified buyers (1) whose bank card id is -1; it is never
     * hidden again here.
     */
    private void showBankHint() {
        if (buyUserBean.getHasIdentified() == 1
                && buyUserBean.getBankCard_id() == -1) {
            mHolder.getView(R.id.rl_bank).setVisibility(View.VISIBLE);
        }
    }

    /**
     * For buy status 1 or 3, raises firstPay to price minus available credit when it is lower. For
     * example, price 5000 with 3000 available forces at least 2000.00 and shows the hint. The
     * setText also fires the TextWatcher, which runs checkMoneyTask again.
     */
    private void checkFirstPay() {
        double limitmoney = price - availableMoney;
        // the first pay must cover what the available credit does not
        if (((buyUserBean.getBuyStatus() == 1)
                || (buyUserBean.getBuyStatus() == 3)) && firstPay < limitmoney) {
            hintView.setVisibility(View.VISIBLE);
            firstPay = limitmoney;
            hintView.setText("根据您的可用额度情况，首付金额不得低于¥" + String.format("%.2f", firstPay));
            // Locale.US keeps a dot as the decimal separator, so the later Double.valueOf parse of
            // this text works under any device locale.
            moneyInput.setText(String.format(Locale.US, "%.2f", firstPay));
            moneyInput.setSelection(moneyInput.getText().toString().trim().length());
            firstPayAdjusted = true;
        }
    }

    /**
     * Identified buyers (1) use the server's available amount; everyone else is shown a fixed
     * 8000, which checkFirstPay then uses.
     */
    private void updateAvailableMoney() {
        if (buyUserBean.getHasIdentified() == 1) {
            availableMoney = buyUserBean.getAvailableMoney();
        } else {
            availableMoney = 8000;
        }
        mHolder.setText(R.id.tv_avilible_money, "可用额度¥" + String.format("%.2f", availableMoney));
    }

    /**
     * A non-empty receiver name counts as having an address; otherwise the add prompt is shown.
     * Both submit paths check the same condition before sending.
     */
    private void fillAddress() {
        if (!TextUtils.isEmpty(userInfo.getReceiveName())) {
            mHolder.getView(R.id.ll_address).setVisibility(View.VISIBLE);
            mHolder.getView(R.id.tv_add).setVisibility(View.GONE);
            peopleView.setText("收货人：" + userInfo.getReceiveName());
            phoneView.setText(userInfo.getReceivePhone());
            addressView.setText("收货地址：" + userInfo.getProvince() + "省" +
                    userInfo.getCity() + "市" + userInfo.getDistrict() + userInfo.getReceiveAddress());
        } else {
            mHolder.getView(R.id.ll_address).setVisibility(View.GONE);
            mHolder.getView(R.id.tv_add).setVisibility(View.VISIBLE);
            addressView.setText("请填写收货人信息");
        }
    }

    private void fillGoodsInfo() {
        mHolder.setText(R.id.tv_title, goodDetails.getTitle());
        // The extra badge is shown only when isSpringSale is 1; it is never hidden here.
        if (goodDetails.getIsSpringSale() == 1) {
            mHolder.getView(R.id.iv_ishui).setVisibility(View.VISIBLE);
        }
        ImageLoader.load(this, goodDetails.getImgUrl(), (ImageView) mHolder.getView(R.id.iv_img));

        mHolder.setText(R.id.tv_type, "规格：" + color + "  " + type);
        mHolder.setText(R.id.tv_price, "¥：" + String.format("%.2f", price));
        mHolder.setText(R.id.tv_all_price, "¥：" + String.format("%.2f", price));
    }

    /**
     * Errors are ignored, so a failed request leaves the screen unchanged and shows no message.
     */
    @Override
    public void onError(int apiCode, int errorType, String line) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The confirm button branches on hasIdentified. Status 1 can pay in installments; 0
            // and 3 offer identification or a one-time purchase; 2 and 4 only switch to one-time.
            // Any other value does nothing.
            case R.id.bt_sure:
                if (buyUserBean != null) {
                    switch (buyUserBean.getHasIdentified()) {
                        // Unidentified: the left button chooses one-time (term 0 and the one-time
                        // row hidden), and the right button opens identification and closes this
                        // screen.
                        case 0:
                            if (!oneTimeChosen) {
                                final NewHintDialog hintDialog = new NewHintDialog(this);
                                hintDialog.show();
                                hintDialog.setRightText("马上认证");
                                hintDialog.setLeftText("一次性购买");
                                hintDialog.getLeftButton().setVisibility(View.VISIBLE);
                                hintDialog.setContentHtml("\t\t\t\t您尚未认证，<font color='#ff6811'>马上认证</font>立即分期购买心仪商品。现还有众多新人专享活动等您来参与~");

                                hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                    @Override
                                    public void onLeftClick() {
                                        oneTimeChosen = true;
                                        mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                        term = 0;
                                        updateInstallmentText();

                                        hintDialog.dismiss();
                                    }

                                    @Override
                                    public void onRightClick() {
                                        Intent intent = new Intent(OrderDetailsActivity.this, MyIdentifyActivity.class);
                                        startActivity(intent);
                                        hintDialog.dismiss();
                                        //finish current
                                        finish();
                                    }
                                });
                            } else {
                                submitOrderDirect();
                            }
                            break;
                        case 1:
                            // Installments apply only with a non-zero term and a first payment
                            // below the price; otherwise the order goes through the direct
                            // one-time path.
                            if ((term != 0) && (price != firstPay)) {
                                handleInstallmentClick();
                            } else {
                                submitOrderDirect();
                            }
                            break;
                        // Under review: the single button switches to one-time, and a second
                        // confirm tap submits directly.
                        case 2:
                            if (!oneTimeChosen) {
                                final NewHintDialog hintDialog = new NewHintDialog(this);
                                hintDialog.show();
                                hintDialog.getLeftButton().setVisibility(View.GONE);
                                hintDialog.setRightText("好的");
                                hintDialog.setContentHtml("\t\t\t\t很抱歉，您的认证正在<font color='#ff6811'>审核中</font>，小弟已为您切换至<font color='#ff6811'>一次性购买</font>通道。祝您购物愉快!");

                                hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                    @Override
                                    public void onLeftClick() {

                                    }

                                    @Override
                                    public void onRightClick() {
                                        oneTimeChosen = true;
                                        mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                        term = 0;
                                        updateInstallmentText();

                                        hintDialog.dismiss();
                                    }
                                });
                            } else {
                                submitOrderDirect();
                            }
                            break;
                        // Same choice as status 0, with the text asking the user to resubmit
                        // identification data.
                        case 3:
                            if (!oneTimeChosen) {
                                final NewHintDialog hintDialog = new NewHintDialog(this);
                                hintDialog.show();
                                hintDialog.setRightText("重新提交");
                                hintDialog.setLeftText("一次性购买");
                                hintDialog.getLeftButton().setVisibility(View.VISIBLE);
                                hintDialog.setContentHtml("\t\t\t\t很抱歉，您所提交的<font color='#ff6811'>认证资料有误</font>。请尽快重新提交资料以便审核，或进行一次性购买心仪物品~");

                                hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                    @Override
                                    public void onLeftClick() {
                                        oneTimeChosen = true;
                                        mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                        term = 0;
                                        updateInstallmentText();

                                        hintDialog.dismiss();
                                    }

                                    @Override
                                    public void onRightClick() {
                                        Intent intent = new Intent(OrderDetailsActivity.this, MyIdentifyActivity.class);
                                        startActivity(intent);
                                        hintDialog.dismiss();
                                        //finish current
                                        finish();
                                    }
                                });
                            } else {
                                submitOrderDirect();
                            }
                            break;
                        // Not approved: like status 2, only the one-time path is offered.
                        case 4:
                            if (!oneTimeChosen) {
                                final NewHintDialog hintDialog = new NewHintDialog(this);
                                hintDialog.show();
                                hintDialog.getLeftButton().setVisibility(View.GONE);
                                hintDialog.setRightText("好的");
                                hintDialog.setContentHtml("\t\t\t\t很遗憾，您的认证尚未通过，小弟已为您切换至<font color='#ff6811'>一次性购买</font>通道。祝您购物愉快!");

                                hintDialog.setListener(new NewHintDialog.NewHintListener() {
                                    @Override
                                    public void onLeftClick() {

                                    }

                                    @Override
                                    public void onRightClick() {
                                        oneTimeChosen = true;
                                        mHolder.getView(R.id.ll_one_times_buy).setVisibility(View.GONE);
                                        term = 0;
                                        updateInstallmentText();

                                        hintDialog.dismiss();
                                    }
                                });
                            } else {
                                submitOrderDirect();
                            }
                            break;
                    }
                }

                break;
            case R.id.tv_service_protecle:
                // Agreement type 1 goes with a one-time purchase and type 2 with installments,
                // using the same test as the confirm button.
                int type = ((term == 0) || (price == firstPay)) ? 1 : 2;
                ServiceAgreementPopup popup = new ServiceAgreementPopup(this, type);
                popup.setAnimationStyle(R.style.PopupAnimation);
                popup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_update_address:
                // The flag makes onResume reload the user info once the user returns from the
                // address page; the session cookie travels in the URL.
                needRefreshAddress = true;
                String addr = "updateReceiveInfoFTL?cookie=" + mSession.getCookie();
                app.openWebPage(this, addr, "");
                break;
            case R.id.tv_fenqidetails:
                // Details are requested only for installments, with the borrowed amount price −
                // firstPay; the reply opens the repayment details screen from onSuccess.
                if ((term != 0) && (price != firstPay)) {
                    TreeMap<String, Object> params = new TreeMap<>();
                    params.put("money", (price - firstPay));
                    params.put("term", (term));
                    params.put("type", 0);
                    new ApiClient(this).requestWithParams(OrderDetailsActivity.this, ApiAction.BILL_DTO_FOR_APPS, params);
                }

                break;
            case R.id.rl_bank:
                // Opening the bank card screen needs both the user name and the id number; if
                // either is empty, the tap does nothing.
                if (!TextUtils.isEmpty(buyUserBean.getUserName())
                        && !TextUtils.isEmpty(buyUserBean.getIdnumber())) {
                    Intent intent = new Intent(OrderDetailsActivity.this, AddBankCardActivity.class);
                    intent.putExtra("userName", buyUserBean.getUserName());
                    intent.putExtra("userIDCard", buyUserBean.getIdnumber());
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Checks for an installment order run in order: address first, then bank card, then the SMS
     * pre-order. Each missing item stops the flow at that step.
     */
    private void handleInstallmentClick() {
        if (userInfo == null || buyUserBean == null) {
            return;
        }

        if (TextUtils.isEmpty(userInfo.getReceiveName())) {
            //update address
            needRefreshAddress = true;
            String addr = "updateReceiveInfoFTL?cookie=" + mSession.getCookie();
            app.openWebPage(this, addr, "");
        } else if (buyUserBean.getBankCard_id() == -1) {
            final NewHintDialog hintDialog = new NewHintDialog(this);
            hintDialog.show();
            hintDialog.getLeftButton().setVisibility(View.GONE);
            hintDialog.setRightText("绑定银行卡");
            hintDialog.setContentHtml("\t\t\t\t您尚未绑定还款银行卡，马上绑定<font color='#ff6811'>银行卡</font>享受分期购物的乐趣吧~");
            hintDialog.setListener(new NewHintDialog.NewHintListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    if (!TextUtils.isEmpty(buyUserBean.getUserName())
                            && !TextUtils.isEmpty(buyUserBean.getIdnumber())) {
                        Intent intent = new Intent(OrderDetailsActivity.this, AddBankCardActivity.class);
                        intent.putExtra("userName", buyUserBean.getUserName());
                        intent.putExtra("userIDCard", buyUserBean.getIdnumber());
                        startActivity(intent);
                        hintDialog.dismiss();
                        finish();
                    }
                }
            });
        } else {
            submitPreOrder();
        }
    }

    /**
     * One-time path: an address is still required, and a first payment equal to the price forces
     * term to 0 before sending.
     */
    private void submitOrderDirect() {
        if (userInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(userInfo.getReceiveName())) {
            //update address
            needRefreshAddress = true;
            String addr = "updateReceiveInfoFTL?cookie=" + mSession.getCookie();
            app.openWebPage(this, addr, "");
        } else {
            if (price == firstPay) {
                term = 0;
            }
            submitOrder();
        }
    }

    /**
     * Sends the installment pre-order; its reply triggers the SMS dialog. The remark is trimmed
     * here.
     */
    private void submitPreOrder() {
        String userRemark = ((EditText) mHolder.getView(R.id.et_userRemarek)).getText().toString().trim();

        // The parameters use the current term, firstPay and bank card id, so the values shown on
        // screen are the ones sent.
        TreeMap params = new TreeMap();
        params.put("priceId", priceId);
        params.put("term", term);
        params.put("bankCard_id", buyUserBean.getBankCard_id());
        params.put("firstPay", firstPay);
        params.put("imgUrl", goodDetails.getImgUrl());

        params.put("receiveName", userInfo.getReceiveName());
        params.put("receivePhone", userInfo.getReceivePhone());
        params.put("receiveAddress", userInfo.getProvince() + "省" +
                userInfo.getCity() + "市" + userInfo.getDistrict() + userInfo.getReceiveAddress());

        params.put("title", goodDetails.getTitle());
        params.put("userRemarek", userRemark);
        CommonUtils.log("times:" + term + ",firstmoney:" + firstPay +
                ",bankCard_id:" + buyUserBean.getBankCard_id() + ",priceid:" + priceId + ",remark:" + userRemark);

        ApiClient client = new ApiClient(this);
        client.requestWithParams(this, ApiAction.PRE_SUBMIT_ITEM_ORDER, params);
    }

    private void submitOrder() {
        String userRemark = ((EditText) mHolder.getView(R.id.et_userRemarek)).getText().toString();

        TreeMap map = new TreeMap();

        map.put("itemId", goodsId);
        map.put("priceId", priceId);
        map.put("term", term);
        // The direct path sends the full price under firstPay together with the current term.
        map.put("firstPay", price);

        map.put("receiveName", userInfo.getReceiveName());
        map.put("receivePhone", userInfo.getReceivePhone());
        map.put("receiveAddress", userInfo.getProvince() + "省" +
                userInfo.getCity() + "市" + userInfo.getDistrict() + userInfo.getReceiveAddress());

        map.put("title", goodDetails.getTitle());
        map.put("imgUrl", goodDetails.getImgUrl());
        map.put("userRemarek", userRemark);
        CommonUtils.log("times:" + term + ",price:" + price
                + ",priceid:" + priceId + ",remark:" + userRemark);

        ApiClient client = new ApiClient(this);
        client.requestWithParams(this, ApiAction.SUBMIT_ORDER, map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when a session cookie exists and an address edit was started; clearing the
        // flag first makes the reload happen once per edit.
        if (!TextUtils.isEmpty(mSession.getCookie()) && needRefreshAddress) {
            needRefreshAddress = false;
            loadUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        countdownHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Focuses the code field and asks the input method to show the keyboard; it is called 200 ms
     * after the dialog appears.
     */
    public void focusSmsInput() {
        if (smsDialog.getCodeInput() != null) {
            smsDialog.getCodeInput().setFocusable(true);
            smsDialog.getCodeInput().setFocusableInTouchMode(true);
            smsDialog.getCodeInput().requestFocus();
            InputMethodManager imm = (InputMethodManager) smsDialog.getCodeInput().getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(smsDialog.getCodeInput(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while the SMS dialog exists but is hidden stops any leftover countdown
        // ticks before the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && smsDialog != null
                && !smsDialog.isShowing()) {
            if (countdownHandler != null) {
                countdownHandler.removeMessages(1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks only the tapped entry as selected, then sets term from it and refreshes the repayment
     * text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        for (int m = 0; m < ruleTypes.size(); m++) {
            if (position == m) {
                ruleTypes.get(m).setIsSelect(true);
            } else {
                ruleTypes.get(m).setIsSelect(false);
            }
            ruleAdapter.notifyDataSetChanged();
        }

        if (buyUserBean != null && buyUserBean.getBuyStatus() != 3) {
            // When status is not 3, the last entry is the one-time option appended in
            // initTermList: it hides the installment and first-payment rows and sets term to 0.
            if (position == ruleTypes.size() - 1) {
                //选择不分期
                mHolder.getView(R.id.ll_not_staging).setVisibility(View.GONE);
                mHolder.getView(R.id.ll_first_money).setVisibility(View.GONE);

                term = 0;
            } else {
                mHolder.getView(R.id.ll_not_staging).setVisibility(View.VISIBLE);
                mHolder.getView(R.id.ll_first_money).setVisibility(limitFirstPrice == 0 ? View.GONE : View.VISIBLE);

                // Other entries hold the term as text, for example "6", which is parsed back into
                // term.
                term = Integer.valueOf(ruleTypes.get(position).getValue());
            }
        } else {
            // Status 3 has no one-time entry, so every position is a term.
            term = Integer.valueOf(ruleTypes.get(position).getValue());
        }

        updateInstallmentText();
        CommonUtils.log("times:" + term);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Debounces edits: any pending check is removed and a new one posted, 2000 ms after clearing
     * the field or 800 ms after typing, so only the last edit is checked.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (checkMoneyTask != null) {
            delayHandler.removeCallbacks(checkMoneyTask);
        }
        if (TextUtils.isEmpty(moneyInput.getText())) {
            delayHandler.postDelayed(checkMoneyTask, 2000);
        } else {
            delayHandler.postDelayed(checkMoneyTask, 800);
        }
    }

    /**
     * Both fields are set at construction, before any text change can reach afterTextChanged.
     */
    private Handler delayHandler = new Handler();
    /**
     * Parses the typed amount (empty or unparsable input counts as 0), clamps it, sets firstPay,
     * rounds it to cents and refreshes the repayment text.
     */
    private Runnable checkMoneyTask = new Runnable() {
        @Override
        public void run() {
            double setValue = 0;
            if (!TextUtils.isEmpty(moneyInput.getText().toString().trim())) {
                try {
                    setValue = Double.valueOf(moneyInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    setValue = 0;
                }
            }
            // Buy status 3 with a real limit caps the first payment at limitFirstPrice; every
            // other case caps it at the price.
            if (buyUserBean.getBuyStatus() == 3 && limitFirstPrice != -1
                    && limitFirstPrice != 0) {
                // Over the cap: the field is rewritten to the cap, and the hint shows the maximum.
                // That setText fires the watcher, which posts this task again.
                if (setValue > limitFirstPrice) {
                    firstPay = limitFirstPrice;
                    moneyInput.setText(String.format(Locale.US, "%.2f", firstPay));
                    moneyInput.setSelection(moneyInput.getText().toString().trim().length());

                    delayHandler.removeCallbacks(checkMoneyTask);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText("该商品首付金额最高为¥" + String.format("%.2f", limitFirstPrice));
                } else {
                    // Within the cap: the hint hides unless the last automatic raise is being
                    // kept. checkFirstPay may then raise the value to cover missing credit, after
                    // which the flag is cleared.
                    firstPay = setValue;
                    if (!firstPayAdjusted) {
                        firstPayAdjusted = false;
                        hintView.setVisibility(View.GONE);
                    }
                    checkFirstPay();
                    firstPayAdjusted = false;
                    delayHandler.removeCallbacks(checkMoneyTask);
                }
            } else {
                // An amount at or above the price becomes the price itself, which every other
                // check treats as a one-time purchase. For example, 3500 typed for a 3000 item
                // becomes 3000.00.
                if (setValue >= price) {
                    firstPay = price;
                    moneyInput.setText(String.format(Locale.US, "%.2f", firstPay));
                    moneyInput.setSelection(moneyInput.getText().toString().trim().length());

                    delayHandler.removeCallbacks(checkMoneyTask);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText("首付最高为商品价格，已为您转为一次性购买");
                } else {
                    firstPay = setValue;
                    if (!firstPayAdjusted) {
                        firstPayAdjusted = false;
                        hintView.setVisibility(View.GONE);
                    }
                    checkFirstPay();
                    firstPayAdjusted = false;
                    delayHandler.removeCallbacks(checkMoneyTask);
                }
            }

            // Rounds to two decimals; Locale.US keeps a dot in the formatted text so
            // Double.valueOf can parse it.
            firstPay = Double.valueOf(String.format(Locale.US, "%.2f", firstPay));
            CommonUtils.log("firstmoney：" + firstPay);
            // Refreshes the repayment text with the final firstPay.
            updateInstallmentText();
            hindInput();
        }
    };
}
