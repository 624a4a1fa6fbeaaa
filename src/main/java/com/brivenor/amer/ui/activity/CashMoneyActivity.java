/*
 * Lets the user choose a cash withdrawal amount and an instalment term, previews what must be
 * repaid, and forwards the choice to a confirmation screen. Limits and bank card come from the
 * CreditInfo in the launching intent and are replaced by each CREDIT_PACKET_INFO response,
 * requested on every resume while a session cookie exists. A RATIO response enables the repayment
 * preview, BANK_CARDS opens a card picker, and BILL_DTO_FOR_APPS opens the bill details. The
 * amount field and the seek bar update each other through their listeners, with exactProgress
 * deciding whether drag values are rounded. The needRefresh and needBankCardUpdate flags, set by
 * clicks, onResume and session notifications, decide what the next credit-info response rebuilds.
 */
package com.brivenor.amer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.RuleChoiceAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BankCardModle;
import com.brivenor.amer.common.entity.CreditInfo;
import com.brivenor.amer.common.entity.Notify;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.entity.RuleType;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.MyGridView;
import com.brivenor.amer.ui.dialog.BankCardPopup;
import com.brivenor.amer.ui.dialog.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, all API responses (dispatched by action code in onSuccess) and session
 * notifications (update), so all three paths share the fields below.
 */
public class CashMoneyActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback, Observer {

    private SeekBar seekBar;
    private EditText moneyEdit;
    private MyGridView termGrid;
    private TextView maxMoneyText;
    private CreditInfo creditInfo;
    /**
     * minTerm is reused as the loop counter that builds the term list in initData, so after that
     * method it is past maxTerm rather than the lower bound.
     */
    private int minTerm;
    private int maxTerm;
    /**
     * Upper limit for both the typed amount and the seek bar; only its integer part is used when
     * comparing or displaying.
     */
    private double maxMoney;
    /**
     * Selected instalment count, read by the preview, the details request and the confirmation
     * intent.
     */
    private int term;

    private String realName;
    private String idCardNumber;
    /**
     * Card id sent to the confirmation screen, taken from creditInfo or from the card chosen in
     * the picker.
     */
    private String bankId;
    /**
     * Mobile number sent to the confirmation screen, taken from the latest credit info or from the
     * picked card.
     */
    private String mobile;
    /**
     * Stays null until the RATIO response arrives; while null the preview is not drawn and the
     * confirm button does nothing.
     */
    private Ratio ratio;
    private ArrayList<String> terms = new ArrayList<>();
    // 收到额度信息后重新初始化页面
    private boolean needRefresh = false;
    // 收到额度信息后刷新银行卡
    private boolean needBankCardUpdate = false;
    // 非拖动状态时按原值显示金额，拖动时按100取整
    private boolean exactProgress = false;
    private ArrayList<RepayMentDetails> repayDetails = new ArrayList<>();
    private ArrayList<BankCardModle> bankCards = new ArrayList<>();

    /**
     * One entry per selectable term; the first is created selected and is also set as the
     * adapter's default.
     */
    List<RuleType> ruleTypes = new ArrayList<>();
    RuleChoiceAdapter adapter;
    /**
     * Also the amount written into the field whenever the seek bar sits at 0.
     */
    private int minMoney = 200; //最小提现金额

    /**
     * Index-aligned with bankNames (16 entries each): a bank name's position in that list picks
     * its logo here, so both lists must keep the same order and length.
     */
    private int[] bankLogos = new int[]{R.mipmap.ic_gs, R.mipmap.ic_ny, R.mipmap.ic_js, R.mipmap.ic_zh, R.mipmap.ic_jt, R.mipmap.ic_xy,
            R.mipmap.ic_zx, R.mipmap.ic_gd, R.mipmap.ic_pa, R.mipmap.ic_yz, R.mipmap.ic_sh, R.mipmap.ic_pf,
            R.mipmap.ic_ms, R.mipmap.ic_zs, R.mipmap.ic_gf, R.mipmap.ic_hx};
    /**
     * Filled in initViews; also sent whole to the confirmation screen.
     */
    private ArrayList<String> bankNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData because initData sets the seek bar, grid and text
        // views it looks up.
        this.app.addActivity(this);
        setContentView(R.layout.activity_cash_money);
        // Paired with deleteObserver in onDestroy; while registered, session notifications reach
        // update().
        this.mSession.addObserver(this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Credit info is only fetched with a session cookie; the response lands in the
        // CREDIT_PACKET_INFO branch of onSuccess.
        if (!TextUtils.isEmpty(mSession.getCookie())) {
            new ApiClient(this).request(this, ApiAction.CREDIT_PACKET_INFO);
        }
        // Set even without a cookie, so whichever credit-info response comes next after a resume
        // also refreshes the bank card view.
        needBankCardUpdate = true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so no notification reaches an activity being torn down.
        this.mSession.deleteObserver(this);
        super.onDestroy();
    }

    private void initViews() {
        // Order must match bankLogos: the index found for a bank name is used directly as a logo
        // index.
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
        // May be null; initData then falls back to the default limits and hides the bank card
        // section.
        creditInfo = (CreditInfo) this.getIntent().getSerializableExtra("data");
        seekBar = (SeekBar) mHolder.getView(R.id.seekBar);
        moneyEdit = (EditText) mHolder.getView(R.id.et_money);
        termGrid = (MyGridView) mHolder.getView(R.id.mygridview);
        maxMoneyText = (TextView) mHolder.getView(R.id.tv_max_money);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
        mHolder.getView(R.id.rl_details).setOnClickListener(this);
        mHolder.getView(R.id.rl_add).setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        ((TextView) this.mHolder.getView(R.id.tv_details)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) this.mHolder.getView(R.id.tv_details)).getPaint().setAntiAlias(true);
        ((TextView) this.mHolder.getView(R.id.tv_add)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) this.mHolder.getView(R.id.tv_add)).getPaint().setAntiAlias(true);

        // Tapping the field re-enables focus and shows the keyboard, since the Done key makes it
        // unfocusable.
        moneyEdit.setOnClickListener(this);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works on the field's full text, not the change arguments; an amount above the
                // cap is rewritten to the cap, which re-enters this watcher with the capped text,
                // e.g. maxMoney 5000 and input 6000 leaves "5000".
                int num;
                if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
                    //当没有输入的时候
                    num = 0;
                } else if (Integer.valueOf(moneyEdit.getText().toString()) > (int) maxMoney) {
                    //当输入大于定额的时候
                    num = (int) maxMoney;
                    moneyEdit.setText(String.valueOf((int) maxMoney));
                    moneyEdit.setSelection(moneyEdit.getText().length());
                } else {
                    num = Integer.valueOf(moneyEdit.getText().toString());
                }
                // Clamps the amount into 0..maxMoney before it becomes a seek bar position.
                int progress = 0;
                if (num < 0) {
                    progress = 0;
                } else if (num > (int) maxMoney) {
                    progress = (int) maxMoney;
                } else {
                    progress = num;
                }
                // Amounts at or below minMoney move the bar to 0, and the bar's listener then
                // writes minMoney into the field; e.g. typing 150 while the bar sits elsewhere
                // turns the text into "200". The two listeners call each other, and the cycle
                // settles because setting an unchanged progress fires no callback.
                if (progress <= minMoney) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        moneyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key hides the keyboard and drops focus; returning true consumes the
                // action, any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hindInput();
                    moneyEdit.setFocusable(false);
                    return true;
                }
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // After a drag ends or the field is tapped the bar value is shown as is; during a
                // drag it is rounded down to hundreds, e.g. 1234 shows "1200". Position 0 always
                // shows minMoney.
                if (exactProgress) {
                    if (progress == 0) {
                        moneyEdit.setText(String.valueOf(minMoney));
                    } else {
                        moneyEdit.setText(String.valueOf(progress));
                    }
                } else {
                    if (progress == 0) {
                        moneyEdit.setText(String.valueOf(minMoney));
                    } else {
                        moneyEdit.setText(String.valueOf(progress - progress % 100));
                    }
                }

                // Keeps the cursor at the end after replacing the text, then recomputes the
                // preview for the new amount.
                moneyEdit.setSelection(moneyEdit.getText().length());
                updateRepaymentDisplay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging starts rounding to hundreds; onStopTrackingTouch switches back to exact
                // values.
                exactProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                exactProgress = true;
            }
        });
    }

    private void initData() {
        if (creditInfo != null) {
            if (creditInfo.getHasIdentified() != 1) {
                // Users not yet identified get fixed limits (3000, terms 3 to 24) whatever the
                // server reports.
                seekBar.setMax(3000);
                maxMoney = 3000;
                minTerm = 3;
                maxTerm = 24;
            } else {
                // Identified users get their available credit as both the field cap and the bar
                // maximum.
                maxMoney = creditInfo.getCreditAvailableMoney();
                seekBar.setMax((int) maxMoney);
                minTerm = creditInfo.getMinTerm();
                maxTerm = creditInfo.getMaxTerm();
            }
            mHolder.getView(R.id.ll_add_bankcard).setVisibility(View.VISIBLE);
            // Only reached with creditInfo non-null, which updateBankCardView dereferences
            // directly.
            updateBankCardView();
        } else {
            seekBar.setMax(3000);
            maxMoney = 3000;
            minTerm = 3;
            maxTerm = 24;
            mHolder.getView(R.id.ll_add_bankcard).setVisibility(View.GONE);
        }
        // The bar starts at half the maximum, which fires onProgressChanged and fills the field,
        // e.g. maximum 3000 gives progress 1500 and text "1500".
        maxMoneyText.setText(String.valueOf((int) maxMoney));
        mHolder.setText(R.id.tv_can_cash_money, "(可取现总金额为¥" + (int) maxMoney + ")");
        seekBar.setProgress(seekBar.getMax() / 2);
        // Cleared because initData runs again when a credit-info response arrives with needRefresh
        // set, and the lists would otherwise grow.
        terms.clear();
        ruleTypes.clear();

        // Normalises bad bounds from the server, e.g. min 6 and max 3 becomes 3 and 3, and a
        // non-positive bound becomes 3.
        if (maxTerm < minTerm) {
            minTerm = 3;
            maxTerm = 3;
        }
        if (maxTerm <= 0) {
            maxTerm = 3;
        }
        if (minTerm <= 0) {
            minTerm = 3;
        }
        // Taken before the loop below advances minTerm, so the default term is the lowest option,
        // matching the first grid entry.
        term = minTerm;
        // The preview stays empty until this response arrives and sets ratio.
        new ApiClient(CashMoneyActivity.this).request(CashMoneyActivity.this, ApiAction.RATIO);
        // 可选期数：1期之后为3的倍数
        while (minTerm <= maxTerm) {
            terms.add(String.valueOf(minTerm));
            if (minTerm == 1) {
                minTerm += 2;
            } else {
                minTerm = minTerm + 3;
            }
        }
        // Only the first option is created selected, matching term set to minTerm above.
        for (int n = 0; n < terms.size(); n++) {
            RuleType ruleType;
            if (n == 0) {
                ruleType = new RuleType("type", terms.get(n), true);
            } else {
                ruleType = new RuleType("type", terms.get(n), false);
            }
            ruleTypes.add(ruleType);
        }
        adapter = new RuleChoiceAdapter(ruleTypes, this);
        adapter.setSelectedRule(ruleTypes.get(0));  //设置默认选中
        termGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //设置分期变化

        adapter.setListener(new RuleChoiceAdapter.OnRuleSelectListener() {
            @Override
            public void onSelected(String s) {
                // The adapter reports the chosen term as text, which becomes the new term before
                // the preview is recomputed.
                term = Integer.valueOf(s);
                updateRepaymentDisplay();
            }
        });
        ((TextView) this.mHolder.getView(R.id.tv_all_pay)).setText("到期应还");
    }

    /**
     * 更新银行卡View
     */
    private void updateBankCardView() {
        // Reads the card id and number from the current creditInfo, so this must run after
        // creditInfo is replaced by a response.
        bankId = creditInfo.getBankCard_id();
        CommonUtils.log("bankcardID:" + creditInfo.getBankCardID() + ",bankID:" + bankId);
        // With a number of four or more characters only the last four are shown, e.g.
        // "6222021234567890" becomes "**** **** ****7890". Otherwise the name is reset to the
        // default label, which the confirm button treats as no card added.
        if (!TextUtils.isEmpty(creditInfo.getBankCardID()) && creditInfo.getBankCardID().length() >= 4) {

            String str = "**** **** ****" + creditInfo.getBankCardID().substring(creditInfo.getBankCardID().length() - 4, creditInfo.getBankCardID().length());
            ((TextView) this.mHolder.getView(R.id.tv_bank_card)).setText(str);
            ((TextView) this.mHolder.getView(R.id.tv_add)).setText("修改>");
            ((TextView) this.mHolder.getView(R.id.tv_bank_name)).setText(creditInfo.getBankCardBank());
            // Linear search of bankNames; -1 when the bank is not listed, which selects the
            // generic union-pay logo instead of a bank logo.
            int size = -1;
            for (int i = 0; i < bankNames.size(); i++) {
                if (bankNames.get(i).equals(creditInfo.getBankCardBank())) {
                    size = i;
                    break;
                } else {
                    size = -1;
                }
            }
            if (size >= 0) {
                ((ImageView) this.mHolder.getView(R.id.iv_logo)).setImageResource(bankLogos[size]);
            } else {
                ((ImageView) this.mHolder.getView(R.id.iv_logo)).setImageResource(R.mipmap.unionpay);
            }

        } else {
            ((TextView) this.mHolder.getView(R.id.tv_bank_card)).setText("");
            ((TextView) this.mHolder.getView(R.id.tv_add)).setText("添加>");
            ((TextView) this.mHolder.getView(R.id.tv_bank_name)).setText("我的银行卡");
        }
    }

    /**
     * 更新额度费用
     */
    private void updateRepaymentDisplay() {
        // An empty field counts as 0, so the preview shows a zero payment rather than nothing.
        int moneyNum;
        //判断金额进行设置到期应还或月应还
        if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
            moneyNum = 0;
        } else {
            moneyNum = Integer.valueOf(moneyEdit.getText().toString());
        }
        // The combined rate is the interest ratio plus the service ratio from the RATIO response.
        if (this.ratio != null) {
            double rate = ratio.getCreditInterestRatio() + ratio.getCreditServiceRaio();  // 综合费率

            // One term uses simple daily interest over a 30-day month: amount × (1 + days × rate /
            // 30), e.g. 1000 at rate 0.03 for 15 days gives 1015, with days from creditInfo when
            // present. More terms use the equal-instalment formula P·r(1+r)^n / ((1+r)^n − 1),
            // e.g. 1000 at 0.01 over 3 terms gives about 340.02 a month.
            if (this.term == 1) {
                ((TextView) this.mHolder.getView(R.id.tv_all_pay)).setText("到期应还");
                if (this.creditInfo != null)
                    ((TextView) mHolder.getView(R.id.tv_all_pay_money)).setText("¥ " + CommonUtils.formatMoney((1 + creditInfo.getBetweenDay() * rate / 30) * moneyNum));
                else
                    ((TextView) mHolder.getView(R.id.tv_all_pay_money)).setText("¥ " + CommonUtils.formatMoney((1 + ratio.getBetweenDay() * rate / 30) * moneyNum));
            } else {
                ((TextView) this.mHolder.getView(R.id.tv_all_pay)).setText("每月应还");
                ((TextView) this.mHolder.getView(R.id.tv_all_pay_money)).setText("¥ " + CommonUtils.formatMoney(moneyNum * rate * Math.pow(1 + rate, term) / (Math.pow(rate + 1, term) - 1)));
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                //判断用户是否登录
                if (TextUtils.isEmpty(mSession.getCookie())) {
                    needRefresh = true;
                    mSession.postGotoLogin();
                } else {
                    needRefresh = false;
                    // Without both the credit info and the ratio the tap is ignored with no
                    // message.
                    if (creditInfo != null && ratio != null) {

                        if (creditInfo.getHasIdentified() == 1) {
                            // The bank name still showing the default label means no card has been
                            // chosen or loaded.
                            if (((TextView) mHolder.getView(R.id.tv_bank_name)).getText().toString().equals("我的银行卡")) {
                                CommonUtils.showToast(appContext, "请添加银行卡");
                                return;
                            }
                            // The amount must reach minMoney before the confirmation screen is
                            // opened; below that only a toast is shown.
                            String money = moneyEdit.getText().toString();//判断金额

                            int moneyNumber = Integer.valueOf(TextUtils.isEmpty(money) ? "0" : money);
                            // Empty input counts as 0.
                            if (moneyNumber >= minMoney) {

                                CommonUtils.log("bank_id:" + bankId);
                                // Most extras are the strings currently on screen (card name and
                                // number, payment and service text), so the confirmation screen
                                // shows exactly what the user saw here.
                                Intent intent = new Intent(this, FenQiConfirmActivity.class);
                                intent.putExtra("data", creditInfo);
                                intent.putExtra("money", moneyEdit.getText().toString());
                                intent.putExtra("pic", bankLogos);
                                intent.putExtra("mobile", mobile);
                                intent.putExtra("bank_id", bankId);
                                intent.putExtra("bankName", ((TextView) CashMoneyActivity.this.mHolder.getView(R.id.tv_bank_name)).getText().toString());
                                intent.putExtra("bankNum", ((TextView) CashMoneyActivity.this.mHolder.getView(R.id.tv_bank_card)).getText().toString());
                                intent.putExtra("bankList", bankNames);
                                intent.putExtra("monthpay", ((TextView) CashMoneyActivity.this.mHolder.getView(R.id.tv_all_pay_money)).getText().toString());
                                intent.putExtra("serviceMoney", ((TextView) CashMoneyActivity.this.mHolder.getView(R.id.tv_service_money)).getText().toString());
                                intent.putExtra("term", term);
                                startActivity(intent);
                            } else {
                                CommonUtils.showToast(appContext, "提现金额至少200");
                            }

                        } else {
                            //弹出窗口
                            TwoButtonDialog dialog = new TwoButtonDialog(this, "1分钟领取信用额度", "稍后再说", "马上认证");
                            // Unidentified users get a dialog instead; confirming opens
                            // identification, tells the session it started, and closes this
                            // screen.
                            dialog.show();
                            dialog.setListener(new TwoButtonDialog.TwoButtonListener() {
                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(CashMoneyActivity.this, MyIdentifyActivity.class);
                                    intent.putExtra("isPurse", "0");
                                    startActivity(intent);
                                    dialog.dismiss();
                                    CashMoneyActivity.this.mSession.onStartIdentify();
                                    finish();
                                }
                            });
                        }


                    }
                }
                break;
            case R.id.iv_back://退出
                finish();
                break;
            case R.id.et_money:
                // Typed values should be shown unrounded, and focus is restored because the Done
                // action turned it off.
                exactProgress = true;
                moneyEdit.setFocusable(true);//默认可输入
                moneyEdit.setFocusableInTouchMode(true);
                moneyEdit.requestFocus();
                moneyEdit.findFocus();
                // The keyboard is toggled 100 ms later on a one-shot timer, which cancels itself
                // after its single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //自动弹出键盘
                        InputMethodManager inputManager = (InputMethodManager) CashMoneyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        timer.cancel();
                    }
                }, 100L);
                break;
            case R.id.rl_details://账单明细
                needRefresh = false;
                // Sends the current amount (0 when empty) and term; the response opens the details
                // screen only when the list is non-empty.
                requestRepayDetails(String.valueOf(TextUtils.isEmpty(moneyEdit.getText().toString()) ? 0 : Integer.valueOf(moneyEdit.getText().toString())), term);
                break;

            case R.id.rl_add:
                needRefresh = false;
                // Whatever the user changes elsewhere, the next credit-info response will redraw
                // the card view.
                needBankCardUpdate = true;
                if (creditInfo.getHasIdentified() == 1) {
                    // Channel 0 edits the card in a web page carrying the session cookie; other
                    // channels fetch the card list, handled in the BANK_CARDS branch of onSuccess.
                    if (creditInfo.getChannel() == 0) {
                        this.app.openWebPage(this, "changeBankInfoFTL?cookie=" + this.mSession.getCookie(), "");
                    } else {
                        new ApiClient(this).request(this, ApiAction.BANK_CARDS);
                    }
                } else {
                    //弹出窗口
                    TwoButtonDialog dialog = new TwoButtonDialog(this, "1分钟领取信用额度", "稍后再说", "马上认证");
                    dialog.show();
                    dialog.setListener(new TwoButtonDialog.TwoButtonListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(CashMoneyActivity.this, MyIdentifyActivity.class);
                            intent.putExtra("isPurse", "0");
                            startActivity(intent);
                            dialog.dismiss();
                            CashMoneyActivity.this.mSession.onStartIdentify();
                            finish();
                        }
                    });
                }
                break;
            default:
                break;

        }

    }


    @Override
    public void onSuccess(int actionId, String jsonString) {
        // One loop index is shared by the list-parsing branches below.
        int i = 0;
        if (actionId == ApiAction.CREDIT_PACKET_INFO.code) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Each response replaces creditInfo and mobile; parse errors are only printed and
                // leave the old values.
                this.creditInfo = new CreditInfo(jsonObject);
                this.mobile = creditInfo.getMobile();
                this.hindInput();
                // Set by a login request from the confirm button or by a session notification;
                // rebuilds limits, seek bar and term list.
                if (this.needRefresh) {
                    //设置分期数据
                    this.term = 1;
                    initData();
                }
                // The flag is consumed even when the section is hidden, i.e. when initData last
                // ran without credit info.
                if (this.needBankCardUpdate) {
                    this.needBankCardUpdate = false;
                    if (mHolder.getView(R.id.ll_add_bankcard).getVisibility() == View.VISIBLE) {
                        updateBankCardView();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (actionId == ApiAction.BILL_DTO_FOR_APPS.code) {
            // Cleared first so an earlier result never mixes with this one.
            repayDetails.clear();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray array = jsonObject.getJSONArray("list");
                for (i = 0; i < array.length(); i++) {
                    RepayMentDetails rmd = new RepayMentDetails(array.getJSONObject(i));
                    this.repayDetails.add(rmd);
                }
                // An empty list opens nothing.
                if (repayDetails.size() > 0) {
                    Intent intent = new Intent(this, FenQiDetailsActivity.class);
                    intent.putExtra("data", repayDetails);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (actionId == ApiAction.RATIO.code) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Draws the preview as soon as rates arrive, for the amount and term already
                // chosen.
                this.ratio = new Ratio(jsonObject);
                updateRepaymentDisplay();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (actionId == ApiAction.BANK_CARDS.code) {
            try {
                // The name and ID number from this response are needed to open the add-card
                // screen.
                bankCards.clear();
                JSONObject jsonObject = new JSONObject(jsonString);
                this.realName = jsonObject.getString("realName");
                this.idCardNumber = jsonObject.getString("IDCardNumber");
                JSONArray array = jsonObject.getJSONArray("list");
                for (i = 0; i < array.length(); i++) {
                    BankCardModle bcm = new BankCardModle(array.getJSONObject(i));
                    CashMoneyActivity.this.bankCards.add(bcm);
                }
                // A user with a card on file gets a picker; otherwise the add-card screen opens
                // directly, but only when both name and ID number arrived.
                if (this.creditInfo != null) {
                    if (!TextUtils.isEmpty(this.creditInfo.getBankCardBank())) {
                        final BankCardPopup popupWindow = new BankCardPopup(this, bankCards);
                        //设置动画
                        popupWindow.setAnimationStyle(R.style.PopupAnimation);
                        // 显示窗口
                        popupWindow.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                        popupWindow.setAddListener(new BankCardPopup.AddBankCardListener() {
                            @Override
                            public void onAddBankCard() {
                                popupWindow.dismiss();
                                if (!TextUtils.isEmpty(CashMoneyActivity.this.idCardNumber) && !TextUtils.isEmpty(CashMoneyActivity.this.realName)) {
                                    Intent intent = new Intent(CashMoneyActivity.this, AddBankCardActivity.class);
                                    intent.putExtra("userName", CashMoneyActivity.this.realName);
                                    intent.putExtra("userIDCard", CashMoneyActivity.this.idCardNumber);
                                    startActivity(intent);
                                }
                            }
                        });
                        popupWindow.setSelectListener(new BankCardPopup.BankCardSelectListener() {
                            @Override
                            public void onBankCardSelected(int position) {
                                popupWindow.dismiss();
                                // Shows the picked card's account number as received, unmasked,
                                // and uses the same name-to-logo lookup as updateBankCardView.
                                BankCardModle bcm = bankCards.get(position);
                                ((TextView) CashMoneyActivity.this.mHolder.getView(R.id.tv_bank_name)).setText(bcm.getBankName());
                                ((TextView) CashMoneyActivity.this.mHolder.getView(R.id.tv_bank_card)).setText(bcm.getAccNo());
                                int size = -1;
                                for (int i = 0; i < bankNames.size(); i++) {
                                    if (bankNames.get(i).equals(bcm.getBankName())) {
                                        size = i;
                                        break;
                                    } else {
                                        size = -1;
                                    }
                                }
                                if (size >= 0) {
                                    ((ImageView) CashMoneyActivity.this.mHolder.getView(R.id.iv_logo)).setImageResource(bankLogos[size]);
                                } else {
                                    ((ImageView) CashMoneyActivity.this.mHolder.getView(R.id.iv_logo)).setImageResource(R.mipmap.unionpay);
                                }
                                ((TextView) CashMoneyActivity.this.mHolder.getView(R.id.tv_add)).setText("修改");
                                // The picked card replaces the id and mobile that the confirmation
                                // screen will receive.
                                CashMoneyActivity.this.bankId = String.valueOf(bcm.getId());
                                CashMoneyActivity.this.mobile = bcm.getMobile();
                            }
                        });
                        //设置背景透明度
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // The window is dimmed while the picker is shown; the dismiss listener
                        // restores full opacity, whether the picker closes by selection, by adding
                        // a card or otherwise.
                        lp.alpha = 0.4f;
                        getWindow().setAttributes(lp);
                        //添加pop窗口关闭事件
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(this.idCardNumber) && !TextUtils.isEmpty(this.realName)) {
                            Intent intent = new Intent(this, AddBankCardActivity.class);
                            intent.putExtra("userName", this.realName);
                            intent.putExtra("userIDCard", this.idCardNumber);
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
     * Failures are ignored, so earlier state stays; e.g. a failed RATIO request leaves ratio null
     * and the confirm button inactive.
     */
    @Override
    public void onError(int actionId, int errorType, String message) {
    }

    private void requestRepayDetails(String money, int fq) {
        // TreeMap keeps the parameters sorted by key; a missing session sends an empty cookie
        // rather than none.
        TreeMap<String, Object> params = new TreeMap<>();
        if (TextUtils.isEmpty(this.mSession.getCookie())) {
            params.put("cookie", "");
        } else {
            params.put("cookie", this.mSession.getCookie());
        }
        params.put("money", money);
        params.put("term", fq);
        params.put("type", 1);
        new ApiClient(this).requestWithParams(this, ApiAction.BILL_DTO_FOR_APPS, params);
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            Notify msg = (Notify) arg;
            if (msg.equalsKey("refresh_cash_activity")) {
                //刷新页面
                needRefresh = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
