/*
 * Lets the user bind a bank card to the account in two server steps, and fills in the bank from
 * the card number where it can. The screen shows the name and a masked ID number taken from the
 * intent, a card number field, a bank picker and the stored phone number. The confirm button sends
 * PRE_BIND_BANK; its reply stores preBankCardId and opens an SMS code dialog with a 60-second
 * resend countdown. Entering the code sends CONFIRM_BIND_BANK, and a zero errcode closes the
 * screen. When the soft keyboard hides, a layout listener sends BANK_INFO to fill in the bank. All
 * replies come back through onSuccess by apiCode and share payCode, preBankCardId, smsCodeDialog
 * and countdownHandler.
 */
package com.brivenor.amer.ui.activity;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.LogManager;
import com.brivenor.amer.ui.dialog.ChoiceListDialog;
import com.brivenor.amer.ui.dialog.TipDialog2;
import com.brivenor.amer.ui.dialog.ValidateCodeDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

//添加银行卡
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private ImageView backView;
    private TextView titleView, userProtocolView, phoneNumView;
    /**
     * Logos, bankCodes and bankNames are parallel by index (16 entries each). The picker position
     * and the name match in fillSavedBank index into all of them, so their order must stay the
     * same.
     */
    private int[] bankLogoRes = {R.mipmap.ic_gs, R.mipmap.ic_ny, R.mipmap.ic_js, R.mipmap.ic_zh, R.mipmap.ic_jt, R.mipmap.ic_xy,
            R.mipmap.ic_zx, R.mipmap.ic_gd, R.mipmap.ic_pa, R.mipmap.ic_yz, R.mipmap.ic_sh, R.mipmap.ic_pf, R.mipmap.ic_ms,
            R.mipmap.ic_zs, R.mipmap.ic_gf, R.mipmap.ic_hx};
    /**
     * The entry at the picked position becomes payCode, which is sent with PRE_BIND_BANK.
     */
    private String[] bankCodes = {"ICBC", "ABC", "CCB", "BOC", "BCOM", "CIB", "CITIC", "CEB", "PAB", "PSBC",
            "SHB", "SPDB", "CMBC", "CMB", "GDB", "HXB"};
    private EditText mEditText;
    private RelativeLayout rlRoot;
    /**
     * Stays null until the first successful PRE_BIND_BANK reply, then a new instance replaces it
     * on each later successful reply, including resends.
     */
    private ValidateCodeDialog smsCodeDialog;
    /**
     * payCode comes from either the picker or a BANK_INFO reply, whichever ran last. bankName is
     * only set by BANK_INFO.
     */
    private String userIdCard, userName, payCode, bankName;
    /**
     * Id from the latest PRE_BIND_BANK reply, sent back with the SMS code so the server can match
     * the confirmation.
     */
    private int preBankCardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_add_bank_card);

        // initViews must run first because initData writes into phoneNumView and views from
        // mHolder.
        initViews();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (ImageView) findViewById(R.id.iv_back);
        userProtocolView = (TextView) findViewById(R.id.tv_user_protocol);
        mEditText = (EditText) mHolder.getView(R.id.et_bank_num);
        phoneNumView = (TextView) mHolder.getView(R.id.tv_phone_num);
        rlRoot = (RelativeLayout) mHolder.getView(R.id.rl_root_layout);

        titleView.setText("添加银行卡");
        // Paint.setFlags replaces every paint flag, so anti-aliasing is turned back on by the next
        // line to keep the underlined link smooth.
        userProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userProtocolView.getPaint().setAntiAlias(true);

        backView.setOnClickListener(this);
        mEditText.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        mHolder.getView(R.id.iv_hint_card_num).setOnClickListener(this);
        mHolder.getView(R.id.iv_hint_phone_num).setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        mHolder.getView(R.id.iv_delete1).setOnClickListener(this);
        mHolder.getView(R.id.rl_choice_bank).setOnClickListener(this);
        mHolder.getView(R.id.tv_user_protocol).setOnClickListener(this);
    }

    private void initData() {
        // Both extras are read without a default. The ID must have at least 6 characters or
        // substring throws.
        userIdCard = getIntent().getStringExtra("userIDCard");
        userName = getIntent().getStringExtra("userName");

        ((TextView) mHolder.getView(R.id.tv_name)).setText(userName);
        // Masking keeps the first 6 and last 3 characters around 9 fixed asterisks. For example,
        // an 18-character ID shows as 6 + 9 + 3 characters.
        String idPrefix = userIdCard.substring(0, 6);
        String idSuffix = userIdCard.substring(userIdCard.length() - 3, userIdCard.length());
        ((TextView) mHolder.getView(R.id.tv_id_card)).setText(idPrefix + "*********" + idSuffix);

        phoneNumView.setText(mSession.getCellPhone());
        // The order here must match bankLogoRes and bankCodes. fillSavedBank also compares server
        // names against these exact strings.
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

    /**
     * An empty code only shows a toast. Otherwise it sends the code with preBankCardId, and the
     * reply is handled in the CONFIRM_BIND_BANK branch of onSuccess.
     */
    private ValidateCodeDialog.ConfirmCodeListener smsCodeConfirm = new ValidateCodeDialog.ConfirmCodeListener() {//短信验证码
        @Override
        public void onConfirm() {
            if (TextUtils.isEmpty(smsCodeDialog.getCodeInput().getText().toString())) {
                CommonUtils.showToast(AddBankCardActivity.this, "请输入验证码");
            } else {
                //确认绑定银行卡
                TreeMap<String, Object> params = new TreeMap<>();//请求参数
                params.put("preBankCardId", preBankCardId);
                params.put("smsCode", smsCodeDialog.getCodeInput().getText().toString());

                ApiClient apiClient = new ApiClient(AddBankCardActivity.this);
                apiClient.requestWithParams(AddBankCardActivity.this, ApiAction.CONFIRM_BIND_BANK, params);
            }
        }
    };

    private ValidateCodeDialog.DeleteCodeListener deleteCode = new ValidateCodeDialog.DeleteCodeListener() {
        @Override
        public void onDelete() {//删除验证码
            smsCodeDialog.getCodeInput().getText().clear();
        }
    };
    /**
     * Closing the dialog also removes pending countdown ticks, so no more ticks update a dialog
     * that is gone.
     */
    private ValidateCodeDialog.DismissListener dismissListener = new ValidateCodeDialog.DismissListener() {
        @Override
        public void onDismiss() {
            if (smsCodeDialog != null) {
                smsCodeDialog.dismiss();
            }
            if (countdownHandler != null) {
                countdownHandler.removeMessages(countdownMessageWhat);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_hint_card_num: {
                final TipDialog2 noticeDialog = new TipDialog2(this);
                noticeDialog.setTitle("温馨提示");
                noticeDialog.setContent("\t\t\t\t请填写您本人的银行卡，且持卡人姓名与您本人身份证姓名一致。银行卡信息错误。资金将无法到账，请仔细阅读哦！");
                noticeDialog.setButtonText("知道了");
                noticeDialog.show();
                noticeDialog.setOnConfirmListener(new TipDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        noticeDialog.dismiss();
                    }
                });
            }
            break;
            case R.id.iv_hint_phone_num: {
                final TipDialog2 noticeDialog = new TipDialog2(this);
                noticeDialog.setTitle("温馨提示");
                noticeDialog.setContent("\t\t\t\t银行预留手机号是您在办理银行卡时所填写的手机号码。没有预留、手机号忘记或者已停用，请联系银行客服更新处理。");
                noticeDialog.setButtonText("知道了");
                noticeDialog.show();
                noticeDialog.setOnConfirmListener(new TipDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        noticeDialog.dismiss();
                    }
                });
            }
            break;
            case R.id.iv_delete1:
                mEditText.getText().clear();
                break;
            case R.id.bt_sure:
                // Checks run in order (non-empty, length, bank chosen) and stop at the first
                // failure. The length test trims first: a 16-digit number passes and a 14-digit
                // one fails.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    CommonUtils.showToast(AddBankCardActivity.this, "请输入银行卡号");
                    return;
                }
                if (!(mEditText.getText().toString().trim().length() >= 15 && mEditText.getText().toString().trim().length() <= 20)) {
                    CommonUtils.showToast(AddBankCardActivity.this, "您输入的银行卡号位数有误");
                    return;
                }
                // ll_right3 only becomes visible after a pick or a BANK_INFO reply with both
                // payCode and bankName, so its visibility serves as the bank-chosen flag.
                if (mHolder.getView(R.id.ll_right3).getVisibility() == View.GONE) {
                    CommonUtils.showToast(AddBankCardActivity.this, "请选择银行");
                    return;
                }
                CommonUtils.log("code:" + payCode);

                // Same request as the getSmsCode resend. The reply goes to the PRE_BIND_BANK
                // branch of onSuccess, which opens the SMS dialog.
                TreeMap<String, Object> lParams = new TreeMap<>();
                lParams.put("accNo", mEditText.getText().toString());
                lParams.put("payCode", payCode);
                lParams.put("mobile", mSession.getCellPhone());
                ApiClient apiClient = new ApiClient(AddBankCardActivity.this);
                apiClient.requestWithParams(AddBankCardActivity.this, ApiAction.PRE_BIND_BANK, lParams);
                break;
            case R.id.rl_choice_bank:
                // The bank name shown now is passed in as the current choice, along with the names
                // and logos.
                final ChoiceListDialog choiceListDialog = new ChoiceListDialog(this, bankNames, "选择银行", ((TextView) mHolder.getView(R.id.tv_bank_name)).getText().toString(), bankLogoRes);
                choiceListDialog.show();
                choiceListDialog.setListener(new ChoiceListDialog.ChoiceItemListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        choiceListDialog.dismiss();
                        mHolder.getView(R.id.ll_right3).setVisibility(View.VISIBLE);
                        ((TextView) mHolder.getView(R.id.tv_bank_name)).setText(bankNames.get(pos));
                        mHolder.getView(R.id.iv_bank_logo).setBackgroundResource(bankLogoRes[pos]);
                        payCode = bankCodes[pos];
                    }
                });
                break;
            case R.id.tv_user_protocol:
                app.openWebPage(AddBankCardActivity.this, "bindBankAgreementFTL", "银行卡绑定服务协议");
                break;
            default:
        }
    }

    /**
     * Only called after the PRE_BIND_BANK reply has created smsCodeDialog. Focus is requested
     * before showSoftInput because the input method attaches to the focused view.
     */
    public void showSmsKeyboard() {
        if (smsCodeDialog.getCodeInput() != null) {
            smsCodeDialog.getCodeInput().setFocusable(true);
            smsCodeDialog.getCodeInput().setFocusableInTouchMode(true);
            smsCodeDialog.getCodeInput().requestFocus();
            InputMethodManager inputManager = (InputMethodManager) smsCodeDialog.getCodeInput().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(smsCodeDialog.getCodeInput(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pending countdown ticks are removed only when a dialog exists but is not showing.
        // Default back handling follows in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && smsCodeDialog != null) {
            if (!smsCodeDialog.isShowing()) {
                if (countdownHandler != null)
                    countdownHandler.removeMessages(countdownMessageWhat);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flags the keyboard as hidden so the card lookup fires once per hide, not on every layout
     * pass. It starts false, so the first layout with no keyboard also takes the lookup path.
     */
    private boolean keyboardHidden;
    /**
     * onResume runs on each return to the screen, and this flag keeps the layout listener from
     * being added more than once.
     */
    private boolean keyboardWatched = false; // 键盘监听是否已添加

    @Override
    protected void onResume() {
        super.onResume();
        if (!keyboardWatched) {
            keyboardWatched = true;
            RelativeLayout dialogLayout = (RelativeLayout) findViewById(R.id.rl_root_layout);
            addKeyboardListener(dialogLayout);
        }
    }

    private void addKeyboardListener(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);

                        // Compares the root view height with the bottom of the visible frame, in
                        // pixels. For example, root 1920 and visible bottom 1100 give 820, which
                        // counts as keyboard shown; a bottom of 1920 gives 0, which counts as
                        // hidden.
                        int heightDiff = view.getRootView().getHeight()
                                - r.bottom;

                        if (heightDiff > 100) {
                            // 虚拟键盘显示
                            keyboardHidden = false;
                        } else if (!keyboardHidden) {
                            // 虚拟键盘隐藏，按卡号查询银行
                            keyboardHidden = true;
                            // Unlike the confirm button, this length check does not trim. An empty
                            // field sends nothing and shows no toast.
                            String bankNum = mEditText.getText().toString();
                            if (!TextUtils.isEmpty(bankNum)) {
                                if (bankNum.length() >= 15 && bankNum.length() <= 20) {
                                    TreeMap<String, Object> params = new TreeMap<>();//请求参数
                                    params.put("accNo", bankNum);

                                    ApiClient apiClient = new ApiClient(AddBankCardActivity.this);
                                    apiClient.requestWithParams(AddBankCardActivity.this, ApiAction.BANK_INFO, params);
                                } else {
                                    CommonUtils.showToast(AddBankCardActivity.this, "您输入的银行卡号位数有误");
                                }
                            }
                        }

                    }
                });
    }

    @Override
    public void onSuccess(int apiCode, String info) {
        // Each branch parses the raw reply string.
        if (apiCode == ApiAction.BANK_INFO.code) {//查询银行卡信息
            CommonUtils.log("result:" + info);
            try {
                JSONObject json = new JSONObject(info);

                // Missing keys leave the earlier payCode and bankName in place. fillSavedBank
                // shows the bank only when both are non-empty; otherwise it hides ll_right3, and
                // the confirm button then asks for a bank.
                if (json.has("payCode")) {
                    payCode = json.getString("payCode");
                }

                if (json.has("bankName")) {
                    bankName = json.getString("bankName");
                }

                fillSavedBank();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (apiCode == ApiAction.PRE_BIND_BANK.code) {//获取验证码
            try {
                // Resends also reach this branch, so any open dialog is closed before a new one
                // replaces the field.
                if (smsCodeDialog != null && smsCodeDialog.isShowing()) {
                    smsCodeDialog.dismiss();
                }
                JSONObject jsonObject = new JSONObject(info);
                int errorCode = jsonObject.getInt("errcode");
                // A zero errcode without preBankCardId in data changes nothing on screen.
                if (errorCode == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("preBankCardId")) {
                        preBankCardId = data.getInt("preBankCardId");
                        smsCodeDialog = new ValidateCodeDialog(this, R.style.Custom_Dialog_Dim);
                        String phoneNum = mSession.getCellPhone();
                        // Shows the first 3 and last 3 digits around six asterisks. An 11-digit
                        // number, for example, becomes 12 characters. The stored phone needs at
                        // least 3 characters.
                        String subPhoneNum = phoneNum.substring(0, 3) + "******" + phoneNum.substring(phoneNum.length() - 3, phoneNum.length());
                        smsCodeDialog.getContentText().setTextColor(getResources().getColor(R.color.color_oringe2));
                        smsCodeDialog.getContentText().setText(Html.fromHtml("\t\t\t\t为确认本人操作需要短信验证。验证码已发至手机，<font color='#000000'>" + subPhoneNum + "</font>，请按提示操作。"));
                        Window window = smsCodeDialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // The dialog is 90% of the screen width; on a 1080-pixel-wide screen that
                        // is 972.
                        lp.width = (int) (mSession.getScreenWidth() * 0.9);
                        window.setAttributes(lp);
                        smsCodeDialog.show();

                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs 200 ms after the dialog is shown. Setting the flag first
                                // means a layout pass before the SMS keyboard opens does not start
                                // another bank lookup. The keyboard is shown on the main thread,
                                // the only one that may touch the dialog's views.
                                keyboardHidden = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSmsKeyboard();
                                    }
                                });
                                timer.cancel();
                            }
                        }, 200);

                        smsCodeDialog.setConfirmListener(smsCodeConfirm);
                        smsCodeDialog.setDeleteListener(deleteCode);
                        smsCodeDialog.setGetCodeListener(getSmsCode);
                        smsCodeDialog.setDismissListener(dismissListener);

                        // The first tick is sent at once and drops the count to 59, then one tick
                        // follows every 1000 ms. The resend button stays disabled until the count
                        // reaches 0.
                        countdownSeconds = 60;
                        smsCodeDialog.getGetCodeText().setClickable(false);
                        countdownHandler.sendEmptyMessage(countdownMessageWhat);
                    }

                } else {
                    // A non-zero errcode shows the server's info text in a tip dialog, and the
                    // current SMS dialog is already closed.
                    String errorInfo = jsonObject.getString("info");

                    final TipDialog2 tipDialog = new TipDialog2(AddBankCardActivity.this);
                    tipDialog.setTitle("温馨提示");
                    tipDialog.setContent(errorInfo);
                    tipDialog.setButtonText("重新输入");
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
            }
            // Logs the raw reply whichever way the branch went.
            CommonUtils.log("prebank:" + info);
        } else if (apiCode == ApiAction.CONFIRM_BIND_BANK.code) {
            CommonUtils.log("confirmbank:" + info);
            try {
                JSONObject data = new JSONObject(info);
                int errcode = data.getInt("errcode");
                // info is read before the errcode check, so a reply without it throws and neither
                // branch runs.
                String errmsg = data.getString("info");

                if (errcode == 0) {
                    // On success it toggles the keyboard, stops the countdown, closes the dialog
                    // and finishes the activity.
                    toggleKeyboard(this);
                    countdownHandler.removeMessages(countdownMessageWhat);
                    if (smsCodeDialog != null && smsCodeDialog.isShowing()) {
                        smsCodeDialog.dismiss();
                    }
                    CommonUtils.showToast(this, "添加成功");
                    finish();
                } else {
                    // On failure the dialog stays open: the countdown stops, resend is enabled
                    // again, and the input and message turn red and show the server's text.
                    countdownHandler.removeMessages(countdownMessageWhat);

                    smsCodeDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                    smsCodeDialog.getGetCodeText().setText("重新获取");
                    smsCodeDialog.getGetCodeText().setClickable(true);

                    Window window = smsCodeDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = (int) (mSession.getScreenWidth() * 0.9);
                    window.setAttributes(lp);
                    smsCodeDialog.getErrorView().setVisibility(View.VISIBLE);
                    smsCodeDialog.getCodeInput().setTextColor(getResources().getColor(R.color.color_red7));
                    smsCodeDialog.getContentText().setTextColor(getResources().getColor(R.color.color_red7));
                    smsCodeDialog.getContentText().setText(errmsg);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * A resend hides the error view and repeats PRE_BIND_BANK with the current field text and
     * payCode. Its reply builds a fresh dialog and restarts the countdown.
     */
    private ValidateCodeDialog.GetCodeListener getSmsCode = new ValidateCodeDialog.GetCodeListener() {
        @Override
        public void onGetCode() {
            if (smsCodeDialog.getErrorView().getVisibility() == View.VISIBLE) {
                smsCodeDialog.getErrorView().setVisibility(View.GONE);
            }

            TreeMap<String, Object> lParams = new TreeMap<>();
            lParams.put("accNo", mEditText.getText().toString());
            lParams.put("payCode", payCode);
            lParams.put("mobile", mSession.getCellPhone());

            ApiClient apiClient = new ApiClient(AddBankCardActivity.this);
            apiClient.requestWithParams(AddBankCardActivity.this, ApiAction.PRE_BIND_BANK, lParams);
        }
    };

    @Override
    public void onError(int apiCode, int exceptionCode, String info) {
    }

    private void fillSavedBank() {
        // Both values must be non-empty; an empty or missing one hides the bank row.
        if (!TextUtils.isEmpty(payCode) && !TextUtils.isEmpty(bankName)) {
            mHolder.getView(R.id.ll_right3).setVisibility(View.VISIBLE);

            ((TextView) mHolder.getView(R.id.tv_bank_name)).setText(bankName);
            // 按银行名找图标，找不到时用第一个
            int index = 0;
            // Matching uses exact string equality against the names added in initData.
            for (int i = 0; i < bankNames.size(); i++) {
                if (bankNames.get(i).equals(bankName)) {
                    index = i;
                    break;
                }
            }
            mHolder.getView(R.id.iv_bank_logo).setBackgroundResource(bankLogoRes[index]);
        } else {
            mHolder.getView(R.id.ll_right3).setVisibility(View.GONE);
        }
    }

    /**
     * Only toggles while the input method manager reports it is active. HIDE_NOT_ALWAYS lets a
     * toggle hide a keyboard shown implicitly.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Field initializers run before onCreate, so the list exists when initData fills it.
     */
    private ArrayList<String> bankNames = new ArrayList<>();
    private final int countdownMessageWhat = 1;
    private int countdownSeconds = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. That lets ticks update the dialog's views directly.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case countdownMessageWhat:
                    // Reaching 0 sends no further message, which ends the countdown.
                    // removeMessages is the only other way to stop it.
                    if (countdownSeconds == 0) {
                        smsCodeDialog.getGetCodeText().setBackgroundResource(R.drawable.bg_now_pay_money);
                        smsCodeDialog.getGetCodeText().setText("重新获取");
                        smsCodeDialog.getGetCodeText().setClickable(true);
                    } else {
                        // The count drops before it is shown, so a count of 60 first shows as
                        // (59s).
                        countdownSeconds--;
                        smsCodeDialog.getGetCodeText().setBackgroundResource(R.drawable.bt_back_coner_shape_gray);
                        smsCodeDialog.getGetCodeText().setText("(" + countdownSeconds + "s)重新获取");
                        smsCodeDialog.getGetCodeText().setClickable(false);
                        countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat, 1000);
                    }
                    break;
            }
        }
    };
}
