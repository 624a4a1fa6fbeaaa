/*
 * Shows one loan platform's details and estimates what a borrower would repay. onCreate reads the
 * platform id from the launching intent and then requests the platform details. onSuccess parses
 * the reply into loanDetails, and bindDetails fills the views and builds termOptions from the
 * platform's day and month ranges. The chosen term (selectedTerm) and amount (selectedMoney) are
 * shared state read by updateRepayment. That estimate is rerun when a term is picked in the picker
 * and when the amount is validated after the soft keyboard closes. The three radio tabs swap the
 * description text, and the confirm button opens the platform's URL.
 */
package com.brivenor.amer.ui.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BorrowDetailsInfo;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BorrowDetailsActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ApiClient.ApiCallback {
    private RadioGroup radioGroup;
    /**
     * Read from the "id" intent extra, with 0 when it is absent; it must be set before
     * requestDetails puts it in the request.
     */
    private int loanPlatformId; //贷款平台id
    private BorrowDetailsInfo loanDetails;
    /**
     * Labels such as "7天" or "3个月"; updateRepayment strips the last one or two characters as the
     * unit, so every entry must end in one of these two suffixes.
     */
    private List<String> termOptions = new ArrayList<>();//借款期限时间范围
    /**
     * Amount used in the repayment estimate; it starts at the platform maximum in bindDetails and
     * is replaced by the clamped input in validateAmount.
     */
    private int selectedMoney;
    /**
     * Null until details are bound or a term is picked; updateRepayment reads it directly, so
     * callers either set it first or check it for null.
     */
    private String selectedTerm;
    private EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_borrow_details);

        // initViews must run first, because it reads loanPlatformId, which requestDetails sends.
        initViews();
        requestDetails();


    }

    private void requestDetails() {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("loanPlatformId", String.valueOf(loanPlatformId));
        // The reply comes back to this activity's onSuccess or onError, tagged with the action's
        // code.
        new ApiClient(this).requestWithParams(this, ApiAction.LOANMARKET_PLATFORM, params);

    }

    private void initViews() {
        loanPlatformId = getIntent().getIntExtra("id", 0);
        // Views are found through mHolder from the base class, so setContentView must already have
        // run.
        amountInput = (EditText) mHolder.getView(R.id.et_money);
        radioGroup = (RadioGroup) mHolder.getView(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        mHolder.getView(R.id.tv4).setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv4:
                showTermPicker();
                break;
            case R.id.bt_sure:
                // Does nothing until the details reply has been parsed, since the URL comes from
                // it.
                if (loanDetails != null && loanDetails.getLoanPlatform() != null) {
                    app.openWebPage(this, loanDetails.getLoanPlatform().getPlatformUrl(),"");
                }
                break;
        }
    }

    private void showTermPicker() {
        // There is nothing to pick before bindDetails has filled the term list.
        if (termOptions.size() == 0) {
            return;
        }
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes the first column, which setPicker fills from termOptions.
                selectedTerm = termOptions.get(options1);

                if (loanDetails != null && loanDetails.getLoanPlatform() != null) {
                    updateRepayment();
                }

            }
        }).a("确定").b("取消")
                .c("")
                .d(18)
                .a(getResources().getColor(R.color.color_oringe2)).
                        b(getResources().getColor(R.color.color_oringe2)).
                        c(Color.WHITE).e(18).c(true).a("", "", "").a(false, false, false).a(0, 0, 0).b(true).a(false).a();
        pickerView.setPicker(termOptions);
        pickerView.e();


    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Each case moves the tab highlight before the null check, so the highlight moves even
        // while details are still loading; only the description text waits for data.
        switch (checkedId) {
            case R.id.radio1:
                highLight(0);
                if (loanDetails == null || loanDetails.getLoanPlatform() == null) {
                    return;
                }
                mHolder.setText(R.id.tv_require, loanDetails.getLoanPlatform().getApplyDesc());
                break;
            case R.id.radio2:
                highLight(1);
                if (loanDetails == null || loanDetails.getLoanPlatform() == null) {
                    return;
                }
                mHolder.setText(R.id.tv_require, loanDetails.getLoanPlatform().getRequireDesc());
                break;
            case R.id.radio3:
                highLight(2);
                if (loanDetails == null || loanDetails.getLoanPlatform() == null) {
                    return;
                }
                mHolder.setText(R.id.tv_require, loanDetails.getLoanPlatform().getApplyPoint());
                break;
        }
    }

    /**
     * Gives the three children of the radio group the plain underline, then gives the one at
     * position (0 to 2) the centre line; the group needs at least three children.
     */
    private void highLight(int position) {
        radioGroup.getChildAt(0).setBackgroundResource(R.mipmap.ic_borrow_bottom_line);
        radioGroup.getChildAt(1).setBackgroundResource(R.mipmap.ic_borrow_bottom_line);
        radioGroup.getChildAt(2).setBackgroundResource(R.mipmap.ic_borrow_bottom_line);
        radioGroup.getChildAt(position).setBackgroundResource(R.mipmap.ic_borrow_center_line);
    }

    @Override
    public void onSuccess(int code, String result) {
        if (code == ApiAction.LOANMARKET_PLATFORM.code) {
            CommonUtils.log("result:" + result);
            // The content and the bottom bar appear only once a reply for this action has arrived.
            mHolder.getView(R.id.scrollview).setVisibility(View.VISIBLE);
            mHolder.getView(R.id.rl_bottom).setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            // Gson maps the JSON body onto BorrowDetailsInfo; if there is no platform in it,
            // bindDetails returns early and leaves the views unchanged.
            loanDetails = gson.fromJson(result, BorrowDetailsInfo.class);
            bindDetails();
        }
    }

    @Override
    public void onError(int code, int erroeCode, String msg) {

    }

    private void bindDetails() {
        if (loanDetails == null || loanDetails.getLoanPlatform() == null) {
            return;
        }


        BorrowDetailsInfo.LoanPlatformBean loanPlatform = loanDetails.getLoanPlatform();
        mHolder.setText(R.id.tv_require, loanDetails.getLoanPlatform().getApplyDesc());
        mHolder.setText(R.id.tv_title, loanPlatform.getName());
        mHolder.setText(R.id.tv_money, String.valueOf(loanPlatform.getMaxMoney()));
        mHolder.setText(R.id.tv_range, "期限：" + loanPlatform.getRange());
        // Spreads the monthly ratio over 30 days: a ratio of 3 gives 3 / 30.0 = 0.10, shown as
        // "0.10%".
        mHolder.setText(R.id.tv_radio, "参考日利率：" + String.format("%.2f", loanPlatform.getMonthRatio() / 30.0) + "%");
        amountInput.setText(String.valueOf(loanPlatform.getMaxMoney()));
        amountInput.setSelection(amountInput.getText().length());//将光标移至文字末尾
        //借款天数
        String days = loanPlatform.getDayRange();
        if (!TextUtils.isEmpty(days)) {
            // A single value gets a trailing comma, and split drops the trailing empty string, so
            // "7" yields one entry, "7天", while "7,14" yields "7天" and "14天".
            if (!days.contains(",")) {
                days += ',';
            }
            String[] daysArr = days.split(",");
            for (int i = 0; i < daysArr.length; i++) {
                termOptions.add(daysArr[i] + "天");
            }
        }
        //借款月份
        String month = loanPlatform.getMonthRange();
        if (!TextUtils.isEmpty(month)) {
            if (!month.contains(",")) {
                month += ',';
            }
            // Months are appended after days, so day terms come first in the picker and the first
            // of them becomes the default.
            String[] monthArr = month.split(",");
            for (int i = 0; i < monthArr.length; i++) {
                termOptions.add(monthArr[i] + "个月");
            }
        }
        // 默认选择第一个，默认借款金额
        if (termOptions.size() != 0) {
            // Defaults to the first term and to the maximum amount, the same value placed in the
            // input field above.
            selectedTerm = termOptions.get(0);
            selectedMoney = loanPlatform.getMaxMoney();
            updateRepayment();

            mHolder.setText(R.id.tv_require, loanPlatform.getApplyDesc());
        }

    }

    private void updateRepayment() {
        BorrowDetailsInfo.LoanPlatformBean loanPlatform = loanDetails.getLoanPlatform();
        // The last character tells the units apart: "天" marks days, and anything else is treated
        // as "个月", whose two characters are stripped below.
        String lastUnit = selectedTerm.substring(selectedTerm.length() - 1);

        if ("天".equals(lastUnit)) {
            mHolder.setText(R.id.tv4, "天");
            mHolder.setText(R.id.tv_term, selectedTerm.substring(0, selectedTerm.length() - 1));
            // Daily interest is amount × ratio / 30 / 100; for example, "7天" with 1000 and a ratio
            // of 3 gives 7 × 1.0 + 1000 = 1007.00.
            double repayment = Integer.valueOf(selectedTerm.substring(0, selectedTerm.length() - 1)) *
                    (selectedMoney * loanPlatform.getMonthRatio() / 30.0 / 100) + selectedMoney;
            mHolder.setText(R.id.tv_payment_money, String.format("%.2f", repayment));
        } else {
            mHolder.setText(R.id.tv4, "个月");
            mHolder.setText(R.id.tv_term, selectedTerm.substring(0, selectedTerm.length() - 2));
            // Monthly interest is amount × ratio / 100; for example, "3个月" with 1000 and a ratio
            // of 3 gives 3 × 30.0 + 1000 = 1090.00.
            double repayment = Integer.valueOf(selectedTerm.substring(0, selectedTerm.length() - 2)) *
                    (selectedMoney * loanPlatform.getMonthRatio() / 100.0) + selectedMoney;
            mHolder.setText(R.id.tv_payment_money, String.format("%.2f", repayment));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the activity; the flag keeps the container down to a
        // single layout listener.
        if (!keyboardWatched) {
            keyboardWatched = true;
            addKeyboardListener((RelativeLayout) this.findViewById(R.id.rl_container));
        }
    }

    /**
     * Starts true, so layout passes before the keyboard first opens do not trigger validation.
     */
    private boolean keyboardHidden = true;
    private boolean keyboardWatched = false; // 键盘监听是否已添加

    private void addKeyboardListener(final View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        // This is the height below the visible frame; a gap of more than 100
                        // pixels is taken to mean the soft keyboard is shown.
                        int heightDiff = rootView.getRootView().getHeight()
                                - r.bottom;
                        if (heightDiff > 100) { // 键盘弹起
                            CommonUtils.log("弹起");
                            keyboardHidden = false;
                        } else { // 键盘关闭
                            // Validation runs once per change from shown to hidden, not on every
                            // layout pass while the keyboard stays closed.
                            if (!keyboardHidden) {
                                keyboardHidden = true;
                                CommonUtils.log("关闭");
                                validateAmount();

                            }
                        }
                    }
                });
    }

    private void validateAmount() {
        if (loanDetails == null || loanDetails.getLoanPlatform() == null) {
            return;
        }
        String money = amountInput.getText().toString();
        // An empty field counts as 0, so it falls below the minimum and is raised to it.
        int moneyInt = Integer.valueOf(TextUtils.isEmpty(money) ? "0" : money);
        int maxMoney = loanDetails.getLoanPlatform().getMaxMoney();
        int minMoney = loanDetails.getLoanPlatform().getMinMoney();
        // Out-of-range input is clamped. With a max of 5000 and a min of 500, 8000 becomes 5000
        // and 200 becomes 500, each time with the hint shown and the text coloured red.
        if (moneyInt > maxMoney) {
            //显示最高可金额提示
            mHolder.getView(R.id.rl_hint).setVisibility(View.VISIBLE);
            mHolder.setText(R.id.tv_over_hint, "最高可借" + maxMoney + "元");
            amountInput.setText(String.valueOf(maxMoney));
            amountInput.setTextColor(ContextCompat.getColor(this, R.color.color_ff5555));
            amountInput.setSelection(amountInput.getText().length());//将光标移至文字末尾
            selectedMoney = maxMoney;
        } else if (moneyInt < minMoney) {
            mHolder.getView(R.id.rl_hint).setVisibility(View.VISIBLE);
            mHolder.setText(R.id.tv_over_hint, "最低可借" + minMoney + "元");
            amountInput.setText(String.valueOf(minMoney));
            amountInput.setTextColor(ContextCompat.getColor(this, R.color.color_ff5555));
            amountInput.setSelection(amountInput.getText().length());//将光标移至文字末尾
            selectedMoney = minMoney;
        } else {
            // For in-range input, the typed amount is kept, the text colour is restored and the
            // hint is hidden.
            selectedMoney = moneyInt;
            amountInput.setTextColor(ContextCompat.getColor(this, R.color.color_f98638));
            mHolder.getView(R.id.rl_hint).setVisibility(View.INVISIBLE);

        }
        // Recomputed after every check once a term is selected, so the shown repayment uses the
        // clamped amount.
        if (selectedTerm != null) {
            updateRepayment();
        }
    }

}
