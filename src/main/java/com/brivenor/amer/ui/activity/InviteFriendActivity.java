/*
 * Shows the user's invite-reward screen. Each resume fetches the invite summary, which fills the
 * profile figures, the share data, an optional one-time notice dialog and a rotating ticker of top
 * earners, while a separate paged request fills the invited-friends list. Both requests report
 * back through onSuccess and are told apart by callback id, and onError rolls back a failed list
 * page. The ticker runs on a background thread that posts to tipHandler every 3 seconds until
 * onDestroy clears running. Share, QR code and cash-out taps use the fields stored from the last
 * summary response.
 */
package com.brivenor.amer.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.ApiConfig;
import com.brivenor.amer.common.adapter.InviteFriendAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.InviteFriend;
import com.brivenor.amer.common.entity.MyInviteFriend;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.ShareHelper;
import com.brivenor.amer.common.view.AutoVerticalScrollTextView;
import com.brivenor.amer.common.widget.CircleImageView;
import com.brivenor.amer.ui.dialog.NoticeTitleDialog;
import com.brivenor.amer.ui.dialog.QRCodeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
    private String tipCellphone;
    private RecyclerView friendList;
    private TextView ruleText;
    private TextView userNameView;
    private TextView limitMoneyText;
    private TextView makeMoneyText;
    private TextView inviteUserText;
    private CircleImageView headerImage;
    private ImageView moneyImage;
    private Button shareButton;
    private ImageView qrCodeView;
    private ImageView cashView;
    private ImageView myInviteImage;
    private String userName;
    private String cellphone;
    private int limitInviteMoney;
    private int inviteCount;
    private int totalEarned;
    private String headImgUrl;
    private String ruleContent;
    /**
     * Top earners from the summary response; startTipScroll reads it only once.
     */
    private List<InviteFriend.PreTenInviteMoneyListBean> preTenInviteList;
    //分享接口数据
    private String activityUrl;
    private String shareTitle;
    private String shareContent;
    /**
     * Stays -1 until the summary response arrives; the QR code tap is ignored while it is -1.
     */
    private int userId = -1;
    /**
     * Masked ticker lines built in startTipScroll, at the same index as their entry in
     * preTenInviteList.
     */
    private String[] tipTexts;
    private int tipUserId;
    private String tipUserName;
    private int tipInviteMoney;
    /**
     * Only ever increases; the modulo in tipHandler maps it onto the current tip.
     */
    private int tipIndex = 0;
    /**
     * Cleared in onDestroy to end the ticker thread's loop.
     */
    private boolean running = true;
    private List<String> tipList = new ArrayList<String>();
    private AutoVerticalScrollTextView scrollTipView;
    //消息
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored, and the length check prevents a modulo by zero when
            // the summary listed no earners.
            if (msg.what == 0xc7 && tipTexts.length > 0) {
                scrollTipView.restoreAnimations();
                tipIndex++;
                scrollTipView.setText(tipTexts[tipIndex % tipTexts.length]);
            }
        }
    };
    private List<MyInviteFriend.ListBean> inviteList = new ArrayList<MyInviteFriend.ListBean>();
    /**
     * 1-based page of the invited-friends list. It is raised before each load-more request and
     * lowered again in onError if that request fails.
     */
    private int page = 1;
    private int pageSize = 5;
    private InviteFriendAdapter inviteAdapter;
    /**
     * Set to false only once the notice dialog has actually been shown, so the dialog appears at
     * most once per screen instance.
     */
    boolean firstNotice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initViews();
        // The first list page is requested once per creation, while the summary is requested in
        // onResume so that returning to this screen reloads the figures.
        loadInviteList();
        bindListeners();
        CommonUtils.log("InviteFriendonCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiClient client = new ApiClient(this);
        client.request(this, ApiAction.INVITE_INFO);

    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "邀请好友");
        scrollTipView = (AutoVerticalScrollTextView) findViewById(R.id.avstv_Scroll);
        ruleText = (TextView) findViewById(R.id.tv_activity_rule);
        // setFlags replaces every paint flag, which is why anti-aliasing is switched back on in
        // the next line.
        ruleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ruleText.getPaint().setAntiAlias(true);
        qrCodeView = (ImageView) findViewById(R.id.iv_my_qrcode);
        friendList = (RecyclerView) findViewById(R.id.rv_invite_friend);
        shareButton = (Button) findViewById(R.id.bt_immediately_share);
        cashView = (ImageView) findViewById(R.id.iv_now_cash);
        moneyImage = (ImageView) findViewById(R.id.iv_money_url);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        limitMoneyText = (TextView) findViewById(R.id.tv_limit_invite_money);
        makeMoneyText = (TextView) findViewById(R.id.tv_make_money);
        inviteUserText = (TextView) findViewById(R.id.tv_invite_user);
        headerImage = (CircleImageView) findViewById(R.id.user_header_img);
        myInviteImage = (ImageView) findViewById(R.id.iv_my_invite);
        inviteAdapter= new InviteFriendAdapter(inviteList, InviteFriendActivity.this);
        friendList.setLayoutManager(new LinearLayoutManager(this));
        friendList.setAdapter(inviteAdapter);
        // With nested scrolling off, the list does not scroll on its own.
        friendList.setNestedScrollingEnabled(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives the banner a height of 29/75 of the screen width. For example, a 1080-pixel width
        // gives 1080*29/75 = 417 after integer division.
        layoutParams.height=mSession.getScreenWidth()*29/75;
        moneyImage.setLayoutParams(layoutParams);

        inviteAdapter.setOnLoadMoreListener(new InviteFriendAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreClick(boolean isLoadMore) {
                // Only a load-more request advances the page, and onSuccess appends its results to
                // inviteList.
                if (isLoadMore){
                    page++;
                    loadInviteList();
                }
            }
        });
    }

    public void loadInviteList(){
        // The TreeMap keeps the request parameters sorted by key.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        ApiClient client = new ApiClient(InviteFriendActivity.this);
        client.requestWithParams(this, ApiAction.MY_INVITE_USER, params);
    }
    private void bindListeners() {
        ruleText.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        cashView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_immediately_share:
                // Shares only after the summary has filled all three share fields. The shared link
                // embeds userId.
                if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(activityUrl) && !TextUtils.isEmpty(shareContent)) {
                    new ShareHelper(InviteFriendActivity.this).share(shareTitle,ApiConfig.url(this, "web/registerFTL?userId="+userId), activityUrl, shareContent);
                }
                break;
            case R.id.tv_activity_rule:
                // NoticeTitleDialog is started as an activity with the rule text, which stays null
                // until the summary loads.
                Intent intent=new Intent(InviteFriendActivity.this,NoticeTitleDialog.class);
                intent.putExtra("rule",ruleContent);
                startActivity(intent);
                break;
            case R.id.iv_now_cash:
                // Passes the cash limit and bank card fields from the last summary. Before the
                // summary loads they are still 0 and null.
                Intent intent1=new Intent(this, ExtractCashActivity.class);
                intent1.putExtra("limitInviteMoney",limitInviteMoney);
                intent1.putExtra("bankCardId",bankCardId);
                intent1.putExtra("bankCardBank",bankCardBank);
                intent1.putExtra("bankCardName",bankCardName);
                startActivity(intent1);
                break;
            case R.id.iv_my_qrcode:
                if(userId!=-1){
                    Intent intent2=new Intent(this, QRCodeDialog.class);
                    intent2.putExtra("userId",userId);
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int callbackId, String result) {
        // Parses the summary with Gson and copies its nested invite-activity and invite-money
        // fields into this activity.
        if (callbackId == ApiAction.INVITE_INFO.code) {
            Gson gson=new Gson();
            CommonUtils.log("result:"+result);
            InviteFriend inviteFriend = gson.fromJson(result, InviteFriend.class);
            if (inviteFriend!=null){
                ImageLoader.loadNoAnimation(getApplicationContext(), inviteFriend.getInviteActivity().getMoneyUrl(), moneyImage);
                ruleContent = inviteFriend.getInviteActivity().getRule();
                activityUrl = inviteFriend.getInviteActivity().getActivityUrl();
                shareTitle = inviteFriend.getInviteActivity().getTitle();
                shareContent = inviteFriend.getInviteActivity().getContent();
                userId = inviteFriend.getMyInviteMoney().getUserId();
                //通知信
                int isShowNotice=inviteFriend.getInviteActivity().getIsShowNotice();
                // The notice appears only for the first summary that sets isShowNotice to 1. If
                // earlier summaries did not ask for it, a later resume can still show it.
                if (firstNotice){
                    if(isShowNotice==1){
                        String noticeUrl=inviteFriend.getInviteActivity().getNoticeUrl();
                        firstNotice=false;
                        final Dialog dialog = new Dialog(InviteFriendActivity.this, R.style.edit_AlertDialog_style);
                        dialog.setContentView(R.layout.dialog_invite_friend);
                        ImageView ivStartImg = (ImageView) dialog.findViewById(R.id.iv_start_img);
                        ImageLoader.load(getApplicationContext(),noticeUrl, ivStartImg);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        // Applies a vertical offset of 40 to the dialog window through
                        // onWindowAttributesChanged before it is shown.
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.x = 0;
                        params.y = 40;
                        dialog.onWindowAttributesChanged(params);
                        dialog.show();
                        // The dialog closes when the notice image is tapped, as well as on an
                        // outside tap or the back key.
                        ivStartImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                headImgUrl = inviteFriend.getMyInviteMoney().getHeadImgUrl();
                ImageLoader.loadNoAnimation(getApplicationContext(),headImgUrl,headerImage);
                userId=inviteFriend.getMyInviteMoney().getUserId();
                userName= inviteFriend.getMyInviteMoney().getUserName();
                cellphone= inviteFriend.getMyInviteMoney().getCellphone();
                totalEarned = inviteFriend.getMyInviteMoney().getInviteMoney();
                limitInviteMoney=inviteFriend.getMyInviteMoney().getLimitInviteMoney();
                inviteCount=inviteFriend.getMyInviteMoney().getInviteCount();
                bankCardBank=inviteFriend.getMyInviteMoney().getBankCardBank();
                bankCardId=inviteFriend.getMyInviteMoney().getBankCardID();
                bankCardName=inviteFriend.getMyInviteMoney().getBankCardName();
                showUserInfo();
                preTenInviteList = inviteFriend.getPreTenInviteMoneyList();
                // Only the first summary builds and starts the ticker; see firstTipLoad.
                startTipScroll();
            }
        } else if ((callbackId == ApiAction.MY_INVITE_USER.code)){
            Gson gson=new Gson();
            CommonUtils.log("result:"+result);
            MyInviteFriend myInviteFriend = gson.fromJson(result, MyInviteFriend.class);
            // An empty first page hides myInviteImage, and an empty later page tells the adapter
            // there is nothing more to load. For example, with pageSize 5 and 12 friends, pages 1
            // to 3 return 5, 5 and 2 items, and a request for page 4 returns none, which turns
            // load-more off.
            if (page==1&&myInviteFriend.getList().size()==0){
                myInviteImage.setVisibility(View.GONE);
            }else if(page!=1&&myInviteFriend.getList().size()==0){
                inviteAdapter.setHasMore(false);
            }
            // Results are appended rather than replaced, because each response carries only its
            // own page.
            inviteList.addAll(myInviteFriend.getList());
            inviteAdapter.notifyDataSetChanged();
        }
    }
    private String bankCardBank;
    private String bankCardId;
    private String bankCardName;
    private void showUserInfo() {
        userNameView.setText(userName);
        limitMoneyText.setText("可取现金 : ¥ "+limitInviteMoney);
        makeMoneyText.setText("累计赚取: ¥ "+totalEarned);
        inviteUserText.setText("累计邀请: "+inviteCount+"人");
    }

    @Override
    public void onError(int callbackId, int errorType, String error) {
        // Undoes the page++ made by load-more so that the same page is requested again next time.
        // Page 1 is never lowered.
        if (callbackId == ApiAction.MY_INVITE_USER.code && page > 1) {
            page--;
        }
    }

    /**
     * Guards against a second ticker thread, because onSuccess calls startTipScroll after every
     * summary reload. Later reloads also do not rebuild tipTexts.
     */
    private boolean firstTipLoad=true;
    // Builds the masked tip texts once and starts rotating them every 3 seconds
    private void startTipScroll() {
        if (firstTipLoad){
            firstTipLoad=false;
            tipTexts = new String[preTenInviteList.size()];
            for(int index =0;index<preTenInviteList.size();index++){

                tipUserId =preTenInviteList.get(index).getUserId();
                tipUserName = preTenInviteList.get(index).getUserName();
                tipCellphone = preTenInviteList.get(index).getCellphone();
                tipInviteMoney=preTenInviteList.get(index).getInviteMoney();
                // Keeps the first three and last three characters around a fixed run of five
                // asterisks. An 11-character number therefore has its middle five characters
                // hidden.
                if (!TextUtils.isEmpty(tipCellphone)){
                    String head = tipCellphone.substring(0, 3);
                    String tail = tipCellphone.substring(tipCellphone.length() - 3, tipCellphone.length());
                    tipTexts[index] = "用户 " + head + "*****" + tail + " " + "累计获取收益"+tipInviteMoney+"元";
                }
            }
            // A one-element array lets the anonymous thread change the flag, because captured
            // locals must be effectively final. The first pass sends a tick at once, and each
            // later pass sleeps 3 seconds first.
            final boolean[] firstStart = {true};
            new Thread() {
                @Override
                public void run() {
                    // After onDestroy clears running, the thread may still finish its current
                    // sleep and send one more message before the loop ends.
                    while (running) {
                        if (firstStart[0]) {
                            firstStart[0] = false;
                        } else {
                            SystemClock.sleep(3000);
                        }
                        tipHandler.sendEmptyMessage(0xc7);
                    }
                }
            }.start();
        }
    }

}
