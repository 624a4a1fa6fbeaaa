/*
 * Shows the bills due in the current term and starts repayment for them. Each onResume sends a
 * MY_BILLS request. onSuccess stores the parsed response in billsInfo and the three bill lists,
 * picks a no-bill, no-current-bill or list layout, and fills the adapter. A scroll listener fades
 * the title bar from transparent to white as the list moves. The pay button reads the fields set
 * by onSuccess, so payNow does nothing until a response has set billsInfo.
 */
package com.brivenor.amer.ui.activity.repayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.CurrentBillAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.NewBillsInfo;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.AllBillNewActivity;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;
import com.brivenor.amer.ui.dialog.TipDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThisTermShouldPayActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {


    private RecyclerView recyclerView;
    private CurrentBillAdapter adapter;

    private RelativeLayout titleLayout;
    /**
     * Recomputed on every scroll event as the title bar's height plus 100 px, so it follows the
     * current layout params.
     */
    private float scrollThreshold;

    private NewBillsInfo billsInfo;
    private List<NewBillsInfo.AlipayBillsBean> alipayBills;
    private List<NewBillsInfo.AlipayBillsBean> hyBills;
    private List<NewBillsInfo.AlipayBillsBean> hasPayBills;
    /**
     * Cleared the first time the overdue dialog opens, so the dialog appears only once per
     * activity instance even though each resume reloads the bills.
     */
    private boolean overdueShown = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_this_term_should_pay);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the bills after the user returns from
        // the payment, all-bills or overdue screens.
        loadBills();
    }

    private void initView() {

        titleLayout = mHolder.getView(R.id.rl_title);

        recyclerView = mHolder.getView(R.id.recyclerview);
        // Lays the bill cards out in a vertical grid of two staggered columns.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        mHolder.getView(R.id.iv_all_bill).setOnClickListener(this);
        mHolder.getView(R.id.bt_look_all).setOnClickListener(this);
        mHolder.getView(R.id.bt_now).setOnClickListener(this);

        adapter = new CurrentBillAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Adds up every dy reported to this listener, giving the net offset from the top,
            // provided the list started at the top.
            private int scrolledDistance = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();

                // Example: a title height of 150 gives a threshold of 250.
                scrollThreshold = lp.height + 100;

                scrolledDistance += dy;

                // Inside the threshold the bar fades in step with the scroll. Beyond it, the else
                // branch fixes the fully scrolled look.
                if (scrolledDistance <= scrollThreshold) {
                    // Runs from 0 to 1. With a threshold of 250, a distance of 125 gives 0.5, a
                    // halfway blend from transparent to white.
                    float ratio = (float) scrolledDistance / (float) scrollThreshold;

                    titleLayout.setBackgroundColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.white), ratio));

                    // The white icons stay in place for the whole fade and only switch to dark
                    // ones past the threshold.
                    mHolder.getView(R.id.iv_back).setBackgroundResource(R.mipmap.ic_arrow_left_wihte);
                    mHolder.getView(R.id.iv_all_bill).setBackgroundResource(R.mipmap.icon_all_bill_white);
                    // Up to halfway the title text stays fully color_white. After that it blends
                    // toward color_black by ratio, so at 0.6 it is a 60% blend.
                    if (ratio <= 0.5) {
                        ((TextView) mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.color_white), 1f));
                    } else {
                        ((TextView) mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.color_black), ratio));
                    }


                    mHolder.getView(R.id.tv_line).setVisibility(View.GONE);
                } else {
                    // A ratio of 1 returns the white color itself, so the bar is fully white, the
                    // icons are dark and the divider line shows.
                    titleLayout.setBackgroundColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.white), 1f));
                    mHolder.getView(R.id.iv_back).setBackgroundResource(R.mipmap.ic_back_left);
                    mHolder.getView(R.id.iv_all_bill).setBackgroundResource(R.mipmap.icon_all_bill_black);
                    ((TextView) mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.color_black), 1f));

                    mHolder.getView(R.id.tv_line).setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private void loadBills() {
        TreeMap<String, Object> map = new TreeMap<>();
        // The TreeMap keeps the request parameters in key order. The only parameter sent is type
        // 0.
        map.put("type", 0);
        ApiClient apiClient = new ApiClient(this);
        // The response comes back through this activity's onSuccess or onError, tagged with the
        // action code.
        apiClient.requestWithParams(this, ApiAction.MY_BILLS, map);
    }

    @Override
    public void onSuccess(int action, String data) {
        if (action == ApiAction.MY_BILLS.code) {

           try{
               CommonUtils.log("result:" + data);
               Gson gson = new Gson();
               // Gson maps the whole response, and alipayBills is taken from it. hyBills and
               // hasPayBills are read from the raw JSON below instead.
               billsInfo = gson.fromJson(data, NewBillsInfo.class);

               alipayBills = billsInfo.getAlipayBills();

               JSONObject jsonObject = new JSONObject(data);
               // getJSONArray throws JSONException when the key is missing or is not an array. The
               // catch at the end only prints the trace, so no views are updated for that
               // response.
               JSONArray hyBillArray = jsonObject.getJSONArray("hyBills");
               hyBills = new ArrayList<>();
               for (int i = 0; i < hyBillArray.length(); i++) {
                   // For an object element, getString returns its JSON text, which Gson then turns
                   // into a bean.
                   String item = hyBillArray.getString(i);
                   hyBills.add(gson.fromJson(item, NewBillsInfo.AlipayBillsBean.class));
               }

               JSONArray hasPayBillArray = jsonObject.getJSONArray("hasPayBills");

               hasPayBills = new ArrayList<>();

               for (int i = 0; i < hasPayBillArray.length(); i++) {
                   String item = hasPayBillArray.getString(i);
                   hasPayBills.add(gson.fromJson(item, NewBillsInfo.AlipayBillsBean.class));
               }

               // With no bill at all, the all-bill icon is hidden, a message is shown and the
               // title gets its scrolled-past look, since there is no list to scroll under it.
               if (billsInfo.getHasBill() == 0) {//无账单
                   mHolder.getView(R.id.iv_all_bill).setVisibility(View.GONE);
                   mHolder.getView(R.id.tv_is_has_bill).setVisibility(View.VISIBLE);
                   //当没有当期账单的时候，title的背景显示为白色
                   titleLayout.setBackgroundColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.white), 1f));
                   mHolder.getView(R.id.iv_back).setBackgroundResource(R.mipmap.ic_back_left);
                   mHolder.getView(R.id.iv_all_bill).setBackgroundResource(R.mipmap.icon_all_bill_black);
                   ((TextView) mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.color_black), 1f));

                   mHolder.getView(R.id.tv_line).setVisibility(View.VISIBLE);
               } else {//有账单的情况
                   // The account has bills, but all three lists for this term are empty, so the
                   // no-current-bill layout is shown with the same solid title.
                   if (alipayBills.size() == 0 && hyBills.size() == 0 && hasPayBills.size() == 0) {// 当期没有
                       mHolder.getView(R.id.ll_no_current_bill).setVisibility(View.VISIBLE);
                       //当没有当期账单的时候，title的背景显示为白色
                       titleLayout.setBackgroundColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.white), 1f));
                       mHolder.getView(R.id.iv_back).setBackgroundResource(R.mipmap.ic_back_left);
                       mHolder.getView(R.id.iv_all_bill).setBackgroundResource(R.mipmap.icon_all_bill_black);
                       ((TextView) mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(ThisTermShouldPayActivity.this, R.color.color_black), 1f));

                       mHolder.getView(R.id.tv_line).setVisibility(View.VISIBLE);
                   } else {
                       recyclerView.setVisibility(View.VISIBLE);
                       // True only when exactly one of alipayBills and hyBills has entries. If
                       // both have entries, or only hasPayBills does, the bottom bar keeps the
                       // visibility it already had.
                       if ((alipayBills.size() == 0 && hyBills.size() != 0) || (alipayBills.size() != 0 && hyBills.size() == 0)) {
                           mHolder.getView(R.id.rl_bottom).setVisibility(View.VISIBLE);
                           // When both totals are exactly 0f, the pay button is grayed out and
                           // stops taking clicks.
                           if (billsInfo.getHyTotalMoney() == 0f && billsInfo.getAlipayTotalMoney() == 0f) {
                               mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy_gray);
                               mHolder.getView(R.id.bt_now).setClickable(false);
                           } else {
                               mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy);
                               mHolder.getView(R.id.bt_now).setClickable(true);
                           }

                       }

                       CommonUtils.log("hySize:" + hyBills.size() + ",alSize:" + billsInfo.getAlipayBills().size() + ",hasSize:" + hasPayBills.size());

                       // The adapter receives the whole billsInfo together with the two lists
                       // parsed separately from the raw JSON.
                       adapter.setBills(billsInfo, hyBills, hasPayBills);

                       // The dialog opens only when getHasYuqiBefore returns 1 and it has not yet
                       // been shown by this instance.
                       if (billsInfo.getHasYuqiBefore() == 1 && overdueShown) {//如果已经逾期,弹框
                           overdueShown = false;
                           final TipDialog2 dialog = new TipDialog2(this);
                           dialog.setTitle("温馨提示");
                           dialog.setContent("        您的账单已逾期，为了避免产生过高的逾期费，请及时还款。");
                           dialog.setButtonText("去还款");
                           dialog.show();
                           // Confirming closes the dialog and opens OverTimeBillNewActivity. This
                           // activity stays on the back stack.
                           dialog.setOnConfirmListener(new TipDialog2.OnConfirmListener() {
                               @Override
                               public void onConfirm() {
                                   dialog.dismiss();
                                   Intent intent = new Intent(ThisTermShouldPayActivity.this, OverTimeBillNewActivity.class);
                                   startActivity(intent);

                               }
                           });
                       }
                   }
               }
           }catch (JSONException e){
               e.printStackTrace();
           }

        }
    }

    /**
     * Left empty, so a failed request leaves the screen as it was last drawn.
     */
    @Override
    public void onError(int action, int errorCode, String errorMsg) {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            // Both the title icon and the look-all button open AllBillNewActivity.
            case R.id.iv_all_bill:
            case R.id.bt_look_all:
                intent = new Intent(ThisTermShouldPayActivity.this, AllBillNewActivity.class);
                startActivity(intent);

                break;
            case R.id.bt_now:
                payNow();
                break;
        }
    }

    private void payNow() {
        if (billsInfo != null) {
            StringBuffer stringBuffer = new StringBuffer();
            double money = 0;
            int channel = -1;
            // The hyBills block runs first and the alipayBills block second. When both lists have
            // entries, ids from both are collected, but money and channel end up with the
            // alipayBills values (channel 0).
            if (hyBills.size() > 0) {
                money = billsInfo.getHyTotalMoney();
                for (int i = 0; i < hyBills.size(); i++) {
                    // Bills with state 3, or with getHyPayProcessing equal to 1, are skipped. Each
                    // id that passes is appended followed by a comma.
                    if (hyBills.get(i).getState() != 3 && hyBills.get(i).getHyPayProcessing() != 1) {
                        stringBuffer.append(hyBills.get(i).getId() + ",");
                    }
                }
                channel = 1;
            }

            if (alipayBills.size() > 0) {
                money = billsInfo.getAlipayTotalMoney();
                for (int i = 0; i < alipayBills.size(); i++) {
                    // Uses the same filter as the hyBills loop, on the alipayBills entries.
                    if (alipayBills.get(i).getState() != 3 && alipayBills.get(i).getHyPayProcessing() != 1) {
                        stringBuffer.append(alipayBills.get(i).getId() + ",");
                    }
                }
                channel = 0;
            }

            // If no bill passed the filter, the buffer is empty and the click does nothing.
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                // Removes the trailing comma. Example: "12,15," becomes "12,15", which splits into
                // 2 ids, so payTerm is 2.
                String string = stringBuffer.toString().substring(0, stringBuffer.length() - 1).toString();

                CommonUtils.log("string:" + stringBuffer.toString().substring(0, stringBuffer.length() - 1).toString());

                String[] idArray = string.split(",");
                CommonUtils.log("idSize:" + idArray.length);
                RepaymentPay repaymentPay = new RepaymentPay();
                repaymentPay.setPayTerm(idArray.length);
                repaymentPay.setOrderIdStr(string);
                repaymentPay.setPayMoney(money);
                repaymentPay.setChannel(channel);

                Intent intent = new Intent(ThisTermShouldPayActivity.this, NowRefundNewActivity.class);
                // The payment details go to NowRefundNewActivity under the extra key "data".
                intent.putExtra("data", repaymentPay);
                startActivity(intent);
            }
        }
    }
}
