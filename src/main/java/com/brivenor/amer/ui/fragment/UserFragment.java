/*
 * Shows the account tab: a profile header, credit and repayment figures, and a set of entries that
 * open other screens. requestUserInfo fetches the profile through ApiClient once the fragment is
 * resumed. onSuccess turns the reply into userInfo, and refreshViews paints either that profile or
 * logged-out placeholders. userInfo is the shared state: onResume clears it when appHelper holds
 * no cookie, and onClick uses it both to gate every tap and to fill the extras of the screens it
 * opens.
 */
package com.brivenor.amer.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.UserLoginInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.ui.activity.AllBillNewActivity;
import com.brivenor.amer.ui.activity.BankCardListActivity;
import com.brivenor.amer.ui.activity.CustomerServiceCentreActivity;
import com.brivenor.amer.ui.activity.InviteFriendActivity;
import com.brivenor.amer.ui.activity.MyMessageActivity;
import com.brivenor.amer.ui.activity.MyCollectNewActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;
import com.brivenor.amer.ui.activity.MyOrdersActivity;
import com.brivenor.amer.ui.activity.NowMonthPayActivity;
import com.brivenor.amer.ui.activity.ScanActivity;
import com.brivenor.amer.ui.activity.SettingActivity;
import com.brivenor.amer.ui.activity.UserInfoActivity;
import com.brivenor.amer.ui.activity.repayment.AllBillActivity;
import com.brivenor.amer.ui.activity.repayment.ThisTermShouldPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment implements View.OnClickListener, ApiClient.ApiCallback {
    /**
     * Profile from the last successful INFO reply. It is null before the first reply and after
     * onResume finds no cookie; while it is null, taps are ignored and placeholders are shown.
     */
    private UserLoginInfo userInfo;
    private TextView nickNameView;
    /**
     * Banner whose image refreshViews loads from the profile's entrance URL.
     */
    private ImageView entranceImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wires every click listener to this fragment and caches the two views that refreshViews
        // updates directly.
        initViews();
    }

    /**
     * Main-thread retry loop for requestUserInfo: message 0 re-enters it, and it posts message 0
     * again while the fragment is not resumed. onStop drops any pending message, which ends the
     * loop.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestUserInfo();
                    break;
            }
        }
    };

    /**
     * Public entry point for loading the profile; a call made before the fragment is visible waits
     * for resume. The reply comes back to onSuccess or onError, since this fragment is passed as
     * the callback.
     */
    public synchronized void requestUserInfo() {
        // Retry through the handler until the fragment is resumed
        if (!isResumed()) {
            messageHandler.sendEmptyMessage(0);
            return;
        }
        // A new client is built for each request, and onSuccess matches the INFO action's code to
        // recognise the reply.
        ApiClient client = new ApiClient(context);
        client.request(this, ApiAction.INFO);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty cookie means logged out: the old profile is dropped, the bank-card entry is
        // hidden and placeholders are painted. With a cookie the view is left as it is, and this
        // method does not refetch.
        if (TextUtils.isEmpty(appHelper.getCookie())) {
            userInfo = null;
            contentHolder.getView(R.id.rl_my_bank_card).setVisibility(View.GONE);
            refreshViews();
        }
    }

    private void initViews() {
        // Cached because refreshViews sets its image on every successful refresh.
        entranceImage = contentHolder.getView(R.id.iv_entrance_url);
        contentHolder.getView(R.id.user_mybill).setOnClickListener(this);
        contentHolder.getView(R.id.ll_now_month_pay).setOnClickListener(this);
        contentHolder.getView(R.id.user_mycertification).setOnClickListener(this);
        contentHolder.getView(R.id.rl_user_security).setOnClickListener(this);
        contentHolder.getView(R.id.rl_setting).setOnClickListener(this);
        contentHolder.getView(R.id.ll_login).setOnClickListener(this);
        contentHolder.getView(R.id.user_header_img).setOnClickListener(this);
        contentHolder.getView(R.id.ll_wait_pay).setOnClickListener(this);
        contentHolder.getView(R.id.ll_wait_validate).setOnClickListener(this);
        contentHolder.getView(R.id.ll_wait_get_goods).setOnClickListener(this);
        contentHolder.getView(R.id.ll_complete).setOnClickListener(this);
        contentHolder.getView(R.id.ll_goto_purse).setOnClickListener(this);
        contentHolder.getView(R.id.rl_all_orders).setOnClickListener(this);
        contentHolder.getView(R.id.rl_my_bank_card).setOnClickListener(this);
        contentHolder.getView(R.id.rl_my_collect).setOnClickListener(this);//我的收藏
        contentHolder.getView(R.id.rl_invite_friend).setOnClickListener(this);

        // Cached because refreshViews toggles its visibility and text on each refresh.
        nickNameView = contentHolder.getView(R.id.tv_login_user);

        contentHolder.getView(R.id.iv_message).setOnClickListener(this);
        contentHolder.getView(R.id.rl_customer_service_center).setOnClickListener(this);
        contentHolder.getView(R.id.iv_scan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Order matters. Without a cookie every tap goes to login. With a cookie but no profile
        // yet (request pending or failed), the tap is dropped, because the cases below read
        // userInfo fields.
        if (TextUtils.isEmpty(appHelper.getCookie())) {
            appHelper.postGotoLogin();
            return;
        }
        if (userInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_goto_purse://跳转钱包页面
                appHelper.postGoToPurse();
                break;
            case R.id.user_mybill://消费账单
                // An isPayForHy value of 0 picks the older bill screen under repayment; any other
                // value picks AllBillNewActivity.
                if (userInfo.getIsPayForHy() == 0) {
                    startActivity(new Intent(activity, AllBillActivity.class));
                } else {
                    startActivity(new Intent(activity, AllBillNewActivity.class));
                }
                break;
            case R.id.ll_now_month_pay://本期应还
                // Same flag as above. Only the older screen is given the payment and bill days,
                // under the keys "pamentDay" and "billDay".
                if (userInfo.getIsPayForHy() == 0) {
                    Intent intent = new Intent(activity, NowMonthPayActivity.class);
                    intent.putExtra("pamentDay", userInfo.getPaymentDay());
                    intent.putExtra("billDay", userInfo.getBillDay());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(activity, ThisTermShouldPayActivity.class));
                }
                break;
            case R.id.ll_login:
            // The login row and the avatar both open the profile screen, passing the avatar URL,
            // name, phone and identity flag from userInfo.
            case R.id.user_header_img://用户信息
                Intent infoIntent = new Intent(context, UserInfoActivity.class);
                infoIntent.putExtra("intentData", userInfo.getHeadImgUrl());
                infoIntent.putExtra("name", userInfo.getName());
                infoIntent.putExtra("cellPhone", userInfo.getCellphone());
                infoIntent.putExtra("isIdentify", userInfo.getHasIdentified());
                startActivity(infoIntent);
                break;
            case R.id.rl_all_orders://我的订单
                // "current" is the starting index handed to MyOrdersActivity: 0 here, then 1 to 4
                // for the four status entries below.
                Intent ordersIntent = new Intent(activity, MyOrdersActivity.class);
                ordersIntent.putExtra("current", 0);  //默认跳转到全部
                startActivity(ordersIntent);
                break;
            case R.id.ll_wait_pay://待付款
                Intent waitPayIntent = new Intent(activity, MyOrdersActivity.class);
                waitPayIntent.putExtra("current", 1);
                startActivity(waitPayIntent);
                break;
            case R.id.ll_wait_validate://待鉴定
                Intent waitValIntent = new Intent(activity, MyOrdersActivity.class);
                waitValIntent.putExtra("current", 2);
                startActivity(waitValIntent);
                break;
            case R.id.ll_wait_get_goods://待收货
                Intent waitGoodsIntent = new Intent(activity, MyOrdersActivity.class);
                waitGoodsIntent.putExtra("current", 3);
                startActivity(waitGoodsIntent);
                break;
            case R.id.ll_complete://完成
                Intent completeIntent = new Intent(activity, MyOrdersActivity.class);
                completeIntent.putExtra("current", 4);
                startActivity(completeIntent);
                break;
            case R.id.user_mycertification://用户认证
                startActivity(new Intent(activity, MyIdentifyActivity.class));
                break;
            case R.id.rl_my_bank_card://银行卡
                // Any identity flag other than 1, for example 0, sends the user to identity
                // verification instead of the card list.
                if (userInfo.getHasIdentified() != 1) {//未实名先实名
                    startActivity(new Intent(activity, MyIdentifyActivity.class));
                } else {
                    startActivity(new Intent(activity, BankCardListActivity.class));
                }
                break;
            case R.id.rl_invite_friend://邀请好友
                startActivity(new Intent(activity, InviteFriendActivity.class));
                break;
            case R.id.rl_user_security://安全中心
                // The security center is opened as a web page, with the current cookie appended as
                // a query parameter and the title passed separately.
                app.openWebPage(activity, "securityCenterFTL?cookie=" + appHelper.getCookie(), "安全中心");
                break;
            case R.id.rl_my_collect://我的收藏
                startActivity(new Intent(activity, MyCollectNewActivity.class));
                break;
            case R.id.rl_setting://系统设置
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.iv_message://消息
                // The message and service screens both take the nickname and phone, under the keys
                // "nikeName" and "cellPhone".
                Intent intenta = new Intent(activity, MyMessageActivity.class);
                intenta.putExtra("nikeName", userInfo.getNickName());
                intenta.putExtra("cellPhone", userInfo.getCellphone());
                startActivity(intenta);
                break;
            case R.id.rl_customer_service_center://客服中心
                Intent cintent = new Intent(activity, CustomerServiceCentreActivity.class);
                cintent.putExtra("nikeName", userInfo.getNickName());
                cintent.putExtra("cellPhone", userInfo.getCellphone());
                startActivity(cintent);
                break;
            case R.id.iv_scan:
                startActivity(new Intent(activity, ScanActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess(int requestAction, String result) {
        // Only the INFO reply is handled; other action codes are ignored.
        if (requestAction == ApiAction.INFO.code) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                CommonUtils.log(jsonObject.toString());
                // The parsed profile replaces userInfo, and its nickname is stored through
                // appHelper.setNickname. YiBorrowFragment reads appHelper.getNickname() for its
                // message screen.
                userInfo = new UserLoginInfo(jsonObject);
                appHelper.setNickname(userInfo.getNickName());
                refreshViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int requestAction, int errorCode, String errorString) {
    }

    /**
     * Paints the header from userInfo, or logged-out defaults when it is null. It is called after
     * each successful fetch and on resume without a cookie.
     */
    private void refreshViews() {
        if (userInfo != null) {
            ImageView userImg = contentHolder.getView(R.id.user_header_img);
            ImageLoader.loadNoAnimation(context, userInfo.getHeadImgUrl(), userImg);

            // Invite row: a state of 1 shows it, 0 hides it, and any other value leaves its
            // visibility unchanged.
            if (userInfo.getState() == 1) {//返显邀请好友
                contentHolder.getView(R.id.rl_invite_friend).setVisibility(View.VISIBLE);
            } else if (userInfo.getState() == 0) {
                contentHolder.getView(R.id.rl_invite_friend).setVisibility(View.GONE);
            }
            // The bank-card row is shown only for channel 1.
            if (userInfo.getChannel() == 1) {//返显银行卡
                contentHolder.getView(R.id.rl_my_bank_card).setVisibility(View.VISIBLE);
            } else {
                contentHolder.getView(R.id.rl_my_bank_card).setVisibility(View.GONE);
            }

            if (userInfo.getHasIdentified() == 1) {
                contentHolder.getView(R.id.user_name).setVisibility(View.GONE);
                contentHolder.getView(R.id.tv_no_identify).setVisibility(View.GONE);
            } else {
                contentHolder.getView(R.id.user_name).setVisibility(View.GONE);
                contentHolder.getView(R.id.tv_no_identify).setVisibility(View.VISIBLE);
            }

            contentHolder.setText(R.id.user_name, userInfo.getName());
            // Amounts go through CommonUtils.formatMoney; the monthly debt also gets a "¥ "
            // prefix.
            contentHolder.setText(R.id.user_line_of_credit, CommonUtils.formatMoney(userInfo.getAvailableMoney()));
            contentHolder.setText(R.id.user_available_credit, CommonUtils.formatMoney(userInfo.getCreditAvailableMoney()));
            contentHolder.setText(R.id.user_money, "¥ " + CommonUtils.formatMoney(userInfo.getMonthlyDebt()));
            // Days left is the number followed by 天, so 5 becomes "5天".
            contentHolder.setText(R.id.user_days, String.valueOf(userInfo.getRemainDueDay() + "天"));
            nickNameView.setVisibility(View.VISIBLE);
            nickNameView.setText(userInfo.getNickName());
            // The avatar uses loadNoAnimation while the banner uses load; both take their URLs
            // from userInfo.
            ImageLoader.load(activity, userInfo.getEntranceUrl(), entranceImage);
        } else {
            // Logged-out state: default avatar, nickname hidden, the name field reused as a
            // login/register prompt, and all figures zero. The invite and bank-card rows are not
            // touched here.
            ImageView userImg = contentHolder.getView(R.id.user_header_img);
            userImg.setImageResource(R.mipmap.header_img);
            nickNameView.setVisibility(View.GONE);
            contentHolder.getView(R.id.tv_no_identify).setVisibility(View.GONE);
            contentHolder.getView(R.id.user_name).setVisibility(View.VISIBLE);
            contentHolder.setText(R.id.user_name, "登录/注册");
            contentHolder.setText(R.id.user_line_of_credit, "0.00");
            contentHolder.setText(R.id.user_available_credit, "0.00");
            contentHolder.setText(R.id.user_money, "¥ 0.00");
            contentHolder.setText(R.id.user_days, "0天");
        }
    }

    @Override
    public void onStop() {
        // Clearing pending messages first stops the requestUserInfo retry loop once the fragment
        // is stopped; a later call starts it again.
        messageHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
