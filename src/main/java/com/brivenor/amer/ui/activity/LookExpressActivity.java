/*
 * Shows the tracking details for one shipment: a goods image, carrier, waybill number, carrier
 * phone, a status line and a list of trace entries. onCreate binds the views and then calls
 * loadExpress. If the intent carries an ExpressInfo, loadExpress renders it. Otherwise it requests
 * EXPRESS_INFO with the carrier and number extras, and onSuccess parses the reply with Gson and
 * renders it through showExpressInfo. Both paths end in showState, which for one status also swaps
 * the trace list for a message text.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.ExpressInfoAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.ExpressInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;

import java.util.List;
import java.util.TreeMap;

/**
 * The activity is its own ApiCallback, so EXPRESS_INFO replies arrive in onSuccess and failures
 * arrive in onError.
 */
public class LookExpressActivity extends BaseActivity implements ApiClient.ApiCallback {
    private ImageView goodsImage;
    private TextView stateText, companyText, numberText, phoneText;
    private RecyclerView expressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_express);
        // Views must be bound before loadExpress, because both of its branches write to them
        // straight away.
        initViews();
        loadExpress();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mHolder.setText(R.id.topbar_name, "查看物流");
        goodsImage = (ImageView) findViewById(R.id.iv_goods);
        stateText = (TextView) findViewById(R.id.tv_state);
        companyText = (TextView) findViewById(R.id.tv_express_name);
        numberText = (TextView) findViewById(R.id.tv_express_number);
        phoneText = (TextView) findViewById(R.id.tv_express_phone);
        expressList = (RecyclerView) findViewById(R.id.rv_express);
        // showState uses msgText for status 1, so it must be bound here even though its field is
        // declared further down.
        msgText = (TextView) findViewById(R.id.tv_express_msg);
    }

    /**
     * These are filled only on the network path, from the intent extras expressCompany and
     * expressNum.
     */
    private String expressCompany, expressNum;
    private ExpressInfo expressInfo;
    private ExpressInfo.ExpressInfoBean.ShowapiResBodyBean expressBody;
    /**
     * traceList holds entries from a network reply and traceData holds entries from a passed-in
     * ExpressInfo; each path builds its own adapter from its own list.
     */
    private List<ExpressInfo.ExpressInfoBean.ShowapiResBodyBean.DataBean> traceList, traceData;//物流信息详列表
    private TextView msgText;

    private void loadExpress() {

        // The image extra is loaded on both paths; an intent without it passes null to
        // ImageLoader.
        String image = getIntent().getStringExtra("image");
        ImageLoader.load(this.getApplicationContext(),image,goodsImage);

        //物流实体
        expressInfo = (ExpressInfo) getIntent().getSerializableExtra("expressInfo");
        //如果为空，则联网获取物流信息
        if (expressInfo == null) {
            expressCompany = getIntent().getStringExtra("expressCompany");
            expressNum = getIntent().getStringExtra("expressNum");
            TreeMap<String, Object> requestParams = new TreeMap<>();
            requestParams.put("expressCompany", expressCompany);
            requestParams.put("expressNum", expressNum);
            // The reply arrives later in onSuccess; until then the text views keep their layout
            // contents.
            new ApiClient(this).requestWithParams(this, ApiAction.EXPRESS_INFO, requestParams);
        } else {
            //获取物流信息实体bean
            ExpressInfo.ExpressInfoBean.ShowapiResBodyBean showapiResBody = expressInfo.getExpressInfo().getShowapi_res_body();
            //如果物流实体bean实体信息不为空
            if (showapiResBody != null) {
                companyText.setText("承运来源 : " + showapiResBody.getExpTextName());
                numberText.setText("运单编号 : " + showapiResBody.getMailNo());
                phoneText.setText("官方电话 : " + showapiResBody.getTel());
                showState(showapiResBody.getStatus());
                // This is the same list as showapiResBody.getData(), reached again through the
                // full chain of getters.
                traceData = expressInfo.getExpressInfo().getShowapi_res_body().getData();
                ExpressInfoAdapter adapter = new ExpressInfoAdapter(this, traceData);
                expressList.setAdapter(adapter);
                // The layout manager is attached after the adapter; RecyclerView lays out nothing
                // until it has one.
                expressList.setLayoutManager(new LinearLayoutManager(this));
            } else {
                // A missing reply body is shown as status 0, with every text field set to the
                // placeholder.
                showState(0);
                companyText.setText("承运来源 : 暂无");
                numberText.setText("运单编号 : 暂无");
                phoneText.setText("官方电话 : 暂无");
            }
        }

    }

    @Override
    public void onSuccess(int action, String obj) {
        if (action == ApiAction.EXPRESS_INFO.code) {
            CommonUtils.log(obj);
            // The whole reply string is mapped onto ExpressInfo; getExpressInfo() must return an
            // object for the next line to run.
            expressInfo = new Gson().fromJson(obj, ExpressInfo.class);
            expressBody = expressInfo.getExpressInfo().getShowapi_res_body();
            // Renders the header fields before the list, falling back to placeholders when the
            // body is null.
            showExpressInfo();
            if (expressBody != null) {
                // When the body is null, traceList keeps its previous value, which is null on the
                // first reply.
                traceList = expressBody.getData();
            }

            ExpressInfoAdapter adapter = new ExpressInfoAdapter(this, traceList);
            expressList.setAdapter(adapter);
            expressList.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    /**
     * Mirrors the passed-in branch of loadExpress, but reads from the expressBody field filled in
     * onSuccess.
     */
    private void showExpressInfo() {
        if (expressBody != null) {
            companyText.setText("承运来源 : " + expressBody.getExpTextName());
            numberText.setText("运单编号 : " + expressBody.getMailNo());
            phoneText.setText("官方电话 : " + expressBody.getTel());
            showState(expressBody.getStatus());
        } else {
            showState(0);
            companyText.setText("承运来源 : 暂无");
            numberText.setText("运单编号 : 暂无");
            phoneText.setText("官方电话 : 暂无");
        }
    }

    /**
     * Failures change nothing on screen; the views keep what loadExpress set.
     */
    @Override
    public void onError(int action, int statusCode, String error) {
    }

    /**
     * 根据物流状态显示不同的状态值
     *
     * @param status 物流状态 0 查询异常 1 没有信息 2 在途中 3 派送中 4 已签收 5 用户拒签 6 疑难件 7 无效单 8 超时单 9 签收失败 10 退回
     */
    private void showState(int status) {
        // Each known status writes the same prefix and a font-coloured label through
        // Html.fromHtml; any value outside 0 to 10 leaves stateText unchanged.
        switch (status) {
            case 0:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">查询异常</font> "));
                break;
            case 1:
                stateText.setText(Html.fromHtml("物流状态:&nbsp;<Font color =\"#25a543\">暂无记录</font> "));
                // Only status 1 hides the trace list and shows msgText; no other case touches the
                // visibility of either view.
                expressList.setVisibility(View.GONE);
                msgText.setVisibility(View.VISIBLE);
                msgText.setText("暂无物流记录");
                break;
            case 2:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">在途中</font> "));
                break;
            case 3:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">派送中</font> "));
                break;
            case 4:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">已签收</font> "));
                break;
            case 5:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">用户拒签</font> "));
                break;
            case 6:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">疑难件</font> "));
                break;
            case 7:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">无效单</font> "));
                break;
            case 8:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">超时单</font> "));
                break;
            case 9:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">签收失败</font> "));
                break;
            case 10:
                stateText.setText(Html.fromHtml("物流状态 :&nbsp;<Font color =\"#25a543\">退回</font> "));
                break;
            default:
                break;
        }
    }
}
