/*
 * Withdrawal form for invite earnings: the user types a whole amount, picks a bank card and
 * confirms. Each onResume requests INVITE_INFO, and onSuccess loads the withdrawal limit and bank
 * card, then sets the amount text again so the text watcher checks it against the new limit. When
 * the amount exceeds the limit, the watcher turns the "全部提现" label into a red, disabled "超出可取现金额"
 * warning, and submitExtract refuses to continue while that text is shown. A request that passes
 * every check goes on to ImportPasswordDialog with the amount and the card.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.InviteFriend;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.dialog.ImportPasswordDialog;

public class ExtractCashActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private Button confirmButton;
    private EditText amountEdit;
    private TextView mayExtractText, allExtractText;
    private TextView transactionRecordView, bankCardView;
    /**
     * inputMoney is the watcher's last parsed amount, extractMoney is the amount parsed at submit,
     * and limitMoney is the limit from the last INVITE_INFO response; all three start at 0.
     */
    private int inputMoney, extractMoney, limitMoney;
    private String bankCardId, bankCardBank, bankCardName;
    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_cash);
        initViews();
        setListeners();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        amountEdit = (EditText) findViewById(R.id.et_extract_cash);
        transactionRecordView = (TextView) findViewById(R.id.tv_transaction_record);
        mayExtractText = (TextView) findViewById(R.id.tv_may_extract_cash);
        allExtractText = (TextView) findViewById(R.id.tv_all_extract_cash);
        bankCardView = (TextView) findViewById(R.id.tv_extract_bank_card);

        // The field accepts digits only, so parsing fails mainly on values too large for an int.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void updateBankCardView() {
        // With no card id or no bank name, the view offers to add a card in orange, and the amount
        // color is left unchanged.
        if (TextUtils.isEmpty(bankCardId) || TextUtils.isEmpty(bankCardBank)) {
            bankCardView.setText("添加>");
            bankCardView.setTextColor(Color.parseColor("#f57425"));
            return;
        }
        // Shows the first four characters of the bank name and the last four of the card id. Card
        // "6222020200112233" shows "2233". A shorter bank name is shown whole; the card id needs at
        // least four characters.
        String bank = bankCardBank.substring(0, Math.min(4, bankCardBank.length()));
        String id = bankCardId.substring(bankCardId.length() - 4, bankCardId.length());

        bankCardView.setText(bank + " " + id);
        bankCardView.setTextColor(Color.parseColor("#979797"));
        amountEdit.setTextColor(Color.RED);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        transactionRecordView.setOnClickListener(this);
        allExtractText.setOnClickListener(this);
        bankCardView.setOnClickListener(this);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String input = charSequence.toString();
                // An empty field keeps the previous inputMoney, and the limit check below runs
                // with that value.
                if (!input.equals("")) {
                    try {
                        inputMoney = Integer.parseInt(input);
                    } catch (NumberFormatException e) {
                        // Input too large to parse, such as "99999999999", becomes
                        // Integer.MAX_VALUE, so it is treated as over any limit below
                        // Integer.MAX_VALUE.
                        inputMoney = Integer.MAX_VALUE;
                    }
                }
                if (inputMoney > limitMoney) {
                    // submitExtract compares against the label text set here, so the two strings
                    // must stay identical.
                    allExtractText.setTextColor(Color.RED);
                    allExtractText.setText("超出可取现金额");
                    allExtractText.setEnabled(false);
                    Toast.makeText(appContext, "超出可取现金额", Toast.LENGTH_SHORT).show();
                } else {
                    allExtractText.setTextColor(Color.parseColor("#f57425"));
                    allExtractText.setText("全部提现");
                    allExtractText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time this screen comes back to the front, including from BankCardListActivity,
        // so the limit and card are reloaded.
        new ApiClient(appContext).request(this, ApiAction.INVITE_INFO);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_transaction_record:
                startActivity(new Intent(this, TransactionRecordActivity.class));
                break;
            case R.id.tv_all_extract_cash:
                // Does nothing until mayExtractText holds text, which onSuccess sets.
                if (!TextUtils.isEmpty(mayExtractText.getText())) {
                    amountEdit.setTextColor(Color.RED);
                    // Setting the limit as text runs the watcher, so the label is updated before
                    // submitExtract reads it.
                    amountEdit.setText("" + limitMoney);
                    amountEdit.setSelection(amountEdit.getText().length());
                    submitExtract();
                    // The field is cleared after submitting, whether or not submitExtract went on
                    // to the password step.
                    amountEdit.setText("");
                }
                break;
            case R.id.tv_extract_bank_card:
                Intent intent = new Intent(this, BankCardListActivity.class);
                intent.putExtra("bankCardBank", bankCardBank);
                intent.putExtra("bankCardId", bankCardId);
                intent.putExtra("bankCardName", bankCardName);
                // Opens the card list with request code 10086 and passes the current card along.
                startActivityForResult(intent, 10086);
                break;
            case R.id.bt_confirm:
                submitExtract();
                amountEdit.setText("");
                break;
        }
    }

    /**
     * Checks run in this order: a card id; then a non-empty amount, bank name and card label; then
     * a positive amount; then the over-limit label. The first check that fails shows its toast and
     * returns.
     */
    private void submitExtract() {
        String money = amountEdit.getText().toString();
        String bankCard = bankCardView.getText().toString();
        String allCash = allExtractText.getText().toString();

        // With an empty field, extractMoney keeps its old value, but the empty check below returns
        // before that value is used.
        if (!money.equals("")) {
            try {
                extractMoney = Integer.parseInt(money);
            } catch (NumberFormatException e) {
                extractMoney = Integer.MAX_VALUE;
            }
        }
        if (TextUtils.isEmpty(bankCardId)) {
            Toast.makeText(appContext, "银行卡不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(money) || TextUtils.isEmpty(bankCardBank) || TextUtils.isEmpty(bankCard)) {
            Toast.makeText(appContext, "信息输入有误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (extractMoney <= 0) {
            Toast.makeText(appContext, "请输入正确的金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (allCash.equals("超出可取现金额")) {
            Toast.makeText(appContext, "超出可取现金额", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ImportPasswordDialog.class);
        // The amount is passed on as the typed string, not the parsed int.
        intent.putExtra("extractMoney", money);
        intent.putExtra("bankCardBank", bankCardBank);
        intent.putExtra("bankCardId", bankCardId);
        startActivity(intent);
    }

    @Override
    public void onSuccess(int apiAction, String result) {
        if (apiAction == ApiAction.INVITE_INFO.code) {
            CommonUtils.log("result:" + result);
            InviteFriend appInfo = new Gson().fromJson(result, InviteFriend.class);
            if (appInfo != null) {
                // The limit is a whole number, shown after the prefix; for example, 120 gives
                // "可提现金额: ¥ 120".
                limitMoney = appInfo.getMyInviteMoney().getLimitInviteMoney();
                mayExtractText.setText("可提现金额: ¥ " + limitMoney);
                bankCardBank = appInfo.getMyInviteMoney().getBankCardBank();
                bankCardId = appInfo.getMyInviteMoney().getBankCardID();
                bankCardName = appInfo.getMyInviteMoney().getBankCardName();
                updateBankCardView();
                // Re-check the typed amount against the newly loaded limit.
                amountEdit.setText(amountEdit.getText().toString());
                // setText moves the cursor to the start, and this puts it back after the last
                // digit.
                amountEdit.setSelection(amountEdit.getText().length());
            }
        }
    }

    @Override
    public void onError(int apiAction, int errorCode, String errorMessage) {

    }
}
