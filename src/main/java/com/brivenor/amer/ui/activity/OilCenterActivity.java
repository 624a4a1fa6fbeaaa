/*
 * Lets the user enter a fuel-card number, shows the recharge options for it, and checks whether
 * the user may buy one before moving on to order confirmation. Startup requests a banner and a
 * card list, and every reply comes back through onSuccess, which dispatches on the action code.
 * Typing keeps cardNumber and the brand label in step. When the soft keyboard closes, a number
 * that passes the length and prefix check triggers a new list request and is saved to preferences
 * for the next visit. Tapping a grid item checks the number again, stores selectedCard and
 * requests the buy status, whose reply goes to checkBuyStatus to pick a refusal dialog, a notice
 * dialog or RechargeOrderConfirmActivity.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.RechargeCardAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BuyUserInfo;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.ReChargeBannerInfo;
import com.brivenor.amer.common.entity.RechargeInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.ui.dialog.NewHintDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OilCenterActivity extends BaseActivity implements TextWatcher,AdapterView.OnItemClickListener,ApiClient.ApiCallback {
    private GridView gridView;
    private RechargeCardAdapter adapter;
    /**
     * The same list object is handed to the adapter and is never reassigned. onSuccess clears and
     * refills it in place, then notifies the adapter.
     */
    private List<RechargeInfo.CardListBean> cardList = new ArrayList<>();
    private EditText cardNumberInput;//加油卡输入框
    private ImageView logoImage;
    private TextView oilTypeText;
    /**
     * Holds the trimmed text of the input, kept current by onTextChanged. It is sent as "number"
     * with the list request and passed on to the confirmation screen.
     */
    private String cardNumber;
    /**
     * Set only in onItemClick, after the tapped card passes the run-state check. checkBuyStatus
     * does nothing while it is null.
     */
    private RechargeInfo.CardListBean selectedCard;
    /**
     * Fixed at 4 in this class. It is sent with the card-list and buy-status requests and passed
     * to confirmation.
     */
    private int rechargeType = 4;
    /**
     * Filled from the BUY_STATUS reply just before checkBuyStatus runs.
     */
    private BuyUserInfo.BuyUserBean buyUser;
    private Ratio ratio;
    private ImageView bannerImage;//广告条
    private ReChargeBannerInfo bannerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_center);
        app.addActivity(this);
        initViews();
        loadData();
    }

    private void initViews(){
        mHolder.setText(R.id.topbar_name,"油卡中心");
        gridView = (GridView)mHolder.getView(R.id.mygridview);
        bannerImage = (ImageView)mHolder.getView(R.id.iv_banner);
        cardNumberInput = (EditText)mHolder.getView(R.id.et_oil_card);
        logoImage = (ImageView)mHolder.getView(R.id.iv_logo);
        oilTypeText = (TextView)mHolder.getView(R.id.tv_oil_type);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The banner gets a third of the screen height; for example, a 1920 px screen gives a 640
        // px banner.
        bannerParams.height = mSession.getScreenHeight() / 3;
        bannerImage.setLayoutParams(bannerParams);
        adapter = new RechargeCardAdapter(cardList,this);
        adapter.setDisplayType(4);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The activity is its own TextWatcher, so every edit, including setText in loadData, runs
        // onTextChanged.
        cardNumberInput.addTextChangedListener(this);
    }

    private void loadData(){
        TreeMap<String,Object> bannerParams = new TreeMap<>();
        // The banner request is independent of the card list. Both replies may arrive in either
        // order because onSuccess tells them apart by actionId.
        bannerParams.put("page_id",3);
        ApiClient apiClient = new ApiClient(this);
        apiClient.requestWithParams(this,ApiAction.XNYW_BANNER, bannerParams);
        ratio = (Ratio)getIntent().getSerializableExtra("radio");
        // Restores the last number saved by saveHistoryCardNum. The default is an empty string,
        // used when nothing has been saved yet.
        String historyCardNum = mSession.getPreferences().getString("historyCardNum","");
        if(!TextUtils.isEmpty(historyCardNum)){
            cardNumber = historyCardNum;
            // The text listener is already attached by initViews, so this setText also updates
            // cardNumber and the brand label.
            cardNumberInput.setText(cardNumber);
            cardNumberInput.setSelection(cardNumber.length());
            requestCardList();
        }else {
            cardNumber = "";
            // The list is requested even with no saved number, in which case "number" is sent as
            // an empty string.
            requestCardList();
        }
    }

    /**
     * Reused whenever a valid number is confirmed by the keyboard closing, so the options always
     * match the current cardNumber.
     */
    private void requestCardList(){
        ApiClient apiClient = new ApiClient(this);
        TreeMap<String,Object> params = new TreeMap<>();
        params.put("number", cardNumber);
        params.put("rechargeType", rechargeType);
        apiClient.requestWithParams(this,ApiAction.XNYW_RECHARGE_CARD_LIST, params);
    }

    @Override
    public void onSuccess(int actionId, String result) {
        if(actionId == ApiAction.XNYW_BANNER.code){
            bannerInfo = new Gson().fromJson(result,ReChargeBannerInfo.class);
            if(bannerInfo != null){
                // Only the banner's image URL is used for display, and it is loaded into the view
                // sized in initViews.
                ImageLoader.load(getApplicationContext(),bannerInfo.getBanner().getImg(),bannerImage);
            }
        }else if(actionId == ApiAction.XNYW_RECHARGE_CARD_LIST.code){
            CommonUtils.log("result:" + result);
            // Clearing first makes a repeated request replace the list rather than append to it.
            cardList.clear();
            RechargeInfo rechargeInfo = new Gson().fromJson(result,RechargeInfo.class);
            cardList.addAll(rechargeInfo.getCard_list());
            adapter.notifyDataSetChanged();
        }else if(actionId == ApiAction.BUY_STATUS.code){
            CommonUtils.log("result:" + result);
            BuyUserInfo buyUserInfo = new Gson().fromJson(result,BuyUserInfo.class);
            buyUser = buyUserInfo.getBuyUser();
            // Continues the tap flow started in onItemClick; the decision about the next screen is
            // made in checkBuyStatus.
            checkBuyStatus();
        }
    }

    /**
     * Failures of any of the three requests leave the screen unchanged.
     */
    @Override
    public void onError(int actionId, int errorCode, String msg) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the EditText rather than s, and trims it, so leading and trailing spaces do not
        // count toward the length checks.
        cardNumber = cardNumberInput.getText().toString().trim();
        // A leading "1" shows one brand and a leading "9" shows the other; for example, "9123"
        // shows the second logo. Empty input or any other first character hides the logo and
        // clears the label.
        if(!TextUtils.isEmpty(cardNumber) && cardNumber.startsWith("1")){
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setBackgroundResource(R.mipmap.icon_zhongshihua);
            oilTypeText.setText("中国石化");
        }else if(!TextUtils.isEmpty(cardNumber) && cardNumber.startsWith("9")){
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setBackgroundResource(R.mipmap.icon_zhongshiyou);
            oilTypeText.setText("中国石油");
        }
        else if(!TextUtils.isEmpty(cardNumber) && cardNumber.startsWith("1") && !cardNumber.startsWith("9")){

        }
        else {
            logoImage.setVisibility(View.GONE);
            oilTypeText.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * commit writes synchronously. The value is read back in loadData the next time the screen
     * opens.
     */
    private void saveHistoryCardNum(String num){
        SharedPreferences.Editor editor = mSession.getPreferences().edit();
        editor.putString("historyCardNum",num);
        editor.commit();
    }

    /**
     * Remembers the last keyboard state seen, so the number check runs once per open-to-closed
     * change rather than on every layout pass.
     */
    private boolean keyboardHidden = true;
    /**
     * onResume runs on every return to the screen, and this flag stops a second layout listener
     * from being added.
     */
    private boolean keyboardWatched = false; // 键盘监听是否已添加

    @Override
    protected void onResume() {
        super.onResume();
        if (!keyboardWatched) {
            keyboardWatched = true;
            listenKeyboard((LinearLayout)findViewById(R.id.ll_container));
        }
    }

    private void listenKeyboard(final View view){
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                // The keyboard counts as open when the visible frame ends more than 100 px above
                // the root bottom. For example, a root of 1920 with a bottom of 1100 gives 820,
                // which means open; a bottom of 1920 gives 0, which means closed.
                int screenHeight = view.getRootView().getHeight();
                if (screenHeight - r.bottom > 100) {
                    keyboardHidden = false;
                } else if (!keyboardHidden){
                    keyboardHidden = true;
                    CommonUtils.log("number:" + cardNumber);
                    // Accepts 19 characters starting with "1" or 16 starting with "9". A
                    // 16-character number starting with "1" fails and shows the error toast.
                    if((cardNumber.length() == 19 && cardNumber.startsWith("1")) || (cardNumber.length() == 16 && cardNumber.startsWith("9"))){
                        requestCardList();
                        hindInput();
                        // Only numbers that pass this check are saved, so a number restored in
                        // loadData has passed it before.
                        saveHistoryCardNum(cardNumber);
                    }else {
                        // Empty input closes the keyboard silently, with no error toast.
                        if(!TextUtils.isEmpty(cardNumberInput.getText().toString().trim())){
                            CommonUtils.showToast(OilCenterActivity.this,"输入的油卡有误");
                        }
                    }
                }
            }
        });
    }

    /**
     * 校验商品的购买状态
     */
    private void checkBuyStatus(){
        // Needs both the buy-status reply and a tapped card; either one missing ends the check
        // with no dialog.
        if(buyUser == null || selectedCard == null) return;
        // When minTerm exceeds maxTerm, the user is refused unless minTerm is 3 and the card's
        // limitFirstPay is -1. For example, min 3, max 2 and limitFirstPay -1 fall through to the
        // status switch.
        if(buyUser.getMinTerm() > buyUser.getMaxTerm() && buyUser.getMinTerm() != 3){
            showUnqualifiedDialog();
        }else if(buyUser.getMinTerm() > buyUser.getMaxTerm() && selectedCard.getLimitFirstPay() != -1){
            showUnqualifiedDialog();
        }else {
            // Status 0 refuses, 1 to 3 go straight to confirmation, 4 and 5 show a notice whose
            // button leads to confirmation, and any other value does nothing.
            switch (buyUser.getBuyStatus()){
                case 0:
                    showUnqualifiedDialog();
                    break;
                case 1:
                    goToConfirm();
                    break;
                case 2:
                    goToConfirm();
                    break;
                case 3:
                    goToConfirm();
                    break;
                case 4:
                {
                    final NewHintDialog dialog = new NewHintDialog(this);
                    dialog.show();
                    // With the left button hidden, the right button is the only way on, and it
                    // leads to confirmation.
                    dialog.getLeftButton().setVisibility(View.GONE);
                    dialog.setRightText("好的");
                    dialog.setContentHtml("\t\t\t\t很抱歉，您的信用钱包额度不足，小呗已为您切换至<font color='#ff6811'>一次性购买</font>通道。祝您购物愉快!");
                    dialog.setListener(new NewHintDialog.NewHintListener() {
                        @Override
                        public void onLeftClick() {
                        }
                        @Override
                        public void onRightClick() {
                            goToConfirm();
                            dialog.dismiss();
                        }
                    });

                }
                break;
                case 5:
                {
                    final NewHintDialog dialog = new NewHintDialog(this);
                    dialog.show();
                    dialog.getLeftButton().setVisibility(View.GONE);
                    dialog.setRightText("好的");
                    dialog.setContentHtml("\t\t\t\t很抱歉，由于信用分不足，此商品只能<font color='#ff6811'>一次性全额付款</font>。祝您购物愉快!");
                    dialog.setListener(new NewHintDialog.NewHintListener() {
                        @Override
                        public void onLeftClick() {
                        }
                        @Override
                        public void onRightClick() {
                            goToConfirm();
                            dialog.dismiss();
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * 下一步
     */
    private void goToConfirm(){
        // Passes the selected card, recharge type, buy-status data, card number and the ratio read
        // from the launching intent in loadData.
        Intent intent = new Intent(this,RechargeOrderConfirmActivity.class);
        intent.putExtra("data",selectedCard);
        intent.putExtra("rechargeType", rechargeType);
        intent.putExtra("buyuserData", buyUser);
        intent.putExtra("number",cardNumber);
        intent.putExtra("ratio",ratio);
        startActivity(intent);
    }


    /**
     * 显示未达成购买条件
     */
    private void showUnqualifiedDialog(){
        // The refusal dialog only dismisses itself; selectedCard stays set.
        final NewHintDialog dialog = new NewHintDialog(this);
        dialog.show();
        dialog.getLeftButton().setVisibility(View.GONE);
        dialog.setRightText("好的");
        dialog.setContentHtml("\t\t\t\t很抱歉，您尚未符合购买该商品要求，您可继续<font color='#ff6811'>挑选其他商品</font>进行购买。如有疑问，欢迎调戏在线客服~");
        dialog.setListener(new NewHintDialog.NewHintListener() {
            @Override
            public void onLeftClick() {
            }
            @Override
            public void onRightClick() {
               dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks the raw input first, so an empty field gets its own prompt before any length
        // message.
        if(TextUtils.isEmpty(cardNumberInput.getText().toString().trim())){
            CommonUtils.showToast(this,"请输入您的加油卡号");
            return;
        }
        // Together with the two prefix checks below, this applies the same rule as the keyboard
        // listener, so a tap works even if that listener never fired.
        if(cardNumber.length() != 19 && cardNumber.length() != 16){
            CommonUtils.showToast(this,"输入的油卡有误");
            return;
        }

        if(cardNumber.length() == 19 && !cardNumber.startsWith("1")){
            CommonUtils.showToast(this,"输入的油卡有误");
            return;
        }

        if(cardNumber.length() == 16 && !cardNumber.startsWith("9")){
            CommonUtils.showToast(this,"输入的油卡有误");
            return;
        }

        // A card with runState 0 shows a notice dialog and is never selected.
        if(cardList.get(position).getRunState() == 0){
            final NewHintDialog dialog = new NewHintDialog(OilCenterActivity.this);
            dialog.show();
            dialog.getLeftButton().setVisibility(View.GONE);
            dialog.setRightText("好的");
            dialog.setContentText("Sorry,正在备货中...");
            dialog.getContentView().setGravity(Gravity.CENTER_HORIZONTAL);
            dialog.setListener(new NewHintDialog.NewHintListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                }
            });
            return;
        }

        // selectedCard stays set after this, and the next BUY_STATUS reply is checked against it.
        selectedCard = cardList.get(position);
        if(selectedCard != null){
            requestBuy();
        }
    }

    private void requestBuy(){
        TreeMap<String,Object> params = new TreeMap<>();
        params.put("priceId",selectedCard.getId());
        // buyType is always 1 here, and the card's id is sent as priceId.
        params.put("buyType",1);
        params.put("rechargeType", rechargeType);
        ApiClient apiClient = new ApiClient(this);
        apiClient.requestWithParams(this,ApiAction.BUY_STATUS, params);
    }
}
