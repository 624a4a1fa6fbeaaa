/*
 * Lists bills in one of two modes set by the launching intent: the "isAll" extra asks for amounts
 * due on a given "date" (type -1), and otherwise the screen asks for next period's bills (type 1).
 * Each onResume posts ApiAction.MY_BILLS. onSuccess parses the response into billsInfo and three
 * lists (alipayBills, hyBills, hasPayBills), hands them to a two-column BillsAdapter and styles
 * the bottom pay button from them. Pressing the button runs submitPayment, which reads those same
 * fields, so it only acts once a response has arrived, and then opens NowRefundNewActivity with a
 * RepaymentPay.
 */
package com.brivenor.amer.ui.activity.repayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.BillsAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.NewBillsInfo;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下期账单 / 应还金额页面
 */
public class NextBillNewActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private RecyclerView recyclerView;
    private BillsAdapter adapter;
    private NewBillsInfo billsInfo;

    /**
     * False unless the intent carries "isAll". It is read once in initViews and drives both the
     * title and the request type.
     */
    private boolean isAll;
    /**
     * Only sent to the server when isAll is true, and stays null if the extra is absent.
     */
    private String date;

    private List<NewBillsInfo.AlipayBillsBean> alipayBills;
    private List<NewBillsInfo.AlipayBillsBean> hyBills;
    private List<NewBillsInfo.AlipayBillsBean> hasPayBills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_next_bill_new);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so the lists and button state reflect payments
        // made elsewhere.
        loadBills();
    }

    private void initViews(){
        if(getIntent().hasExtra("isAll")){
            isAll = getIntent().getBooleanExtra("isAll", false);
        }
        if(getIntent().hasExtra("date")){
            date = getIntent().getStringExtra("date");
        }
        if(isAll){
            mHolder.setText(R.id.topbar_name, "应还金额");
        }else{
            mHolder.setText(R.id.topbar_name, "下期账单");
        }
        mHolder.getView(R.id.bt_now).setOnClickListener(this);

        recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BillsAdapter(this);
        recyclerView.setAdapter(adapter);

    }

    private void loadBills() {
        TreeMap<String,Object> params = new TreeMap<>();
        if(isAll){
            //应还账单
            params.put("type", -1);
            params.put("date", date);
        }else{
            //下期账单
            params.put("type", 1);
        }
        new ApiClient(this).requestWithParams(this, ApiAction.MY_BILLS, params);
    }

    @Override
    public void onSuccess(int id, String result) {
        // Callbacks for any other action id are ignored.
        int action = ApiAction.MY_BILLS.code;
        try {
            if (id == action) {
                CommonUtils.log("result:" + result);
                billsInfo = new Gson().fromJson(result, NewBillsInfo.class);
                // alipayBills comes from Gson's parse of the whole response, while hyBills and
                // hasPayBills are rebuilt below by reading each JSON array element as a string and
                // parsing it with Gson. A missing "hyBills" or "hasPayBills" key throws
                // JSONException, which is only printed, leaving the views unchanged.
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

                // hasPayBills counts toward non-emptiness, so a screen with only paid bills still
                // shows the list.
                if (alipayBills.size() == 0 && hyBills.size() == 0 && hasPayBills.size()==0) {
                    //没有账单
                    mHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The bottom pay bar is shown only when exactly one of the Alipay and hy
                    // channels has bills. With both present it is left as the layout set it.
                    if((alipayBills.size()==0 && hyBills.size()!=0) || (alipayBills.size()!=0 && hyBills.size()==0)){
                        //只有一个通道
                        mHolder.getView(R.id.rl_bottom).setVisibility(View.VISIBLE);

                        // Both totals at zero means nothing is payable, so the button turns gray
                        // and stops taking clicks.
                        if(billsInfo.getAlipayTotalMoney()==0 && billsInfo.getHyTotalMoney()==0){
                            //没有需要支付的账单
                            mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy_gray);
                            mHolder.getView(R.id.bt_now).setClickable(false);
                        }else{

                            // In the amounts-due mode a positive late fee, e.g. a
                            // getTotalLateFee() of 5.0, switches the button to the red background.
                            // Every branch here re-enables clicking, undoing an earlier gray
                            // state.
                            if(isAll){
                                //应还账单
                                if(billsInfo.getTotalLateFee()>0){
                                    //判断是否有滞纳金。有滞纳金滞纳金确定按钮为红色
                                    mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy_red10);
                                    mHolder.getView(R.id.bt_now).setClickable(true);
                                }else{
                                    //没有滞纳金
                                    mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy);
                                    mHolder.getView(R.id.bt_now).setClickable(true);
                                }
                            }else{
                                //下期账单
                                mHolder.getView(R.id.bt_now).setBackgroundResource(R.drawable.bg_buy);
                                mHolder.getView(R.id.bt_now).setClickable(true);
                            }
                        }

                    }

                    CommonUtils.log("hySize:"+hyBills.size()+",alSize:"+billsInfo.getAlipayBills().size()+",hasSize:"+hasPayBills.size());
                    adapter.setData(billsInfo, hyBills, hasPayBills);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int id, int code, String msg) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.bt_now:
                //立即还款
                submitPayment();
                break;

        }
    }

    private void submitPayment() {
        // billsInfo is null until the first successful response, so clicks before then do nothing.
        if (billsInfo != null) {
            StringBuffer stringBuffer = new StringBuffer();
            double totalMoney = 0;
            int channel = -1;
            if (hyBills.size() > 0) {
                totalMoney = billsInfo.getHyTotalMoney();
                for (int i = 0; i < hyBills.size(); i++) {
                    // Skips bills whose state is 3 or whose hyPayProcessing flag is 1. Every other
                    // id is appended with a trailing comma.
                    if(hyBills.get(i).getState()!=3 && hyBills.get(i).getHyPayProcessing()!=1) {
                        stringBuffer.append(hyBills.get(i).getId() + ",");
                    }
                }
                channel = 1;
            }

            // Runs after the hy branch, so when both lists have bills the Alipay total and channel
            // 0 replace the hy values, while the ids of both lists stay in the buffer.
            if (alipayBills.size() > 0) {
                totalMoney = billsInfo.getAlipayTotalMoney();
                for (int i = 0; i < alipayBills.size(); i++) {
                    if(alipayBills.get(i).getState()!=3 && alipayBills.get(i).getHyPayProcessing()!=1) {
                        stringBuffer.append(alipayBills.get(i).getId() + ",");
                    }
                }
                channel = 0;
            }

            // If every bill was skipped the buffer is empty and no payment screen opens.
            if(!TextUtils.isEmpty(stringBuffer.toString())){
                // Drops the final comma: ids 5 and 9 give "5,9," and then "5,9", which splits into
                // two entries, so payTerm is 2.
                String idString = stringBuffer.toString().substring(0,stringBuffer.length()-1).toString();
                CommonUtils.log("string:"+stringBuffer.toString().substring(0,stringBuffer.length()-1).toString());

                String[] idArray = idString.split(",");
                CommonUtils.log("idSize:"+idArray.length);

                RepaymentPay payInfo = new RepaymentPay();
                payInfo.setPayTerm(idArray.length);
                payInfo.setOrderIdStr(idString);
                payInfo.setPayMoney(totalMoney);
                payInfo.setChannel(channel);

                Intent intent = new Intent(this, NowRefundNewActivity.class);
                intent.putExtra("data", payInfo);
                startActivity(intent);
            }
        }
    }
}
