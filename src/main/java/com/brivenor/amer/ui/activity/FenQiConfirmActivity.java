/*
 * Shows an installment order for confirmation and submits it. Amount, term, monthly payment, fee,
 * bank list, logos and card data come from the launching Intent and are drawn by initViews and
 * initData. creditInfo.getChannel() picks the submit path. Channel 0 gets a transaction password
 * from InputTransPswActivity (request code 2) and sends SUBMIT_CREDIT_ORDER. Other channels send
 * PRE_SUBMIT_CREDIT_ORDER, then confirm the returned preOrderId with an SMS code typed into a
 * ValidateCodeDialog, whose 60-second resend countdown is driven by countdownHandler. Every server
 * reply returns through onSuccess, dispatched by action code, and needSetPsw makes onResume reload
 * credit info after an outside password or card page.
 */
package com.brivenor.amer.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BankCardModle;
import com.brivenor.amer.common.entity.CreditInfo;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.dialog.BankCardPopup;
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

public class FenQiConfirmActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback{

    /**
     * money is parsed from a string extra; term is the month count and is 0 when the extra is
     * absent.
     */
    private int money, term;
    private String monthPay, serviceMoney;
    private String bankName, bankNum;//快结确认订单选择的银行卡
    private CreditInfo creditInfo;
    /**
     * picRes and bankList are parallel: the position of a bank name in bankList selects the logo
     * at the same position in picRes, so they must have matching order and length.
     */
    private int[] picRes;
    private ArrayList<String> bankList;
    /**
     * Sent as bankCard_id in every pre-submit; replaced, together with mobile, when a card is
     * picked in the bank card popup.
     */
    private String bankId;
    private String mobile;
    private String realName, idCardNumber;
    /**
     * Refilled on each BANK_CARDS reply; the popup's selected index points into this list.
     */
    private ArrayList<BankCardModle> bankCards = new ArrayList<>();
    private ValidateCodeDialog codeDialog;
    /**
     * Returned by a successful pre-submit and sent back with the SMS code on confirm; each resend
     * overwrites it.
     */
    private int preOrderId;
    /**
     * Acts as a cache: empty means the schedule has not been fetched yet, so the details row
     * requests it instead of opening the page.
     */
    private ArrayList<RepayMentDetails> repayDetails = new ArrayList<>();

    /**
     * Passed as the "type" extra to FenQiDetailsActivity, where any non-zero value allows the fee
     * note to be shown.
     */
    private final int typeDetail = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_fen_qi_confirm);
        // initViews must run first, because initData reads the fields that initViews copies from
        // the Intent.
        initViews();
        initData();
    }

    private void initViews() {
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
        mHolder.getView(R.id.rl_custom_service).setOnClickListener(this);
        mHolder.getView(R.id.rl_user_security).setOnClickListener(this);
        mHolder.getView(R.id.tv_service_protecle).setOnClickListener(this);
        mHolder.getView(R.id.rl_details).setOnClickListener(this);
        mHolder.getView(R.id.rl_update).setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);

        ((TextView)mHolder.getView(R.id.tv_details)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)mHolder.getView(R.id.tv_details)).getPaint().setAntiAlias(true);
        ((TextView)mHolder.getView(R.id.tv_add)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)mHolder.getView(R.id.tv_add)).getPaint().setAntiAlias(true);

        creditInfo = (CreditInfo) getIntent().getSerializableExtra("data");
        // The "money" extra must be a plain integer string; a missing extra or text such as
        // "1000.5" throws NumberFormatException here.
        money = Integer.valueOf(getIntent().getStringExtra("money"));
        term = getIntent().getIntExtra("term", 0);
        monthPay = getIntent().getStringExtra("monthpay");
        serviceMoney = getIntent().getStringExtra("serviceMoney");
        picRes = getIntent().getIntArrayExtra("pic");
        bankList = getIntent().getStringArrayListExtra("bankList");
        bankId = getIntent().getStringExtra("bank_id");
        mobile = getIntent().getStringExtra("mobile");
        bankName = getIntent().getStringExtra("bankName");
        bankNum = getIntent().getStringExtra("bankNum");

        ((TextView)mHolder.getView(R.id.tv_money)).setText(String.valueOf(money));
    }

    /**
     * Set just before leaving for a page that can change the password or bank card; onResume
     * consumes it once to reload credit info.
     */
    private boolean needSetPsw = false;
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so later resumes do not reload again until
        // another outside page sets it.
        if(needSetPsw && creditInfo.getChannel()==0){
            needSetPsw = false;
            new ApiClient(appContext).request(this, ApiAction.CREDIT_PACKET_INFO);
        }
    }

    /**
     * Also rerun after credit info is reloaded, so the card views reflect a card changed
     * elsewhere.
     */
    private void initData() {
        ((TextView)mHolder.getView(R.id.tv_time)).setText(term+"个月");
        // The fee row is only made visible here when the fee parses to a non-zero number; for
        // example "0.00" leaves the row as the layout has it. A null fee throws.
        if(Double.valueOf(serviceMoney) != 0){
            ((TextView)mHolder.getView(R.id.tv_service_money)).setText(serviceMoney);
            mHolder.getView(R.id.rl_service_money).setVisibility(View.VISIBLE);
        }
        ((TextView)mHolder.getView(R.id.tv_all_pay_money)).setText(monthPay);
        // A one-month term is repaid once at maturity, so it gets a due-date label; longer terms
        // get the monthly label that includes the fee.
        if (term==1) ((TextView)mHolder.getView(R.id.tv_all_pay)).setText("到期应还：");
        else ((TextView)mHolder.getView(R.id.tv_all_pay)).setText("每月应还(含服务费)：");

        String bankCardBank, bankCardID;
        // Channel 0 takes the card from the server's credit info; other channels use the bank name
        // and number passed in the Intent.
        if(creditInfo.getChannel()==0){
            bankCardBank = creditInfo.getBankCardBank();
            bankCardID = creditInfo.getBankCardID();
        }else{
            bankCardBank = bankName;
            bankCardID = bankNum;
        }
        // An empty card number or one shorter than four characters leaves the card name, number
        // and logo untouched.
        if (!TextUtils.isEmpty(bankCardID) && bankCardID.length() >= 4) {
            // Only the last four digits are shown; for example "6222021234567890" becomes "****
            // **** **** 7890".
            String cardNum = "**** **** **** "+ bankCardID.substring(bankCardID.length() - 4, bankCardID.length());
            ((TextView) mHolder.getView(R.id.tv_bank_card)).setText(cardNum);
            ((TextView) mHolder.getView(R.id.tv_bank_name)).setText(bankCardBank);
            // Linear search for the bank name; when it is not in bankList, index stays -1 and the
            // generic unionpay logo is used.
            int index = -1;
            for (int i=0;i<bankList.size();i++){
                if(bankList.get(i).equals(bankCardBank)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) ((ImageView)mHolder.getView(R.id.iv_logo)).setImageResource(picRes[index]);
            else ((ImageView)mHolder.getView(R.id.iv_logo)).setImageResource(R.mipmap.unionpay);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_custom_service:
                // Passes the session nickname and phone number to the customer service screen.
                Intent customIntent = new Intent(FenQiConfirmActivity.this, CustomerServiceCentreActivity.class);
                customIntent.putExtra("nikeName", mSession.getNickname());
                customIntent.putExtra("cellPhone", mSession.getCellPhone());
                startActivity(customIntent);
                break;
            case R.id.rl_user_security:
                app.openWebPage(this, "securityAgreementFTL","");
                break;
            case R.id.tv_service_protecle:
                ServiceAgreementPopup popup = new ServiceAgreementPopup(this, 0);
                popup.setAnimationStyle(R.style.PopupAnimation);
                popup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_details:
                // The first tap requests the schedule and the BILL_DTO_FOR_APPS reply opens the
                // details page; later taps reuse the cached list without a request.
                if(repayDetails.size() != 0){
                    Intent intent = new Intent(this, FenQiDetailsActivity.class);
                    intent.putExtra("data",repayDetails);
                    intent.putExtra("type",typeDetail);
                    startActivity(intent);
                }else {
                    TreeMap<String, Object> treeMap = new TreeMap<>();
                    treeMap.put("cookie",mSession.getCookie());
                    treeMap.put("money", money);
                    treeMap.put("term", term);
                    // Type 1 is sent with the session cookie, amount and term to get the schedule
                    // for this order.
                    treeMap.put("type", 1);
                    new ApiClient(this).requestWithParams(this, ApiAction.BILL_DTO_FOR_APPS, treeMap);
                }
                break;
            case R.id.rl_update:
                // Channel 0 changes its card in a web page and sets needSetPsw so the card display
                // is reloaded on return; other channels fetch the card list and pick from a popup.
                if(creditInfo.getChannel()==0){
                    needSetPsw = true;
                    app.openWebPage(this, "changeBankInfoFTL?cookie="+mSession.getCookie(), "");
                }else {
                    new ApiClient(this).request(this, ApiAction.BANK_CARDS);
                }
                break;
            case R.id.bt_sure:
                // Channel 0 asks for the transaction password when one is set (flag value 1), else
                // sends the user to set one and reloads credit info on return; other channels
                // start the SMS flow with the current bankId.
                if(creditInfo!=null){
                    if(creditInfo.getChannel()==0){
                        if(creditInfo.getHasSetTransactionPassword()==1){
                            startActivityForResult(new Intent(this, InputTransPswActivity.class), 2);
                        }else {
                            needSetPsw = true;
                            startActivity(new Intent(this, SettingZhiFuPswActivity.class));
                        }
                    }else {
                        TreeMap<String, Object> params = new TreeMap<>();
                        params.put("money", String.valueOf(money));
                        params.put("term", String.valueOf(term));
                        params.put("bankCard_id", bankId);
                        new ApiClient(this).requestWithParams(this, ApiAction.PRE_SUBMIT_CREDIT_ORDER, params);
                    }
                }
                break;
        }
    }

    /**
     * Each branch parses only its own action's JSON; a JSONException is printed and the branch
     * stops, leaving the screen as it was.
     */
    @Override
    public void onSuccess(int action, String result) {
        if(action == ApiAction.CREDIT_PACKET_INFO.code){
            CommonUtils.log("result----:"+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The rebuilt credit info replaces the old object before initData redraws the card
                // section from it.
                creditInfo = new CreditInfo(jsonObject);
                hindInput();
                initData();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else if(action == ApiAction.SUBMIT_CREDIT_ORDER.code){
            CommonUtils.log("resultordersumit:"+result);
            // The order is accepted without an SMS step here; the result page opens and the cash
            // screen is asked to refresh before this screen closes.
            app.openWebPage(this, "resultTipsFTL?res=finish&str=订单提交成功，等待审核", "等待审核");
            mSession.postRefreshCashActivity();
            finish();
            finish();
        }else if (action == ApiAction.BILL_DTO_FOR_APPS.code){
            CommonUtils.log("billdetails:"+result);
            // Cleared before parsing so a repeated request does not append a second copy of the
            // schedule.
            repayDetails.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for(int i=0;i<jsonArray.length();i++){
                    RepayMentDetails details = new RepayMentDetails(jsonArray.getJSONObject(i));
                    repayDetails.add(details);
                }
                // An empty "list" opens nothing and leaves the cache empty, so the next tap
                // requests again.
                if(repayDetails.size() > 0){
                    Intent intent = new Intent(this, FenQiDetailsActivity.class);
                    intent.putExtra("data",repayDetails);
                    intent.putExtra("type",typeDetail);
                    startActivity(intent);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else if(action == ApiAction.BANK_CARDS.code){
            try {
                // Cleared each time so the popup lists only the cards from this reply.
                bankCards.clear();
                JSONObject bankObject = new JSONObject(result);
                // Both identity keys are required; if either is missing, getString throws and no
                // popup is shown.
                realName = bankObject.getString("realName");
                idCardNumber = bankObject.getString("IDCardNumber");
                JSONArray bank_array= bankObject.getJSONArray("list");
                BankCardModle modle = null;
                for (int i=0;i<bank_array.length();i++){
                    modle = new BankCardModle(bank_array.getJSONObject(i));
                    bankCards.add(modle);
                }

                // The popup is shown first and its listeners are attached right after on the same
                // thread, before any tap can reach them.
                final BankCardPopup popup = new BankCardPopup(FenQiConfirmActivity.this, bankCards);
                popup.setAnimationStyle(R.style.PopupAnimation);
                popup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                popup.setAddListener(new BankCardPopup.AddBankCardListener() {
                    @Override
                    public void onAddBankCard() {
                        popup.dismiss();
                        // Adding a card needs both the real name and ID number; if either is
                        // empty, the popup closes and nothing else happens.
                        if (!TextUtils.isEmpty(idCardNumber) && !TextUtils.isEmpty(realName)) {
                            Intent intent = new Intent(FenQiConfirmActivity.this, AddBankCardActivity.class);
                            intent.putExtra("userName",realName);
                            intent.putExtra("userIDCard",idCardNumber);
                            startActivity(intent);
                        }
                    }
                });
                popup.setSelectListener(new BankCardPopup.BankCardSelectListener() {
                    @Override
                    public void onBankCardSelected(int index) {
                        popup.dismiss();
                        // The card number is shown as the server sent it, not masked like the
                        // number drawn in initData.
                        BankCardModle modle = bankCards.get(index);
                        ((TextView)mHolder.getView(R.id.tv_bank_name)).setText(modle.getBankName());
                        ((TextView)mHolder.getView(R.id.tv_bank_card)).setText(modle.getAccNo());
                        int index1 = -1;
                        for (int i=0;i<bankList.size();i++){
                            if(bankList.get(i).equals(modle.getBankName())) {
                                index1 = i;
                                break;
                            }
                        }
                        if (index1 >= 0) ((ImageView)mHolder.getView(R.id.iv_logo)).setImageResource(picRes[index1]);
                        else ((ImageView)mHolder.getView(R.id.iv_logo)).setImageResource(R.mipmap.unionpay);
                        // The chosen card's id and phone number are used by the next pre-submit
                        // and by the phone mask in the SMS dialog.
                        bankId = String.valueOf(modle.getId());
                        mobile = modle.getMobile();
                        CommonUtils.log("bank_id4:"+bankId);
                    }
                });
                //添加pop窗口关闭事件
                WindowManager.LayoutParams params=getWindow().getAttributes();
                // Dims the activity to 40% opacity while the popup is open; the dismiss listener
                // restores full opacity.
                params.alpha=0.4f;
                getWindow().setAttributes(params);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params =getWindow().getAttributes();
                        params.alpha=1f;
                        getWindow().setAttributes(params);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else if(action == ApiAction.PRE_SUBMIT_CREDIT_ORDER.code){
            CommonUtils.log("result:"+result);
            try {
                // A resend from the SMS dialog calls this same action, so any dialog still showing
                // is closed before a new one is built.
                if(codeDialog!=null&&codeDialog.isShowing()){
                    codeDialog.dismiss();
                }
                JSONObject object = new JSONObject(result);
                // errcode 0 means the pre-order was created; any other value shows the server's
                // info text in a tip dialog.
                int errcode = object.getInt("errcode");
                if(errcode==0){
                    JSONObject data = object.getJSONObject("data");
                    // A successful reply without preOrderId opens no dialog.
                    if(data.has("preOrderId")){
                        preOrderId = data.getInt("preOrderId");
                        codeDialog = new ValidateCodeDialog(this, R.style.Custom_Dialog_Dim);
                        // Keeps the first and last three characters of the phone number; for
                        // example "13812345678" becomes "138******678". mobile must have at least
                        // three characters.
                        String phone = mobile.substring(0, 3)+"******"+mobile.substring(mobile.length()-3, mobile.length());
                        codeDialog.getContentText().setTextColor(getResources().getColor(R.color.color_oringe2));
                        codeDialog.getContentText().setText(Html.fromHtml("\t\t\t\t为确认本人操作需要短信验证。验证码已发至手机，<font color='#000000'>" + phone + "</font>，请按提示操作。"));
                        Window dialogWindow = codeDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // The dialog width is 90% of mSession.getScreenWidth(). For example, 1080 gives 972.
                        // The same width is re-applied after a failed confirm.
                        lp.width = (int) (mSession.getScreenWidth() * 0.9);
                        dialogWindow.setAttributes(lp);
                        codeDialog.show();

                        // 打开输入法.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                showCodeInput();
                                timer.cancel();
                            }
                        }, 200);

                        // 确认提交
                        codeDialog.setConfirmListener(new ValidateCodeDialog.ConfirmCodeListener() {
                            @Override
                            public void onConfirm() {
                                // Only a six-character code is sent; an empty field and a wrong
                                // length each get their own toast and send nothing.
                                if (!TextUtils.isEmpty(codeDialog.getCodeInput().getText().toString())) {
                                    if (codeDialog.getCodeInput().getText().toString().length() == 6) {
                                        TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
                                        treeMap.put("preOrderId", preOrderId);
                                        treeMap.put("smsCode", codeDialog.getCodeInput().getText().toString());
                                        new ApiClient(FenQiConfirmActivity.this).requestWithParams(FenQiConfirmActivity.this, ApiAction.CONFIRM_SUBMIT_ORDER, treeMap);
                                    } else {
                                        CommonUtils.showToast(FenQiConfirmActivity.this, "验证码位数有误");
                                    }
                                } else {
                                    CommonUtils.showToast(FenQiConfirmActivity.this, "请输入验证码");
                                }

                            }
                        });

                        // 清除输入内容
                        codeDialog.setDeleteListener(new ValidateCodeDialog.DeleteCodeListener() {
                            @Override
                            public void onDelete() {
                                codeDialog.getCodeInput().getText().clear();
                            }
                        });

                        // 获取验证码
                        codeDialog.setGetCodeListener(new ValidateCodeDialog.GetCodeListener() {
                            @Override
                            public void onGetCode() {
                                // A resend hides the delete icon that a failed confirm shows, then
                                // repeats the pre-submit, which replaces the dialog and
                                // preOrderId.
                                if (codeDialog.getDeleteIcon().getVisibility() == View.VISIBLE) {
                                    codeDialog.getDeleteIcon().setVisibility(View.GONE);
                                }
                                CommonUtils.log("money:"+money+",term:"+term+",bankid:"+bankId);
                                TreeMap<String, Object> params = new TreeMap<>();
                                params.put("money", String.valueOf(money));
                                params.put("term", String.valueOf(term));
                                params.put("bankCard_id", bankId);
                                new ApiClient(FenQiConfirmActivity.this).requestWithParams(FenQiConfirmActivity.this, ApiAction.PRE_SUBMIT_CREDIT_ORDER, params);
                            }
                        });

                        // 消失取消
                        codeDialog.setDismissListener(new ValidateCodeDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // Removing pending tick messages stops the countdown from updating
                                // a dialog that is already closed.
                                if(codeDialog!=null) codeDialog.dismiss();
                                if(countdownHandler != null) {
                                    countdownHandler.removeMessages(1);
                                }
                            }
                        });

                        // Starts the resend countdown at 60 seconds; the get-code text stays
                        // unclickable until the handler reaches zero.
                        countdown = 60;
                        codeDialog.getGetCodeText().setClickable(false);
                        countdownHandler.sendEmptyMessage(1);
                    }

                }else {
                    String info = object.getString("info");
                    final TipDialog2 dialog = new TipDialog2(this);
                    dialog.setTitle("温馨提示");
                    dialog.setContent("\t\t\t" + info);
                    dialog.setButtonText("知道了");
                    dialog.setConfirmColor(R.color.color_red7);
                    dialog.show();
                    dialog.setOnConfirmListener(new TipDialog2.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    });
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else if(action == ApiAction.CONFIRM_SUBMIT_ORDER.code) {
            CommonUtils.log("result:"+result);
            try {
                JSONObject object = new JSONObject(result);
                int errcode = object.getInt("errcode");
                String info = object.getString("info");
                // On success the keyboard state is toggled, the countdown stopped and the dialog
                // closed before the result page opens.
                if (errcode == 0) {
                    toggleKeyboard(this);
                    countdownHandler.removeMessages(1);
                    codeDialog.dismiss();
                    app.openWebPage(this, "resultTipsFTL?res=finish&str=订单提交成功，等待审核", "等待审核");
                    mSession.postRefreshCashActivity();
                    finish();
                } else {
                    // On failure the countdown stops and resend is enabled at once; the error text
                    // and the typed code turn red and the delete icon appears so the code can be
                    // cleared.
                    countdownHandler.removeMessages(1);
                    codeDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                    codeDialog.getGetCodeText().setText("重新获取");
                    codeDialog.getGetCodeText().setClickable(true);
                    Window dialogWindow = codeDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = (int) (mSession.getScreenWidth() * 0.9);// 宽度
                    dialogWindow.setAttributes(lp);
                    codeDialog.getDeleteIcon().setVisibility(View.VISIBLE);
                    codeDialog.getCodeInput().setTextColor(getResources().getColor(R.color.color_red7));
                    codeDialog.getContentText().setTextColor(getResources().getColor(R.color.color_red7));
                    codeDialog.getContentText().setText(info);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Left empty: a failed request shows nothing here and changes no state, so buttons can simply
     * be tapped again.
     */
    @Override
    public void onError(int action, int errcode, String info) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK and a non-null Intent submits; the password from the
        // "psw" extra goes out with the card stored in creditInfo.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if(data!=null){
                        hindInput();
                        String psw = data.getStringExtra("psw");
                        TreeMap<String, Object> params = new TreeMap<>();
                        params.put("money", String.valueOf(money));
                        params.put("term", String.valueOf(term));
                        params.put("bankCardBank", creditInfo.getBankCardBank());
                        params.put("bankCardID", creditInfo.getBankCardID());
                        params.put("transactionPassword", psw);
                        new ApiClient(appContext).requestWithParams(this, ApiAction.SUBMIT_CREDIT_ORDER, params);
                    }
                    break;
            }
        }
    }

    // 验证码倒计时
    private int countdown = 0;

    @SuppressLint("HandlerLeak")
    private android.os.Handler countdownHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (countdown == 0) {
                        codeDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                        codeDialog.getGetCodeText().setText("重新获取");
                        codeDialog.getGetCodeText().setClickable(true);
                        break;
                    } else {
                        countdown--;
                        codeDialog.getGetCodeText().setBackgroundResource(R.drawable.bt_back_coner_shape_gray);
                        codeDialog.getGetCodeText().setText("(" + countdown + "s)重新获取");
                        codeDialog.getGetCodeText().setClickable(false);
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        break;
                    }
                default:
                    break;
            }
        }
    };

    /**
     * 打开输入法
     */
    public void showCodeInput() {
        // The field is made focusable and given focus before the input method is asked to show the
        // keyboard for it.
        if (codeDialog.getCodeInput() != null) {
            codeDialog.getCodeInput().setFocusable(true);
            codeDialog.getCodeInput().setFocusableInTouchMode(true);
            codeDialog.getCodeInput().requestFocus();
            InputMethodManager imm = (InputMethodManager) codeDialog.getCodeInput().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(codeDialog.getCodeInput(), 0);
        }
    }

    /**
     * 关闭输入法.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager ims = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ims.isActive()) {
            ims.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops pending countdown ticks only when a code dialog exists but is no longer
        // showing; the key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(codeDialog != null && !codeDialog.isShowing() && countdownHandler != null) {
                countdownHandler.removeMessages(1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
