/*
 * Fetches the user's verification state from the server each time the screen resumes and rebuilds
 * the screen around it. onResume reads optional intent extras and sends a MY_IDENTIFY request.
 * onSuccess parses the reply into identifyState and the info objects, then updateViews picks the
 * photo, title, button text and visible sections by state number. Some states, and the fromCash
 * path, also send a PLATFORM_LIST request, whose reply fills the company list. The action button
 * routes by the same state number to a form screen or logs out. For unlisted states a 6-second
 * countdown opens MainActivity and logs out; every lifecycle exit cancels it.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.DividerItemDecoration;
import com.brivenor.amer.common.adapter.OtherCompanyAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.IdentiInfo;
import com.brivenor.amer.common.entity.IdentiInfoNew;
import com.brivenor.amer.common.entity.IdentifyStateModle;
import com.brivenor.amer.common.entity.OhterCompany;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.auth.AddMsgNewActivity;
import com.brivenor.amer.ui.activity.auth.BasicMsgActivity;
import com.brivenor.amer.ui.activity.auth.ContactMsgActivity;
import com.brivenor.amer.ui.activity.auth.WorkMsgActivity;
import com.brivenor.amer.ui.dialog.ConfirmDialog;
import com.brivenor.amer.ui.dialog.TipDialog;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIdentifyActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    /**
     * Latest state parsed from a MY_IDENTIFY reply; null until the first reply arrives, so taps on
     * bt_sure before then do nothing.
     */
    private IdentifyStateModle identifyState;
    private TextView statusText, waitText, identifyTitle;
    private ImageView photoView;
    private Button actionButton;
    private TextView timerText;
    /**
     * Cleared after the first divider is added, because a PLATFORM_LIST reply can arrive on every
     * resume and each extra addItemDecoration would stack another divider.
     */
    boolean showDecoration = true;
    private RecyclerView companyList;
    private OtherCompanyAdapter companyAdapter;
    private List<OhterCompany.ListBean> companies;
    private LinearLayout statusLayout;
    /**
     * At most one countdown runs: startCountDown cancels the old one before making a new one, and
     * onPause, onStop and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * True from onPause until the next onResume; a MY_IDENTIFY reply that lands in that window
     * must not start the countdown.
     */
    private boolean paused;
    private IdentiInfo identiInfo;
    /**
     * Neither info field is reset between replies, so if a later reply lacks its key the value
     * from an earlier reply stays in place.
     */
    private IdentiInfoNew identiInfoNew;

    /**
     * Null unless the intent carries "isPurse"; only the exact value "0" changes the photo for
     * states 6, 8 and 9.
     */
    private String purseFlag;
    /**
     * When true, updateViews shows the company-list layout whatever the state number is.
     */
    private boolean fromCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_my_identify);
        // The views are looked up only after setContentView has set the layout they live in.
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        CommonUtils.log("onResume...");
        // Requesting again on every resume means the state is current when the user returns from a
        // form screen, and a fresh reply restarts a countdown cancelled in onPause.
        loadIdentifyState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtils.log("onNewIntent...");
    }

    private void loadIdentifyState() {
        // Each extra is read only when present, so a missing extra leaves the field's earlier
        // value unchanged.
        if (getIntent().hasExtra("isPurse")) {
            purseFlag = getIntent().getStringExtra("isPurse");
        }
        if (getIntent().hasExtra("cashData")) {
            fromCash = getIntent().getBooleanExtra("cashData", false);
        }
        // The reply comes back to onSuccess with the MY_IDENTIFY code.
        new ApiClient(this).request(MyIdentifyActivity.this, ApiAction.MY_IDENTIFY);
    }

    private void bindViews() {
        statusLayout = mHolder.getView(R.id.ll_status);
        companyList = mHolder.getView(R.id.rv_ohter_company);
        identifyTitle = mHolder.getView(R.id.tv_my_identify);
        statusText = mHolder.getView(R.id.tv_status);
        waitText = mHolder.getView(R.id.tv_wait);
        photoView = mHolder.getView(R.id.iv_photo);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        mHolder.getView(R.id.bt_sure).setOnClickListener(this);
        timerText = mHolder.getView(R.id.tv_timer);
        actionButton = mHolder.getView(R.id.bt_sure);
        // tv_click and tv_accomplish get listeners here even though their visibility is set later
        // in updateViews.
        mHolder.getView(R.id.tv_click).setOnClickListener(this);
        mHolder.getView(R.id.tv_accomplish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_click:
                mSession.logout();
                finish();
                break;
            case R.id.ll_back:
            case R.id.tv_accomplish:
                Intent intent1 = new Intent(MyIdentifyActivity.this, MainActivity.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.bt_sure:
                // Routing uses the last parsed state, so it matches whatever updateViews last
                // drew.
                if (identifyState != null) {
                    switch (identifyState.getState()) {
                        // -1 opens the basic form from scratch; 5 reopens the contact form with
                        // isRefuse set and the new-style info.
                        case -1:
                            Intent intent = new Intent(MyIdentifyActivity.this, BasicMsgActivity.class);
                            startActivity(intent);
                            break;
                        case 5:
                            Intent intent2 = new Intent(MyIdentifyActivity.this, ContactMsgActivity.class);
                            intent2.putExtra("isRefuse", true);
                            intent2.putExtra("identiinfoNew", identiInfoNew);
                            startActivity(intent2);
                            break;
                        // Only applies when isNew is 1; the step picks the form: 1 or 2 go to
                        // BasicMsgActivity, 3 to WorkMsgActivity, 4 to AddMsgNewActivity with
                        // three auth flags. For example, step 3 opens WorkMsgActivity with step 3.
                        // Any other isNew or step does nothing.
                        case 11:
                            if (identifyState.getIsNew() == 1) {
                                int num = identifyState.getStep();
                                switch (num) {
                                    case 1:
                                    case 2:
                                        Intent intent3 = new Intent(MyIdentifyActivity.this, BasicMsgActivity.class);
                                        intent3.putExtra("step", num);
                                        intent3.putExtra("identiinfoNew", identiInfoNew);
                                        startActivity(intent3);
                                        break;
                                    case 3:
                                        Intent intent4 = new Intent(MyIdentifyActivity.this, WorkMsgActivity.class);
                                        intent4.putExtra("step", num);
                                        intent4.putExtra("identiinfoNew", identiInfoNew);
                                        startActivity(intent4);
                                        break;
                                    case 4:
                                        Intent intent5 = new Intent(MyIdentifyActivity.this, AddMsgNewActivity.class);
                                        intent5.putExtra("hasAuthZm", identifyState.getHadSetZmOpenId());
                                        intent5.putExtra("hasAuthTx", identifyState.getHasSubmitMobile());
                                        intent5.putExtra("hasAuthJd", identifyState.getHasSubmitJd());
                                        startActivity(intent5);
                                        break;
                                }
                            }
                            break;
                        // Every state other than -1, 5 and 11 logs out and closes this screen when
                        // the button is tapped.
                        default:
                            mSession.logout();
                            finish();
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before cancelling, so a reply handled after this point will not start a new
        // countdown.
        paused = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onSuccess(int action, String response) {
        try {
            if (action == ApiAction.PLATFORM_LIST.code) {
                CommonUtils.log("result:" + response);
                OhterCompany otherCompany = new Gson().fromJson(response, OhterCompany.class);
                companies = otherCompany.getList();
                // A new adapter and layout manager are built on every reply, replacing the ones
                // from the previous reply.
                companyAdapter = new OtherCompanyAdapter(MyIdentifyActivity.this);
                companyAdapter.setData(companies);
                companyList.setVisibility(View.VISIBLE);
                companyList.setLayoutManager(new LinearLayoutManager(MyIdentifyActivity.this, LinearLayoutManager.VERTICAL, false));
                if (showDecoration) {
                    companyList.addItemDecoration(new DividerItemDecoration(MyIdentifyActivity.this, 0, R.drawable.rv_shap));
                    showDecoration = false;
                }
                companyList.setAdapter(companyAdapter);
                companyList.setNestedScrollingEnabled(false);
            } else if (action == ApiAction.MY_IDENTIFY.code) {
                CommonUtils.log("result:" + response);
                // The whole body feeds IdentifyStateModle; the two info objects are nested JSON
                // strings parsed separately with Gson.
                JSONObject body = new JSONObject(response);
                identifyState = new IdentifyStateModle(body);
                if (body.has("identiInfo")) {
                    identiInfo = new Gson().fromJson(body.getString("identiInfo"), IdentiInfo.class);
                }
                if (body.has("newIdentiInfo")) {
                    identiInfoNew = new Gson().fromJson(body.getString("newIdentiInfo"), IdentiInfoNew.class);
                }
                // Views are updated only after all three objects are parsed, since updateViews and
                // the button routing read them.
                updateViews();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int action, int status, String error) {

    }

    private void updateViews() {
        // The button is shown first and then hidden again by the branches that do not use it.
        actionButton.setVisibility(View.VISIBLE);
        waitText.setText(identifyState.getMessage());
        CommonUtils.log("state:" + identifyState.getState() + ",message:" + identifyState.getMessage());
        if (fromCash) {
            // Page 1 with 15 items per page; the same request is built in states 6, 8, 9 and 7.
            TreeMap<String, Object> params = new TreeMap<>();
            params.put("page", 1);
            params.put("pageSize", 15);
            new ApiClient(this).requestWithParams(this, ApiAction.PLATFORM_LIST, params);
            mHolder.getView(R.id.tv_accomplish).setVisibility(View.VISIBLE);
            identifyTitle.setText("更多现金");
            waitText.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            mHolder.getView(R.id.ll_timer).setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            photoView.setBackgroundResource(R.mipmap.photo_other);
        } else {
            // A state not listed below falls to the default branch, the only one that starts the
            // countdown.
            switch (identifyState.getState()) {
                case -1:
                    statusText.setText("您尚未认证");
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setBackgroundResource(R.mipmap.photo_no_auth);
                    mHolder.getView(R.id.ll_timer).setVisibility(View.GONE);
                    mHolder.getView(R.id.tv_accomplish).setVisibility(View.GONE);
                    identifyTitle.setText("我的认证");
                    actionButton.setText("立即认证");
                    break;
                case 5:
                    statusLayout.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.tv_accomplish).setVisibility(View.GONE);
                    photoView.setBackgroundResource(R.mipmap.photo_no_complete);
                    mHolder.getView(R.id.ll_timer).setVisibility(View.GONE);
                    identifyTitle.setText("审核驳回");
                    actionButton.setText("重新提交");
                    break;
                case 6:
                case 8:
                case 9:
                    identifyTitle.setText("我的认证");
                    TreeMap<String, Object> params = new TreeMap<>();
                    params.put("page", 1);
                    params.put("pageSize", 15);
                    new ApiClient(this).requestWithParams(this, ApiAction.PLATFORM_LIST, params);
                    mHolder.getView(R.id.tv_accomplish).setVisibility(View.VISIBLE);
                    waitText.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    mHolder.getView(R.id.ll_timer).setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    // Comparing with the literal first makes an unset (null) purseFlag pick
                    // photo_sorry rather than throw.
                    if ("0".equals(purseFlag)) {
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setBackgroundResource(R.mipmap.photo_other);
                    } else {
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setBackgroundResource(R.mipmap.photo_sorry);
                    }
                    break;
                // Same layout as 6, 8 and 9 except for the photo, and waitText is hidden the same
                // way.
                case 7:
                    TreeMap<String, Object> params1 = new TreeMap<>();
                    params1.put("page", 1);
                    params1.put("pageSize", 15);
                    new ApiClient(this).requestWithParams(this, ApiAction.PLATFORM_LIST, params1);
                    mHolder.getView(R.id.tv_accomplish).setVisibility(View.VISIBLE);
                    statusLayout.setVisibility(View.GONE);
                    waitText.setVisibility(View.GONE);
                    mHolder.getView(R.id.ll_timer).setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setBackgroundResource(R.mipmap.photo_complete);
                    identifyTitle.setText("我的认证");
                    actionButton.setVisibility(View.GONE);
                    break;
                // Same layout as state 5 but with different title and button text; the button then
                // routes by step in onClick.
                case 11:
                    statusLayout.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.tv_accomplish).setVisibility(View.GONE);
                    photoView.setBackgroundResource(R.mipmap.photo_no_complete);
                    mHolder.getView(R.id.ll_timer).setVisibility(View.GONE);
                    identifyTitle.setText("继续认证");
                    actionButton.setText("继续认证");
                    break;
                default:
                    // Shown again here because other branches hide statusLayout and earlier
                    // replies may have run one of them.
                    statusLayout.setVisibility(View.VISIBLE);
                    statusText.setText("认证正在审核中");
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setBackgroundResource(R.mipmap.photo_doing);
                    mHolder.getView(R.id.ll_timer).setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.tv_accomplish).setVisibility(View.GONE);
                    // After 6 seconds the timer opens MainActivity and logs out. It starts only while
                    // the screen is resumed; startCountDown cancels any earlier timer first.
                    if (!paused) {
                        startCountDown(6);
                    }
                    identifyTitle.setText("我的认证");
                    actionButton.setText("逛逛商城");
                    break;
            }
        }
        //通知弹窗只显示一次
        if (mSession.isUpPinganMsg() && mSession.isCheckPingan()) {
            // Both flags are cleared before the dialog opens, so the next updateViews (which runs
            // on every resume) does not show it again.
            mSession.setUpPinganMsg(false);
            mSession.setCheckPingan(false);
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // The tip dialog appears only after the user confirms the first dialog.
                    showTipDialog();
                }
            });
        }
    }

    /**
     * Counts down secondsInFuture in one-second ticks. For example, 6 gives 6000 ms; integer
     * division truncates, so 5999 ms shows as 5 on the label.
     */
    private void startCountDown(final long secondsInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(secondsInFuture * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(millisUntilFinished / 1000 + "秒后自动跳转");
            }

            @Override
            public void onFinish() {
                // MainActivity is started before logout and finish, so the user lands there when
                // this screen closes.
                Intent intent = new Intent(MyIdentifyActivity.this, MainActivity.class);
                MyIdentifyActivity.this.startActivity(intent);
                mSession.logout();
                MyIdentifyActivity.this.finish();
            }
        };
        countDownTimer.start();
    }

    private void showTipDialog() {
        new TipDialog(this).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity and finishes this screen, and the event still goes on to
        // the base class.
        if (keyCode == event.KEYCODE_BACK) {
            Intent intent = new Intent(MyIdentifyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
