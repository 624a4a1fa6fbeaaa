/*
 * Runs a phone top-up screen where the user enters or picks a mobile number, chooses a recharge
 * type and taps a card to start a purchase. Requests go out through ApiClient, and every reply
 * comes back to onSuccess, which branches on the action code. A finished 11-digit number in the
 * text box is copied into the phone field, saved to history and used to reload the card list; all
 * later checks read that field rather than the box. Tapping a card sends a buy-status request, and
 * its reply decides whether the order confirmation screen opens. A history popup of up to three
 * stored numbers shows and hides with the keyboard and with partial input.
 */
package com.brivenor.amer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.RechargeCardAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BuyUserInfo;
import com.brivenor.amer.common.entity.ContactsModle;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.ReChargeBannerInfo;
import com.brivenor.amer.common.entity.RechargeInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.HistoryPopupWindow;
import com.brivenor.amer.ui.dialog.NewHintDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCenterActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ApiClient.ApiCallback, HistoryPopupWindow.OnItemClickListener {
    /**
     * Cleared and refilled in place rather than reassigned, because this list object is the one
     * handed to the adapter in initViews.
     */
    private List<RechargeInfo.CardListBean> cardList = new ArrayList<>(); // 充值卡列表
    private List<ContactsModle> contacts = new ArrayList<>();// 联系人list

    private GridView gridView;
    private RechargeCardAdapter adapter;
    private EditText phoneInput;

    private RadioGroup radioGroup;

    private ImageView bannerView;
    private ReChargeBannerInfo bannerInfo;

    private TextView channelView; // 手机号码对应的运营商和地区

    /**
     * Filled only by a BUY_STATUS reply and read by checkBuyStatus and openOrderConfirm.
     */
    private BuyUserInfo.BuyUserBean buyUser; // 购买必要条件模型类
    private String phone;
    private String sessionPhone;//session保存的手机号
    /**
     * Set only when a card is tapped that is not sold out; submitBuy and openOrderConfirm read it.
     */
    private RechargeInfo.CardListBean selectedCard;//选中的充值卡
    private RechargeInfo rechargeInfo;
    /**
     * Stays null until the RATIO reply parses; until then the VIP and oil buttons do nothing.
     */
    private Ratio ratio;

    //历史记录：
    private HistoryPopupWindow historyPopup;
    private String historyPhone;
    /**
     * Split from the stored preference once, in initViews, so numbers saved later in the same
     * activity do not appear in the popup.
     */
    private String[] historyPhones;
    /**
     * Set to false after the popup opens from partial input, so further keystrokes don't reopen
     * it. Set back to true by a complete number, a keyboard hide that closes the popup, or a
     * history pick.
     */
    private boolean canShowPopup = true; // 防止快速弹开popupWindow

    private int rechargeTypeCode = 1; // 当前充值类型
    private boolean keyboardWatched = false; // 键盘监听是否已添加


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge_center);
        app.addActivity(this);

        // initViews must run before loadRechargeInfo, because loadRechargeInfo calls
        // setDisplayType on the adapter that initViews creates.
        initViews();
        // The session number is the starting value, so the first card list loads for it before the
        // user types anything.
        phone = mSession.getCellPhone();
        sessionPhone = mSession.getCellPhone();
        loadRatio(); // 获取汇率

        loadRechargeInfo(); // 加载充值卡列表信息
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is added on the first resume only and stays for the activity's life.
        if (!keyboardWatched) {
            keyboardWatched = true;
            watchKeyboard((LinearLayout) findViewById(R.id.ll_container));
        }
    }

    // 加载充值卡列表信息
    private void loadRechargeInfo() {
        adapter.setDisplayType(rechargeTypeCode);
        // The reply arrives in onSuccess under XNYW_RECHARGE_CARD_LIST. It replaces cardList and
        // sets the operator text, so the number and type sent here decide what the grid shows.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
        treeMap.put("number", phone);
        treeMap.put("rechargeType", rechargeTypeCode);
        new ApiClient(this).requestWithParams(this, ApiAction.XNYW_RECHARGE_CARD_LIST, treeMap);
    }

    // 获取汇率
    private void loadRatio() {
        // The parsed Ratio is passed on to the VIP, oil and order confirmation screens.
        new ApiClient(this).request(this, ApiAction.RATIO);
    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "充值中心");

        phoneInput = (EditText) mHolder.getView(R.id.et_phone);     //手机号输入
        phoneInput.setText(mSession.getCellPhone());
        // Puts the cursor after the prefilled number. Setting the text happens before the watcher
        // is added below, so this prefill does not trigger onTextChanged.
        phoneInput.setSelection(phoneInput.getText().length());

        gridView = (GridView) mHolder.getView(R.id.mygridview);
        radioGroup = (RadioGroup) mHolder.getView(R.id.radio_group);

        bannerView = (ImageView) mHolder.getView(R.id.iv_banner);
        channelView = (TextView) mHolder.getView(R.id.tv_phone_channel);

        // 动态设置图片的高度为屏幕宽度的三分之一
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // For example, a screen width of 1080 px gives a banner 360 px tall.
        mParams.height = mSession.getScreenWidth() / 3;
        bannerView.setLayoutParams(mParams);

        radioGroup.setOnCheckedChangeListener(this);
        mHolder.getView(R.id.tv_oil_center).setOnClickListener(this);
        mHolder.getView(R.id.tv_vip_recharge).setOnClickListener(this);
        mHolder.getView(R.id.iv_get_contact).setOnClickListener(this);

        adapter = new RechargeCardAdapter(cardList, this);
        adapter.setDisplayType(rechargeTypeCode);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        phoneInput.addTextChangedListener(this);

        // 加载历史记录
        historyPhone = mSession.getPreferences().getString("historyPhone", "");
        // The history popup is built only when a stored value exists; otherwise historyPopup stays
        // null, and every popup call elsewhere checks for that.
        if(!TextUtils.isEmpty(historyPhone)) {
            historyPhones = historyPhone.split(",");
            historyPopup = new HistoryPopupWindow(this, historyPhones);
            historyPopup.setOnItemClickListener(this);
        }
        // 请求banner图
        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("page_id", 1);
        new ApiClient(this).requestWithParams(this, ApiAction.XNYW_BANNER, treeMap);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Validation reads the text box for length but reads the phone field for isMobile. A
        // partly edited box with a valid earlier phone value therefore still fails the length
        // check first.
        String phone_number = this.phoneInput.getText().toString().trim();
        // The type code changes before validation. If the checks below fail, the new type is still
        // used by the next card load or purchase.
        rechargeTypeCode = checkedId == R.id.radio1 ? 1 : (checkedId == R.id.radio2 ? 2 : rechargeTypeCode);
        // Spaces are removed before counting, so a 13-character input with two spaces counts as 11
        // digits.
        if (TextUtils.isEmpty(phone_number) || phone_number.replace(" ", "").length() != 11) { //一定要输入才能点
            CommonUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        if (!CommonUtils.isMobile(phone)) {
            CommonUtils.showToast(this, "请输入正确的手机号");
            return;
        }

        switch (group.getCheckedRadioButtonId()) {
            case R.id.radio1:
                rechargeTypeCode = 1;
                loadRechargeInfo();
                break;
            case R.id.radio2:
                rechargeTypeCode = 2;
                loadRechargeInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vip_recharge:
                if (ratio != null) {
                    Intent intent_vip_recharge = new Intent(this, VipReChargeCenterActivity.class);
                    intent_vip_recharge.putExtra("radio", ratio);
                    startActivity(intent_vip_recharge);
                }
                break;
            case R.id.iv_get_contact: //弹出通讯录
                // readContacts returns a new list, so the field is replaced; the clear only
                // empties the previous list object.
                contacts.clear();
                contacts = readContacts(this);
                if (contacts.size() != 0) {
                    Intent intent = new Intent(RechargeCenterActivity.this, ContactActivity.class);
                    // The list goes through the intent as Serializable. Request code 1 is the one
                    // onActivityResult matches to read the picked contact.
                    intent.putExtra("data", (Serializable) contacts);
                    startActivityForResult(intent, 1);
                } else {
                    // Shown whenever no contact rows with a non-empty number are found, whatever
                    // the cause.
                    Toast.makeText(RechargeCenterActivity.this, "未开启获取联系人权限", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_oil_center:
                if (this.ratio != null) {
                    Intent intent = new Intent(this, OilCenterActivity.class);
                    intent.putExtra("radio", ratio);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * 获取联系人信息
     * 联系人数据；一： 手机联系人号码， 二： 联系人姓名
     *
     * @param context
     */
    private List<ContactsModle> readContacts(Context context) {
        ContactsModle contactsModle;
        List<ContactsModle> mContactsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, // 查询的内容提供者的路径地址
                null, // 查询那些列
                null, // 查询的列，where 语句
                null, // where 带?的内容必须按顺序指定值
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY); // 排序
        if (cursor != null) {
            // Each row is one phone number, so a contact with several numbers gives several
            // entries with the same name. Rows come in primary sort-key order.
            while (cursor.moveToNext()) {
                contactsModle = new ContactsModle();

                // 取得电话号码(可能存在多个号码)
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (TextUtils.isEmpty(number))
                    continue;
                // 取得联系人名字
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                contactsModle.setUserName(displayName);
                contactsModle.setUserPhone(number);
                mContactsList.add(contactsModle);
            }
            cursor.close();
        }
        return mContactsList;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击充值卡的时候做判断验证
        if (!CommonUtils.isMobile(phone)) {
            CommonUtils.showToast(this, "手机号码有误");
            return;
        }
        // A run state of 0 means sold out. The card is not selected, and no purchase request is
        // sent.
        if (cardList.get(position).getRunState() == 0) { // 售罄状态
            final NewHintDialog dialog = new NewHintDialog(this);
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

        selectedCard = cardList.get(position);
        // The buy-status reply reaches onSuccess and goes on to checkBuyStatus, which reads
        // selectedCard at that point.
        if (selectedCard != null)
            submitBuy();

    }

    // 发送购买状态验证请求
    private void submitBuy() {
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
        // buyType is always 1 here. The current recharge type is sent with the card id.
        treeMap.put("priceId", selectedCard.getId());
        treeMap.put("buyType", 1);
        treeMap.put("rechargeType", rechargeTypeCode);
        new ApiClient(this).requestWithParams(this, ApiAction.BUY_STATUS, treeMap);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { // 字符串改变之前

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //当输入框的手机号不合格时，显示红色的提示
        if (!TextUtils.isEmpty(phoneInput.getText().toString().trim()) && phoneInput.getText().toString().replace(" ", "").length() != 11) {

            channelView.setText("请输入正确的手机号");
            channelView.setTextColor(ContextCompat.getColor(RechargeCenterActivity.this, R.color.color_red12));
            //历史记录不为空时，弹出历史记录框
            if (canShowPopup) {
                canShowPopup = false;
                if (historyPopup != null && !historyPopup.isShowing()) {
                    // Opens 20 px below the input field.
                    historyPopup.showAsDropDown(phoneInput, 0, 20);
                    historyPopup.update();
                }
            }
        } else if (!TextUtils.isEmpty(phoneInput.getText().toString()) && phoneInput.getText().toString().replace(" ", "").length() == 11) { //有效的手机号

            canShowPopup = true;
            //手机号输入完整时，收起历史记录框

            if (historyPopup != null && historyPopup.isShowing()) {
                historyPopup.dismiss();
                historyPopup.update();
            }

            // Hides the keyboard once the number is complete. The layout listener in watchKeyboard
            // then sees the keyboard close.
            hindInput();
            // phone changes only here, and only when the input holds exactly 11 digits. Every
            // other check and request in this class reads this field, not the text box.
            phone = phoneInput.getText().toString().trim().replace(" ", "");

            if (CommonUtils.isMobile(phone)) {
                CommonUtils.log("phone:" + phone);

                // Runs before the card load. Numbers already in history are left where they are.
                saveHistoryPhone(phone); // 保存历史记录

                channelView.setTextColor(ContextCompat.getColor(RechargeCenterActivity.this, R.color.color_c73));
                loadRechargeInfo();
            } else {
                channelView.setText("请输入正确的手机号");
                channelView.setTextColor(ContextCompat.getColor(RechargeCenterActivity.this, R.color.color_red12));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) { // 字符串改变之后

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (data != null) {
                            ContactsModle cm;
                            cm = (ContactsModle) data.getSerializableExtra("data");
                            // Spaces are removed only for the check. The text is set with spaces
                            // kept, and onTextChanged strips them again.
                            if (CommonUtils.isMobile(cm.getUserPhone().replace(" ", ""))) {
                                // setText goes through onTextChanged, which loads cards and saves
                                // history when the text holds 11 digits and passes isMobile.
                                phoneInput.setText(cm.getUserPhone());
                            } else {
                                CommonUtils.showToast(this, "该号码有误");
                            }
                            // Runs whether or not the picked number passed, so the keyboard is
                            // hidden after any pick.
                            hindInput();
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    //保存历史记录，最多保留三条
    private void saveHistoryPhone(String phone) {
        // Stored as a comma-joined string, newest first. For example, stored A,B,C plus a new D
        // becomes D,A,B; stored A plus D becomes D,A; a D already present leaves the string
        // unchanged.
        String historyPhone = mSession.getPreferences().getString("historyPhone", "");
        if(!TextUtils.isEmpty(historyPhone)) {
            String[] historys = historyPhone.split(",");
            int length = historys.length;
            for (int i = 0; i < length; i++) {
                if(historys[i].equals(phone))
                    return;
            }
            // With three or more stored entries, only the first two are kept after the new number.
            // This caps the list at three.
            if(length >= 3)
                phone += "," + historys[0] + "," + historys[1];
            else
                phone += "," + historyPhone;
        }

        SharedPreferences.Editor editor = mSession.getPreferences().edit();
        editor.putString("historyPhone", phone);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    //监听键盘弹起
    private void watchKeyboard(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // The root height minus the bottom of the visible frame is the part covered by the
                // keyboard. For example, a 1920 px root with a visible bottom at 1200 gives 720,
                // which counts as the keyboard being open.
                int screenHeight = view.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // A covered height of 100 px or less counts as the keyboard being closed.
                if (heightDifference > 100) {
                    //键盘弹起，历史记录不为空时，弹出历史记录框
                    if (historyPopup != null && !historyPopup.isShowing()) {
                        historyPopup.showAsDropDown(phoneInput, 0, 20);
                        historyPopup.update();
                    }
                } else {
                    //键盘回收，收起历史记录框
                    if (historyPopup != null && historyPopup.isShowing()) {
                        historyPopup.dismiss();
                        historyPopup.update();
                        // canShowPopup is reset only when the popup was actually open and gets
                        // closed here.
                        canShowPopup = true;
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick2(int position) {
        // Setting the text runs onTextChanged. A stored 11-digit number therefore reloads cards
        // the same way typing it would.
        phoneInput.setText(historyPhones[position]);
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
            historyPopup.update();
            canShowPopup = true;
        }
    }

    @Override
    public void onSuccess(int action, String body) {
        if (action == ApiAction.XNYW_BANNER.code) { //加载banner图成功
            bannerInfo = new Gson().fromJson(body, ReChargeBannerInfo.class);
            if (bannerInfo != null) {
                // Uses the image of the banner object in the reply.
                ImageLoader.load(this, bannerInfo.getBanner().getImg(), bannerView);
            }

        } else if (action == ApiAction.XNYW_RECHARGE_CARD_LIST.code) { // 加载充值列表
            CommonUtils.log("result:" + body);
            // The old cards are cleared before parsing, so the reply's list replaces the grid
            // contents rather than adding to them.
            cardList.clear();
            rechargeInfo = new Gson().fromJson(body, RechargeInfo.class);
            // The label shows the province and operator from the reply, which also replaces the
            // red hint set during typing.
            channelView.setText("预置号码(" + rechargeInfo.getProvince() + rechargeInfo.getOperatorName() + ")");

            List<RechargeInfo.CardListBean> temp = rechargeInfo.getCard_list();
            cardList.addAll(temp);
            adapter.notifyDataSetChanged();
        } else if (action == ApiAction.RATIO.code) {

            try {
                JSONObject jsonObject = new JSONObject(body);
                // A malformed body leaves ratio as it was, which may be null.
                ratio = new Ratio(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == ApiAction.BUY_STATUS.code) {  // 验证是否可以购买
            CommonUtils.log("result:" + body);
            // Each buy-status reply overwrites buyUser before the checks run.
            buyUser = new Gson().fromJson(body, BuyUserInfo.class).getBuyUser();
            checkBuyStatus(); // 处理购买状态信息

        }
    }

    private void checkBuyStatus() {
        // The check needs a card tapped, a card list loaded and a buy status parsed. If any is
        // missing it returns silently.
        if (buyUser == null || selectedCard == null || rechargeInfo == null) {
            return;
        }
        // A minimum term above the maximum term blocks the purchase unless the minimum is 3. For
        // example, min 6 and max 3 is rejected here.
        if (buyUser.getMinTerm() > buyUser.getMaxTerm() && buyUser.getMinTerm() != 3) {
            showNotQualified();
            return;
        }

        // A minimum term above the maximum that got past the first check has a minimum of 3. It
        // goes on only when the card's first-payment limit is exactly -1.0. For example, min 3,
        // max 1 and limit -1.0 reach the switch.
        if (buyUser.getMinTerm() > buyUser.getMaxTerm() && selectedCard.getLimitFirstPay() != -1.0) {
            showNotQualified();
            return;
        }

        // Status 0 is rejected. Statuses 1 to 3 open confirmation directly. Statuses 4 and 5 open
        // it only after the user taps the dialog's right button. Any other value does nothing.
        switch (buyUser.getBuyStatus()) { // 根据购买状态做相应的操作

            case 0:
                showNotQualified();
                break;
            case 1:
            case 2:
            case 3:
                openOrderConfirm();// 打开订单确认页
                break;

            case 4:// 信用钱包额度不足，切换至一次性购买
                final NewHintDialog dialog_1 = new NewHintDialog(this);
                dialog_1.show();
                dialog_1.getLeftButton().setVisibility(View.GONE);
                dialog_1.setRightText("好的");
                dialog_1.setContentHtml("\t\t\t\t很抱歉，您的信用钱包额度不足，小呗已为您切换至<font color=\'#ff6811\'>一次性购买</font>通道。祝您购物愉快!");
                dialog_1.setListener(new NewHintDialog.NewHintListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        openOrderConfirm();
                        dialog_1.dismiss();
                    }
                });
                break;
            case 5:// 信用分不足，只能一次性全额付款
                final NewHintDialog dialog = new NewHintDialog(this);
                dialog.show();
                dialog.getLeftButton().setVisibility(View.GONE);
                dialog.setRightText("好的");
                dialog.setContentHtml("\t\t\t\t很抱歉，由于信用分不足，此商品只能<font color=\'#ff6811\'>一次性全额付款</font>。祝您购物愉快!");
                dialog.setListener(new NewHintDialog.NewHintListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        openOrderConfirm();
                        dialog.dismiss();
                    }
                });
                break;
        }

    }


    // 打开订单确认页
    private void openOrderConfirm() {
        Intent intent = new Intent(this, RechargeOrderConfirmActivity.class);
        // The confirmation screen gets the current phone field, type code and ratio. The values
        // are as they stand when the screen opens, not as they were when the card was tapped.
        intent.putExtra("data", selectedCard);
        intent.putExtra("rechargeType", rechargeTypeCode);
        intent.putExtra("buyuserData", buyUser);
        intent.putExtra("province", rechargeInfo.getProvince());
        intent.putExtra("number", phone);
        intent.putExtra("ratio", ratio);
        startActivity(intent);
    }

    private void showNotQualified() {
        final NewHintDialog dialog = new NewHintDialog(this);
        dialog.show();
        dialog.getLeftButton().setVisibility(View.GONE);
        dialog.setRightText("好的");
        dialog.setContentHtml("\t\t\t\t很抱歉，您尚未符合购买该商品要求，您可继续<font color=\'#ff6811\'>挑选其他商品</font>进行购买。如有疑问，欢迎调戏在线客服~");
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
    public void onError(int action, int errType, String body) {

    }
}
