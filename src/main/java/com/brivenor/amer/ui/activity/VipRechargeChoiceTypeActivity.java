/*
 * Lets the user pick a membership card type and a term for that card, then checks whether the
 * purchase is allowed before opening order confirmation. The card, banner and ratio objects arrive
 * as intent extras, and the card's comma-separated type list becomes selectable RuleType entries.
 * Choosing a type clears the term grid and requests that type's terms from the server. Tapping a
 * term, once an account is entered, sends a purchase-status request. Both responses return through
 * onSuccess, keyed by action code, and the status result leads to a refusal dialog, a notice
 * dialog or RechargeOrderConfirmActivity. selectedType, cardTerms, selectedCard and buyUser are
 * shared state written by these steps and read by goToOrderConfirm.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.RechargeCardAdapter;
import com.brivenor.amer.common.adapter.VipTypeChoiceAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BuyUserInfo;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.ReChargeBannerInfo;
import com.brivenor.amer.common.entity.RechargeInfo;
import com.brivenor.amer.common.entity.RuleType;
import com.brivenor.amer.common.entity.VipcardInfo;
import com.brivenor.amer.common.entity.VipcardTermInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.ui.dialog.NewHintDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 会员充值：选择卡类型和期数
 */

public class VipRechargeChoiceTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener,ApiClient.ApiCallback {
    private GridView typeGrid,termGrid;
    private ImageView bannerView,photoView;
    /**
     * Banner data from the "imgData" extra; only its banner image is used, loaded into bannerView
     * in initData.
     */
    private ReChargeBannerInfo bannerInfo;
    //卡类型
    private List<RuleType> ruleTypes=new ArrayList<>();
    private VipTypeChoiceAdapter typeAdapter;
    private VipcardInfo.CardListBean cardInfo;
    /**
     * Set to the first type in initData and changed on each type tap; sent as cardName in every
     * term request and appended to the card name shown on confirmation.
     */
    private String selectedType;//选择的类型
    /**
     * Backing list shared with termAdapter, so a position in the term grid indexes straight into
     * it; it is emptied on each type change and refilled by the term response.
     */
    private List<VipcardTermInfo.CardListBean> cardTerms=new ArrayList<>();
    private RechargeCardAdapter termAdapter;
    /**
     * Set only by a term tap that passes the account and stock checks; checkBuyStatus and
     * goToOrderConfirm read it when the purchase-status response arrives.
     */
    private VipcardTermInfo.CardListBean selectedCard;//选择的期数卡
    private EditText accountInput;
    private String account;//会员账号
    /**
     * Result of the BUY_STATUS response, checked in checkBuyStatus and passed to the confirmation
     * screen as "buyuserData".
     */
    private BuyUserInfo.BuyUserBean buyUser;
    private Ratio ratio;//比率
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_recharge_choice_type);
        app.addActivity(this);
        // initViews must run first: it reads the intent extras and binds the views that initData
        // uses.
        initViews();
        initData();
    }

    private void initViews() {
        // initData dereferences bannerInfo and cardInfo without a null check, so the "imgData" and
        // "listData" extras must be present.
        bannerInfo= (ReChargeBannerInfo) getIntent().getSerializableExtra("imgData");//图片数据
        cardInfo= (VipcardInfo.CardListBean) getIntent().getSerializableExtra("listData");//卡数据
        // Read under the key "radio" and forwarded to the confirmation screen under the key
        // "ratio".
        ratio= (Ratio) getIntent().getSerializableExtra("radio");

        mHolder.setText(R.id.topbar_name,"会员充值");
        bannerView=mHolder.getView(R.id.iv_banner);
        typeGrid=mHolder.getView(R.id.mygridview);
        termGrid=mHolder.getView(R.id.mygridview2);
        photoView=mHolder.getView(R.id.iv_photo);
        accountInput=mHolder.getView(R.id.et_number);
    }

    private void initData() {
        //设置banner的高度
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Banner height is one third of the screen width, e.g. a width of 1080 gives a height of
        // 360.
        linearParams.height=mSession.getScreenWidth()/3;
        bannerView.setLayoutParams(linearParams);
        ImageLoader.load(this,bannerInfo.getBanner().getImg(),bannerView);
        ImageLoader.load(this,cardInfo.getImg(),photoView);
        // The card's types come as one comma-separated string; "A,B" gives two entries, and only
        // the first is marked selected so the grid opens with it highlighted.
        String[] ss = cardInfo.getCardTypes().split(",");
        for (int i = 0; i <ss.length ; i++) {
            RuleType ruleType=new RuleType();
            if (i==0){
                ruleType.setIsSelect(true);
            }else {
                ruleType.setIsSelect(false);
            }
            ruleType.setValue(ss[i]);
            ruleTypes.add(ruleType);
        }
        typeAdapter=new VipTypeChoiceAdapter(ruleTypes,this);
        typeAdapter.setTitle(cardInfo.getName());
        typeGrid.setAdapter(typeAdapter);
        termAdapter=new RechargeCardAdapter(cardTerms,this);
        termAdapter.setDisplayType(5);
        termGrid.setAdapter(termAdapter);
        // Term taps go to this activity's onItemClick; type taps go to the anonymous listener
        // below.
        termGrid.setOnItemClickListener(this);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped position as selected, so exactly one type is highlighted
                // after the refresh.
                for (int i = 0; i <ruleTypes.size() ; i++) {
                    if (position==i){
                        ruleTypes.get(i).setIsSelect(true);
                    }else {
                        ruleTypes.get(i).setIsSelect(false);
                    }
                }
                typeAdapter.notifyDataSetChanged();
                selectedType=ruleTypes.get(position).getValue();

                // The old terms are removed and the grid refreshed before the request, so no term
                // of the previous type stays tappable while the new ones load; the response then
                // appends to the emptied list.
                cardTerms.clear();
                termAdapter.notifyDataSetChanged();
                requestCardTerms();
            }
        });
        // Guards a card with no types; otherwise the first type's terms load without waiting for a
        // tap.
        if (ruleTypes.size()>0){
            //默认选中第一个类型
            selectedType=ruleTypes.get(0).getValue();
            requestCardTerms();
        }

    }

    private void requestCardTerms() {
        // The request carries the card id and the chosen type name; a TreeMap keeps the parameters
        // in key order.
        TreeMap<String,Object> params=new TreeMap<>();
        params.put("cardId",cardInfo.getId());
        params.put("cardName",selectedType);
        new ApiClient(this).requestWithParams(this, ApiAction.XNYW_MEMBERSHIP_CARD_DETAIL,params);
    }

    @Override
    public void onSuccess(int id, String result) {
        // Both requests share this callback, and the action code tells their responses apart.
        if (id== ApiAction.XNYW_MEMBERSHIP_CARD_DETAIL.code){
            CommonUtils.log("result:"+result);
            Gson gson=new Gson();
            VipcardTermInfo info = gson.fromJson(result, VipcardTermInfo.class);
            // Terms are appended rather than replaced, which relies on the list having been
            // emptied when the type changed.
            cardTerms.addAll(info.getCard_list());
            termAdapter.notifyDataSetChanged();
        }else if (id== ApiAction.BUY_STATUS.code){
            CommonUtils.log("result:"+result);
            Gson gson=new Gson();
            BuyUserInfo buyUserInfo = gson.fromJson(result, BuyUserInfo.class);
            // checkBuyStatus runs only once this response arrives, so it judges the term held in
            // selectedCard at that time.
            buyUser=buyUserInfo.getBuyUser();
            checkBuyStatus();
        }

    }

    /**
     * Errors from either request arrive here, and nothing is done with them.
     */
    @Override
    public void onError(int action, int errType, String msg) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The account is trimmed first, so input of only spaces counts as empty and stops the
        // purchase with a toast.
        account=accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)){
            CommonUtils.showToast(this,"请输入您的会员账号");
            return;
        }
        // A term with run state 0 shows a one-button notice and is not selected, so selectedCard
        // keeps its previous value and no status request is sent.
        if (cardTerms.get(position).getRunState()==0) {//0库存不足
            final NewHintDialog dialog=new NewHintDialog(this);
            dialog.show();
            // With the left button hidden, the right button is the one left in the dialog, and it
            // only dismisses.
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

        //点击期数卡，开始购买
        selectedCard = cardTerms.get(position);
        if (selectedCard!=null){
            //校验是否有支付权限
            requestRecharge();
        }
    }






    private void requestRecharge() {
        TreeMap<String,Object> params = new TreeMap<>();
        // priceId is the chosen term's id; buyType 1 and rechargeType 3 are fixed, and the same
        // rechargeType 3 is passed to the confirmation screen.
        params.put("priceId",selectedCard.getId());
        params.put("buyType",1);
        params.put("rechargeType",3);
        new ApiClient(this).requestWithParams(this, ApiAction.BUY_STATUS,params);
    }



    /**
     * 根据购买状态进入下单确认或弹出提示
     */
    private void checkBuyStatus() {
        // A null buyUser shows no dialog and opens no screen.
        if(buyUser != null) {
            // A minimum term above the maximum refuses the purchase unless the minimum is 3; with
            // minimum 3 it is still refused when limitFirstPay is not -1.0. E.g. min 6, max 3 is
            // refused; min 3, max 0 reaches the status switch only when limitFirstPay is -1.0.
            if(buyUser.getMinTerm() > buyUser.getMaxTerm() && buyUser.getMinTerm() != 3) {//不可购买期限的返回拦截
                showUnqualifiedDialog();
            } else if(buyUser.getMinTerm() > buyUser.getMaxTerm() && selectedCard.getLimitFirstPay() != -1.0) {//首付拦截
                showUnqualifiedDialog();
            } else {
                // Status 0 refuses, 1 to 3 go straight to confirmation, 4 and 5 show a notice
                // whose button then goes to confirmation, and any other value does nothing.
                switch (buyUser.getBuyStatus()) {
                    case 0://购买权限拦截
                        showUnqualifiedDialog();
                        break;
                    case 1:
                        goToOrderConfirm();
                        break;
                    case 2:
                        goToOrderConfirm();
                        break;
                    case 3:
                        goToOrderConfirm();
                        break;
                    case 4://信用钱包额度不足
                        // Status 4 still proceeds to confirmation, but only after the user taps
                        // the notice button.
                        final NewHintDialog dialog1 = new NewHintDialog(this);
                        dialog1.show();
                        dialog1.getLeftButton().setVisibility(View.GONE);
                        dialog1.setRightText("好的");
                        dialog1.setContentHtml("\t\t\t\t很抱歉，您的信用钱包额度不足，小呗已为您切换至<font color='#ff6811'>一次性购买</font>通道。祝您购物愉快!");
                        dialog1.setListener(new NewHintDialog.NewHintListener() {
                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {
                                goToOrderConfirm();
                                dialog1.dismiss();
                            }
                        });
                        break;
                    case 5://信用分不足
                        // Status 5 behaves like status 4 with a different message: acknowledging
                        // it opens confirmation.
                        final NewHintDialog dialog2 = new NewHintDialog(this);
                        dialog2.show();
                        dialog2.getLeftButton().setVisibility(View.GONE);
                        dialog2.setRightText("好的");
                        dialog2.setContentHtml("\t\t\t\t很抱歉，由于信用分不足，此商品只能<font color='#ff6811'>一次性全额付款</font>。祝您购物愉快!");
                        dialog2.setListener(new NewHintDialog.NewHintListener() {
                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {
                                goToOrderConfirm();
                                dialog2.dismiss();
                            }
                        });
                        break;
                }
            }
        }
    }

    private void goToOrderConfirm() {
        // Copies the chosen term's fields into the RechargeInfo card type that the confirmation
        // screen receives under "data".
        RechargeInfo.CardListBean cardListBean = new RechargeInfo.CardListBean();
        cardListBean.setId(selectedCard.getId());
        cardListBean.setLimitFirstPay(selectedCard.getLimitFirstPay());
        cardListBean.setSpringPrice(selectedCard.getSpringPrice());
        cardListBean.setPrice(selectedCard.getPrice());
        cardListBean.setTimeName(selectedCard.getTimeName());
        cardListBean.setRunState(selectedCard.getRunState());
        // Display name joins the card name and the chosen type with a space, e.g. "Gold" and
        // "Annual" give "Gold Annual".
        cardListBean.setVipTypeName(cardInfo.getName()+" "+selectedType);
        Intent intent = new Intent(this, RechargeOrderConfirmActivity.class);
        intent.putExtra("data", cardListBean);
        intent.putExtra("rechargeType",3);
        intent.putExtra("buyuserData",buyUser);
        intent.putExtra("number",account);//会员账号
        intent.putExtra("imgUrl",cardInfo.getImg());
        intent.putExtra("ratio",ratio);
        startActivity(intent);
    }

    /**
     * 不能购买的提示 公用
     */
    private void showUnqualifiedDialog() {
        // One refusal dialog shared by both term checks and status 0; its button only dismisses,
        // leaving the user on this screen to pick again.
        final NewHintDialog dialog=new NewHintDialog(this);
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
}
