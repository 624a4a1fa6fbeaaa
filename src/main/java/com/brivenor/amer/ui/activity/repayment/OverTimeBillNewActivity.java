/*
 * Lists overdue bills under a title bar that fades from transparent to white as the user scrolls.
 * Each onResume jumps the two-column list back to the top, zeroes scrollOffset and posts
 * ApiAction.YUQI_BILLS. onSuccess parses billsInfo and the Alipay, hy and paid lists, hands them
 * to NewBillsAdapter and sets up the bottom pay bar. The pay button runs submitPayment over those
 * same fields and opens NowRefundNewActivity, and the all-bills icon opens AllBillNewActivity.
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
import com.brivenor.amer.common.adapter.NewBillsAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.NewBillsInfo;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.AllBillNewActivity;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逾期账单列表
 */
public class OverTimeBillNewActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private RelativeLayout titleBar;
    private RecyclerView recyclerView;
    private int scrollOffset = 0; // summed by the scroll listener; onResume resets it with the jump to the top
    private NewBillsAdapter adapter;
    /**
     * Null until the first successful YUQI_BILLS response. submitPayment checks it before touching
     * the lists.
     */
    private NewBillsInfo billsInfo;

    /**
     * Recomputed on every scroll event as the title bar's layout height plus 100.
     */
    private float scrollThreshold;

    private List<NewBillsInfo.AlipayBillsBean> alipayBills;
    private List<NewBillsInfo.AlipayBillsBean> hyBills;
    private List<NewBillsInfo.AlipayBillsBean> hasPayBills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_over_time_bill_new);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(recyclerView != null){
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
        }
        loadBills();
    }

    private void initViews() {
        titleBar = (RelativeLayout) mHolder.getView(R.id.rl_title);
        recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        mHolder.getView(R.id.iv_all_bill).setOnClickListener(this);
        mHolder.getView(R.id.bt_now).setOnClickListener(this);

        adapter = new NewBillsAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sums dy into scrollOffset, which onResume resets together with the jump to the top.

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ViewGroup.LayoutParams tbLayoutParams = titleBar.getLayoutParams();
                // The fade distance follows the title bar's layout height, so a height of 200
                // gives a threshold of 300.
                scrollThreshold = tbLayoutParams.height + 100;
                scrollOffset += dy;
                if (scrollOffset <= scrollThreshold) {
                    //在阈值范围内，标题栏背景随滚动渐变
                    float scale = scrollOffset / scrollThreshold;
                    titleBar.setBackgroundColor(ColorUtils.blendARGB(0x00000000,
                            ContextCompat.getColor(OverTimeBillNewActivity.this, R.color.white), scale));
                    mHolder.getView(R.id.iv_back).setBackgroundResource(R.mipmap.ic_arrow_left_wihte);
                    mHolder.getView(R.id.iv_all_bill).setBackgroundResource(R.mipmap.icon_all_bill_white);
                    // Up to halfway the title stays fully white, since a blend ratio of 1 yields
                    // the second color unchanged. Past halfway it is blended toward black by the
                    // scale, e.g. 80% at a scale of 0.8.
                    if(scale<=0.5){
                        ((TextView)mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(
                                0x00000000,
                                ContextCompat.getColor(OverTimeBillNewActivity.this, R.color.color_white),1));
                    }else{
                        ((TextView)mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000,
                                ContextCompat.getColor(OverTimeBillNewActivity.this, R.color.color_black), scale));
                    }
                    mHolder.getView(R.id.tv_line).setVisibility(View.GONE);

                } else {
                    // Past the threshold the bar is solid white with dark icons and a black title,
                    // and the divider line is shown.
                    titleBar.setBackgroundColor(ColorUtils.blendARGB(0x00000000,
                            ContextCompat.getColor(OverTimeBillNewActivity.this, R.color.white), 1));
                    mHolder.getView(R.id.iv_back).setBackgroundResource(R.mipmap.ic_back_left);
                    mHolder.getView(R.id.iv_all_bill).setBackgroundResource(R.mipmap.icon_all_bill_black);
                    ((TextView)mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000,
                            ContextCompat.getColor(OverTimeBillNewActivity.this, R.color.color_black),1));
                    mHolder.getView(R.id.tv_line).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void loadBills() {
        // No parameters are sent; the overdue list is fetched as a plain request.
        new ApiClient(this).request(this, ApiAction.YUQI_BILLS);
    }

    /**
     * ll_back closes this screen. iv_all_bill is hidden whenever the overdue list comes back
     * empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.bt_now:
                //立即还款
                submitPayment();
                break;
            case R.id.iv_all_bill:
                //点击全部账单
                startActivity(new Intent(this, AllBillNewActivity.class));
                break;
        }
    }


    @Override
    public void onSuccess(int id, String result) {
        // Callbacks for any other action id are ignored.
        int action = ApiAction.YUQI_BILLS.code;
        try {
            if (id == action) {
                CommonUtils.log("result:" + result);
                billsInfo = new Gson().fromJson(result, NewBillsInfo.class);
                // Alipay bills come from the Gson model, while hy and paid bills are read element
                // by element from the raw JSON. A missing array key throws JSONException, which is
                // only printed.
                alipayBills = billsInfo.getAlipayBills();

                JSONObject resultObject = new JSONObject(result);

                JSONArray hyBillArray = resultObject.getJSONArray("hyBills");
                hyBills = new ArrayList<>();
                for(int i=0;i<hyBillArray.length();i++){
                    NewBillsInfo.AlipayBillsBean bill =
                            new Gson().fromJson(hyBillArray.getString(i), NewBillsInfo.AlipayBillsBean.class);
                    hyBills.add(bill);
                }

                JSONArray hasPayArray = resultObject.getJSONArray("hasPayBills");
                hasPayBills = new ArrayList<>();
                for(int i=0;i<hasPayArray.length();i++){
                    NewBillsInfo.AlipayBillsBean bill =
                            new Gson().fromJson(hasPayArray.getString(i), NewBillsInfo.AlipayBillsBean.class);
                    hasPayBills.add(bill);
                }

                // The hint is shown only when all three lists are empty. The title bar is then set
                // to the same solid white, dark-icon look used past the scroll threshold, and the
                // all-bills icon is hidden.
                if (alipayBills.size() == 0 && hyBills.size() == 0 && hasPayBills.size()==0) {
                    //没有账单
                    mHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);

                    titleBar.setBackgroundColor(ColorUtils.blendARGB(0x00000000,
                            ContextCompat.getColor(OverTimeBillNewActivity.this, R.color.white), 1));
                    mHolder.getView(R.id.iv_back).setBackgroundResource(R.mipmap.ic_back_left);
                    mHolder.getView(R.id.iv_all_bill).setBackgroundResource(R.mipmap.icon_all_bill_black);
                    ((TextView)mHolder.getView(R.id.tv_title)).setTextColor(ColorUtils.blendARGB(0x00000000,
                            ContextCompat.getColor(OverTimeBillNewActivity.this, R.color.color_black),1));
                    mHolder.getView(R.id.tv_line).setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.iv_all_bill).setVisibility(View.GONE);

                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Hiding the hint here undoes an earlier empty response when the screen is
                    // resumed.
                    mHolder.getView(R.id.tv_hint).setVisibility(View.GONE);

                    // The pay bar is shown when exactly one of the Alipay and hy channels has
                    // bills and hidden when both do. With neither (only paid bills) it is left as
                    // it was.
                    if((alipayBills.size()==0 && hyBills.size()!=0) || (alipayBills.size()!=0 && hyBills.size()==0)){
                        //只有一个通道
                        mHolder.getView(R.id.rl_bottom).setVisibility(View.VISIBLE);

                        // With both totals at zero the button is grayed and made unclickable.
                        // Otherwise it turns red and clickable again, reversing a previous gray
                        // state.
                        if(billsInfo.getAlipayTotalMoney()==0 && billsInfo.getHyTotalMoney()==0){
                            //没有需要支付的账单
                            mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy_gray);
                            mHolder.getView(R.id.bt_now).setClickable(false);
                        }else{

                            //确定按钮为红色
                            mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy_red10);
                            mHolder.getView(R.id.bt_now).setClickable(true);
                        }
                    } else if (alipayBills.size()!=0 && hyBills.size()!=0) {
                        mHolder.getView(R.id.rl_bottom).setVisibility(View.GONE);
                    }

                    CommonUtils.log("hySize:"+hyBills.size()+",alSize:"+billsInfo.getAlipayBills().size()
                            +",hasSize:"+hasPayBills.size());
                    // The adapter gets the whole billsInfo along with the two lists built by hand
                    // here.
                    adapter.setBills(billsInfo, hyBills, hasPayBills);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int id, int code, String msg) {

    }

    private void submitPayment() {
        if (billsInfo != null) {
            StringBuffer stringBuffer = new StringBuffer();
            double totalMoney = 0;
            int channel = -1;
            // hy bills are collected first, setting channel 1 and the hy total. Bills with state 3
            // or hyPayProcessing 1 are left out of the id string.
            if (hyBills.size() > 0) {
                totalMoney = billsInfo.getHyTotalMoney();
                for (int i = 0; i < hyBills.size(); i++) {
                    if(hyBills.get(i).getState()!=3 && hyBills.get(i).getHyPayProcessing()!=1) {
                        stringBuffer.append(hyBills.get(i).getId() + ",");
                    }
                }
                channel = 1;
            }

            // A nonempty Alipay list then overrides the total with the Alipay amount and the
            // channel with 0, while ids from both lists remain in the buffer.
            if (alipayBills.size() > 0) {
                totalMoney = billsInfo.getAlipayTotalMoney();
                for (int i = 0; i < alipayBills.size(); i++) {
                    if(alipayBills.get(i).getState()!=3 && alipayBills.get(i).getHyPayProcessing()!=1) {
                        stringBuffer.append(alipayBills.get(i).getId() + ",");
                    }
                }
                channel = 0;
            }

            // Nothing opens when every bill was filtered out.
            if(!TextUtils.isEmpty(stringBuffer.toString())){
                // Trims the trailing comma: ids 12, 15 and 20 give "12,15,20", so the split yields
                // 3 entries and payTerm is 3.
                String idString = stringBuffer.toString().substring(0,stringBuffer.length()-1).toString();
                CommonUtils.log("string:"+stringBuffer.toString().substring(0,stringBuffer.length()-1).toString());

                String[] idArray = idString.split(",");
                CommonUtils.log("idSize:"+idArray.length);

                RepaymentPay payInfo = new RepaymentPay();
                payInfo.setPayTerm(idArray.length);
                payInfo.setOrderIdStr(idString);
                // payMoney is the channel total from billsInfo, not a sum over the ids that passed
                // the filter.
                payInfo.setPayMoney(totalMoney);
                payInfo.setChannel(channel);

                Intent intent = new Intent(this, NowRefundNewActivity.class);
                intent.putExtra("data", payInfo);
                startActivity(intent);
            }

        }
    }
}
