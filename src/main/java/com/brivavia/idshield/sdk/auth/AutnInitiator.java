/*
 * Starts an identity-verification flow and routes the result to the matching screen. The
 * constructor saves the merchant credentials through AuthHelper and registers the context on the
 * default EventBus; start or startLivness then sends an "authEntry" request, and RequestManager
 * answers through onInfoReady or onInfoFailed, which branch on the action name. The isLivness
 * flag, set before the request, decides whether the reply goes to the camera screen with
 * caller-supplied identity data or is judged by resultDispose. queryResult sends a second request
 * that reuses the stored zyAuthDto and reports back through QueryResultCallback.
 */
package com.brivavia.idshield.sdk.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivavia.idshield.sdk.auth.dto.IdCard2;
import com.brivavia.idshield.sdk.auth.dto.UdResponse;
import com.brivavia.idshield.sdk.auth.dto.ZyAuthDto;
import com.brivavia.idshield.sdk.util.AuthHelper;
import com.brivavia.idshield.sdk.view.AuthActivity;
import com.brivavia.idshield.sdk.view.AuthCameraActivity;
import com.brivavia.idshield.sdk.view.HandActivity;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AutnInitiator implements InfoCallback {


    /**
     * When true, getZyAuth first compares a hard-coded expiry moment against the network clock and
     * only sends the entry request if that moment is still ahead.
     */
    boolean isTest = false;

    Context context;
    ProgressDialog progressDialog;
    String merchNo;
    String outUserId;
    String partnerKey;
    /**
     * Built by savePerf and replaced by setZyAuth with the parsed entry reply; queryResult builds
     * its request parameters from whichever copy is current.
     */
    ZyAuthDto zyAuthDto;
    QueryResultCallback queryResult;
    /**
     * Set only by startLivness; it makes the "authEntry" reply go to resultLiness instead of
     * resultDispose.
     */
    boolean isLivness;
    String realName;
    String idNO;



    private AutnInitiator() {}

    /**
     * Clears earlier saved auth data through AuthHelper and stores the new credentials before any
     * request can be made.
     */
    public AutnInitiator(Context context,String merchNo,String partnerKey, String outUserId) {
        this.context = context;
        this.merchNo = merchNo;
        this.outUserId = outUserId;
        this.partnerKey = partnerKey;
        savePerf();
    }

    public void start() {
        showProgressDialog("加载中");
        getZyAuth();
    }


    //活体认证
    public void startLivness(String name,String card) {
        this.realName = name;
        this.idNO = card;
        isLivness = true;
        showProgressDialog("加载中");
        getZyAuth();
    }

    /**
     * Reuses one dialog until hideDialog discards it, so a repeat call changes the message on the
     * dialog already showing instead of opening another.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, 5);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage("加载中...");
        }
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
    }

    public void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Either path ends in doGetZyAuth; the test path gets there only from NetworkTimeCheckTask
     * after the time check passes.
     */
    private void getZyAuth() {
        if (isTest) { // 如果为测试状态
            // 过期时间
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2116-7-10 23:59:59");
                new NetworkTimeCheckTask().execute(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            doGetZyAuth();
        }
    }

    private void doGetZyAuth() {
        AuthHelper authHelper = new AuthHelper(context);
        Map<String, String> top = authHelper.getEntryParams();
        RequestManager.getInstance().request(context,this, top, "authEntry");
    }

    private void savePerf()
    {
        zyAuthDto = new ZyAuthDto();
        zyAuthDto.setMerchNo(merchNo)
                .setOutUserId(outUserId)
                .setPartnerKey(partnerKey);
        AuthHelper authHelper = new AuthHelper(context);
        authHelper.clear();
        authHelper.saveAuthDto(zyAuthDto);
        // The registration check keeps a second AutnInitiator built on the same context from
        // registering it twice.
        if (!EventBus.getDefault().isRegistered(context)){
            EventBus.getDefault().register(context);
        }
    }

    @Override
    public void onInfoReady(UdResponse response) {
        if (response == null) {
            return ;
        }

        switch (response.getAction()) {
            case "authEntry":{
                if (isLivness) {
                    resultLiness(response.getData());
                }else {
                    resultDispose(response.getData());
                }
            }break;
            // A missing or non-numeric "checkresult" makes Integer.valueOf throw before the
            // callback runs.
            case "queryProtraitCheckedResult":{
                JSONObject json = JSONObject.parseObject(response.getData());
                String checKResultStr = json.getString("checkresult");
                String mahstr = json.getString("resultdesc");
                Integer checkResult = Integer.valueOf(checKResultStr);
                if (queryResult!=null) {
                    queryResult.onQueryResult(checkResult, mahstr);
                }
            }break;
            default:
        }
    }

    /**
     * The parsed reply replaces zyAuthDto, and the local credentials are written back over it, so
     * the saved DTO always keeps the merchant number, partner key and user id given to the
     * constructor.
     */
    private void setZyAuth(String jsonData,String transport) {
        zyAuthDto = (ZyAuthDto)JSON.parseObject(jsonData, ZyAuthDto.class);
        if (transport!=null) {
            zyAuthDto.setTransactionID(transport);
        }
        zyAuthDto.setOutUserId(outUserId)
                .setMerchNo(merchNo)
                .setPartnerKey(partnerKey);
        new AuthHelper(context).saveAuthDto(zyAuthDto);
    }

    /**
     * Any non-blank "lastTransactionId" other than the text "null" sends the user straight to the
     * camera step with the related name and certificate number from the reply; for example
     * "lastTransactionId":" null " trims to "null" and goes to AuthActivity instead.
     */
    private void resultDispose(String jsonData) {
        JSONObject json = JSONObject.parseObject(jsonData);
        if (json.containsKey("lastTransactionId") && json.getString("lastTransactionId") != null
                && !json.getString("lastTransactionId").trim().equals("null")) {
            IdCard2 idCard = new IdCard2();
            String custName = json.getString("relatedCustName");
            String custCertNo = json.getString("relatedCustCertNo");
            idCard.setCustName(custName);
            idCard.setCustCertNo(custCertNo);
            setZyAuth(jsonData, json.getString("lastTransactionId"));
            skip2Livness(idCard);
        }
        else {
            skip2Step1();
            setZyAuth(jsonData, null);
        }
        hideDialog();
    }

    /**
     * Unlike resultDispose, this path never looks at the reply's transaction id and always uses
     * the name and card number given to startLivness.
     */
    private void resultLiness(String jsonData) {
        JSONObject.parseObject(jsonData);
        IdCard2 idCard = new IdCard2();
        idCard.setCustName(realName);
        idCard.setCustCertNo(idNO);
        setZyAuth(jsonData, null);
        skip2Livness(idCard);
        hideDialog();
    }

    @Override
    public void onInfoFailed(InfoError infoError) {
        // The toast appears for every failure, but the dialog is dismissed only when infoError is
        // not null.
        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
        if (infoError!=null) {
            switch (infoError.getAction()) {
                case "authEntry":{

                } break;
                case "queryProtraitCheckedResult":{
                    if (queryResult!=null) {
                        queryResult.onQueryResult(-1, infoError.getMessage());
                    }
                }break;
                default:
            }
            hideDialog();
        }

    }

    private void skip2Step1()
    {
        Intent step1 = new Intent(context,AuthActivity.class);
        context.startActivity(step1);
    }
    private void skip2Hand(IdCard2 idCard) {
        Intent handleAuth = new Intent(context, HandActivity.class);
        handleAuth.putExtra("custName", idCard.getCustName());
        handleAuth.putExtra("custCertNo", idCard.getCustCertNo());
        handleAuth.putExtra("idCardJson", JSON.toJSONString(idCard));
        handleAuth.putExtra("busiCode", "INPUT_TYPE_MANUAL");
        idCard.setCertExpdate("");
        idCard.setCertValiddate("");
        context.startActivity(handleAuth);
    }
    /**
     * The idCardJson extra is serialized before the expiry fields are blanked, so the blanking
     * changes only the IdCard2 object, not the JSON string already in the intent.
     */
    private void skip2Livness(IdCard2 idCard) {
        Intent livnessIntent = new Intent(context,AuthCameraActivity.class);
        livnessIntent.putExtra("custName",idCard.getCustName());
        livnessIntent.putExtra("custCertNo",idCard.getCustCertNo());
        livnessIntent.putExtra("idCardJson",JSON.toJSONString(idCard));
        livnessIntent.putExtra("busiCode","INPUT_TYPE_MANUAL");
        idCard.setCertExpdate("");
        idCard.setCertValiddate("");
        context.startActivity(livnessIntent);
    }
    public static final int AUTH_RESULT=111111;
    private static final int ID_RESULT =10086;

    //查询结果
    public void queryResult(String token, QueryResultCallback result) {
       this.queryResult = result;
        AuthHelper auth=new AuthHelper(context);
        Map<String, String> map = auth.getAuthParams(zyAuthDto);
        map.put("transactionId",token);
        RequestManager.getInstance().request(context,this, map, "queryProtraitCheckedResult");
    }

    public interface QueryResultCallback {
        void onQueryResult(int resultCode, String resulDesc);
    }


    public class NetworkTimeCheckTask extends AsyncTask<Date, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Date... times) {
            return checkBeforeNetworkTime(times);
        }

        @Override
        protected void onPostExecute(Boolean is_time_before) {
            onCheckFinished(is_time_before);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            showProgress(progresses);
        }

        protected void showProgress(Integer... progresses) {
            int progress = progresses[0];
        }

        /**
         * Opens a connection to a fixed web address and reads its response Date header as the
         * current time; for example a deadline one day after that time returns true. Any
         * exception, such as no network, returns false, which blocks the entry request.
         */
        protected Boolean checkBeforeNetworkTime(Date... times) {
            try {
                URL url = new URL("https://www.baidu.com/");
                URLConnection uc = url.openConnection();
                uc.connect();
                long ld = uc.getDate();
                Date ud = new java.util.Date(ld);

                Log.e("MainActivity", ud.getHours()+"时"+ud.getMinutes()+"分"+ud.getSeconds()+"秒");
                return times[0].after(ud);
            } catch (Exception e){
                return false;
            }
        }

        /**
         * Runs on the main thread after doInBackground, so the toast and the request start are
         * issued from the UI thread.
         */
        protected void onCheckFinished(Boolean is_time_before) {
            super.onPostExecute(is_time_before);
            if (is_time_before) {

                doGetZyAuth();
            } else {
                Toast.makeText(context, "加载失败,APK权限超时", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
