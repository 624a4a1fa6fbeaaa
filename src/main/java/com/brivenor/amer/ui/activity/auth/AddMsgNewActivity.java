/*
 * Tracks three authorizations, zhima, telecom and jingdong, as flags seeded from intent extras and
 * updated by server and web-page results, and allows submitting once the required ones are done.
 * On start it asks the server for a state that decides whether telecom is required and switches
 * some layout hints. The zhima step fetches an auth URL, opens it with request code 1001, reads
 * success and open_id from the URL that comes back, and submits the open id. Telecom and jingdong
 * fetch a redirect URL and open it with request code 1000, and both are blocked until zhima is
 * done. Leaving through the back view or the back key asks for confirmation first.
 */
package com.brivenor.amer.ui.activity.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.MainActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity2;
import com.brivenor.amer.ui.confusion.RecommendedZhimaActivity;
import com.brivenor.amer.ui.dialog.CustomAuthDialog;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补全资料：芝麻信用、通讯运营商、京东授权
 */

public class AddMsgNewActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback {
    /**
     * Each flag counts as done only when it equals 1; any other value, including the default 0,
     * counts as not done.
     */
    private int zhimaAuthed;
    private int telecomAuthed;
    private int jingdongAuthed;
    /**
     * Server state from RISK_HAS_EDUCATION_BACKGROUND; only when it is 0 must telecom be done
     * before submit, and 1 also shows the extra hint views.
     */
    private int authState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_add_msg_new);
        initViews();
        // Requested after initViews so the views exist when the response changes their visibility.
        requestAuthState();
    }

    private void requestAuthState() {
        new ApiClient(this).request(this, ApiAction.RISK_HAS_EDUCATION_BACKGROUND);
    }

    private void initViews() {
        mHolder.getView(R.id.tv_back).setOnClickListener(this);//返回
        mHolder.getView(R.id.rl_zhima).setOnClickListener(this);//芝麻授权
        mHolder.getView(R.id.rl_tongxun).setOnClickListener(this);//通讯运营商授权
        mHolder.getView(R.id.rl_jingdong).setOnClickListener(this);//京东授权
        mHolder.getView(R.id.bt_commit).setOnClickListener(this);//提交
        // An extra overrides a flag only when present, so a missing extra leaves that flag at 0.
        if (getIntent().hasExtra("hasAuthZm")){
            zhimaAuthed = getIntent().getIntExtra("hasAuthZm",0);
        }
        if (getIntent().hasExtra("hasAuthTx")){
            telecomAuthed = getIntent().getIntExtra("hasAuthTx",0);
        }
        if (getIntent().hasExtra("hasAuthJd")){
            jingdongAuthed = getIntent().getIntExtra("hasAuthJd",0);
        }
        // These calls must follow setOnClickListener above, which makes a view clickable again; a
        // done row shows the done icon and can no longer be tapped.
        if(zhimaAuthed==1){
            mHolder.getView(R.id.tv_zhima_auth).setBackgroundResource(R.mipmap.icon_has_auth);
            mHolder.getView(R.id.rl_zhima).setClickable(false);
        }
        if(telecomAuthed==1){
            mHolder.getView(R.id.iv_tongxun_auth).setBackgroundResource(R.mipmap.icon_has_auth);
            mHolder.getView(R.id.rl_tongxun).setClickable(false);
        }
        if(jingdongAuthed==1){
            mHolder.getView(R.id.iv_jingdong_auth).setBackgroundResource(R.mipmap.icon_has_auth);
            mHolder.getView(R.id.rl_jingdong).setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                showGiveUpDialog();
                break;
            case R.id.rl_zhima:
                requestZhimaAuth();
                break;
            case R.id.rl_tongxun:
                // Telecom and jingdong both need zhima first; returning here skips the request.
                if (zhimaAuthed!=1){
                    CommonUtils.showToast(this,"请先授权您的芝麻信用");
                    return;
                }
                TreeMap<String, Object> mobileParams = new TreeMap<>();
                mobileParams.put("type", "mobile");//通讯运营商授权
                // Both rows use COLLECT_USER and differ only in type, so onSuccess handles their
                // responses alike and each result comes back under request code 1000.
                new ApiClient(this).requestWithParams(this, ApiAction.COLLECT_USER,mobileParams);
                break;
            case R.id.rl_jingdong:
                if (zhimaAuthed!=1){
                    CommonUtils.showToast(this,"请先授权您的芝麻信用");
                    return;
                }
                TreeMap<String, Object> jdParams = new TreeMap<>();
                jdParams.put("type", "jd");//京东授权
                new ApiClient(this).requestWithParams(this, ApiAction.COLLECT_USER,jdParams);
                break;
            case R.id.bt_commit:
                // Submit needs zhima, and telecom only when authState is 0; jingdong is not
                // checked. E.g. zhima 1, authState 1, telecom 0 submits.
                if (zhimaAuthed!=1){
                    CommonUtils.showToast(this,"请授权您的芝麻信用");
                    return;
                }else {
                    if (authState==0){
                        if (telecomAuthed!=1){
                            CommonUtils.showToast(this,"请授权您的通讯运营商");
                            return;
                        }
                    }
                }
                Intent intent = new Intent(this, MyIdentifyActivity.class);
                // CLEAR_TOP brings back an existing MyIdentifyActivity from the back stack and
                // closes the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void requestZhimaAuth() {//获取芝麻授权链接
        new ApiClient(this).request(this,ApiAction.RISK_ZMXY_AUTH_URL);
    }

    /**
     * Shared by the back view and the back key: 是 abandons authentication, 否 only closes the
     * dialog.
     */
    private void showGiveUpDialog() {
        final CustomAuthDialog dialog = new CustomAuthDialog(this);
        dialog.show();
        dialog.getLeftButton().setVisibility(View.VISIBLE);
        dialog.setLeftText("是");
        dialog.getLeftButton().setBackgroundResource(R.drawable.bg_buy);
        dialog.setRightText("否");
        dialog.getRightButton().setBackgroundResource(R.drawable.bg_buy_gray);
        dialog.setContentText("是否放弃认证?");
        dialog.setListener(new CustomAuthDialog.AuthActionListener() {
            @Override
            public void onLeftClick() {
                // Abandoning opens MainActivity, tells the session that authentication was
                // abandoned, and closes this screen.
                Intent intent = new Intent(AddMsgNewActivity.this, MainActivity.class);
                startActivity(intent);
                mSession.abandonAuth();
                dialog.dismiss();
                finish();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSuccess(int action, String body) {
        // All four requests report here and are told apart by action code; a JSON error is only
        // printed, leaving the screen as it was.
        if (action == ApiAction.COLLECT_USER.code) {
            try {
                JSONObject jsontext = new JSONObject(body);
                // The redirect URL opens in RecommendedActivity2 under "loadurl", and its result
                // returns with request code 1000.
                String loadurl = jsontext.getString("redirectUrl");
                Intent intentdetail = new Intent(this, RecommendedActivity2.class);
                intentdetail.putExtra("loadurl", loadurl);
                startActivityForResult(intentdetail, 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (action==ApiAction.RISK_HAS_EDUCATION_BACKGROUND.code){
            CommonUtils.log("result:"+body);
            try {
                JSONObject jsonObject=new JSONObject(body);
                authState=jsonObject.getInt("state");
                if (authState==1){
                    mHolder.getView(R.id.tv_choice_2).setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.tv_min_line).setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.tv_big_line).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (action==ApiAction.RISK_ZMXY_AUTH_URL.code){
            CommonUtils.log("result:"+body);
            try {
                JSONObject jsonObject=new JSONObject(body);
                // The auth URL opens in RecommendedZhimaActivity, whose result returns with
                // request code 1001 carrying the final URL.
                String zhimaUrl = jsonObject.getString("authUrl");
                //跳转到芝麻授权页面
                Intent intent=new Intent(this, RecommendedZhimaActivity.class);
                intent.putExtra("loadurl",zhimaUrl);
                intent.putExtra("title","芝麻信用授权");
                startActivityForResult(intent,1001);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (action==ApiAction.RISK_SUBMIT_ZM_OPEN_ID.code){
            CommonUtils.log("result:"+body);
            try {
                JSONObject jsonObject=new JSONObject(body);
                // Code 0 marks zhima done, 1 returns to MyIdentifyActivity, 2 ends the session and
                // returns to MainActivity, and any other code only shows the server's message.
                int errcode = jsonObject.getInt("errcode");//认证结果:0-认证成功
                String info = jsonObject.getString("info");//提示信息
                switch (errcode){
                    case 0:
                        mHolder.getView(R.id.tv_zhima_auth).setBackgroundResource(R.mipmap.icon_has_auth);
                        mHolder.getView(R.id.rl_zhima).setClickable(false);
                        // Setting the flag unlocks the telecom and jingdong rows and the zhima
                        // part of the submit check.
                        zhimaAuthed=1;
                        break;
                    case 1:
                        CommonUtils.showToast(this,info);
                        Intent intent1 = new Intent(this, MyIdentifyActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                        break;
                    case 2:
                        CommonUtils.showToast(this,info);
                        startActivity(new Intent(this, MainActivity.class));
                        // Code 2 empties the cookie and logs the session out before this screen
                        // closes.
                        mSession.setCookie("");
                        mSession.logout();
                        finish();
                        break;
                    default:
                        CommonUtils.showToast(this,info);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int action, int errType, String msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled web page leaves every flag
        // unchanged.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 1001://芝麻信用授权回来，获取open_id提交
                    if (data!=null){
                        // The final URL comes back under "zhimaUrl"; e.g. a URL with success=true
                        // and open_id=X leads to submitting openId X, while any other success
                        // value submits nothing.
                        String zhimaUrl=data.getStringExtra("zhimaUrl");
                        Uri uri=Uri.parse(zhimaUrl);
                        String isSuccess=uri.getQueryParameter("success");
                        CommonUtils.log("zhimaUrl:"+zhimaUrl+",isSuccess:"+isSuccess);
                        if ("true".equals(isSuccess)){
                            String openId=uri.getQueryParameter("open_id");
                            CommonUtils.log("open_id:"+openId);
                            TreeMap<String, Object> map=new TreeMap<>();
                            // Concatenating with "" turns a missing open_id into the text "null"
                            // rather than a null value.
                            map.put("openId", openId + "");
                            //提交openId
                            new ApiClient(this).requestWithParams(this, ApiAction.RISK_SUBMIT_ZM_OPEN_ID,map);
                        }
                    }
                    break;
                case 1000:
                    //授权回调（运营商和电商的）
                    if (data!=null){
                        // Only one extra is read per result: status_mobile when present, otherwise
                        // status_jd. Telecom counts as done on 2 and jingdong on 1.
                        if (data.hasExtra("status_mobile")) {
                            int stateMo = data.getIntExtra("status_mobile",0);
                            if (stateMo==2) {//授权成功
                                mHolder.getView(R.id.iv_tongxun_auth).setBackgroundResource(R.mipmap.icon_has_auth);
                                mHolder.getView(R.id.rl_tongxun).setClickable(false);
                                telecomAuthed = 1;
                            }
                        }else if (data.hasExtra("status_jd")) {
                            int stateJd = data.getIntExtra("status_jd",0);
                            // Jingdong success updates only the icon and row, since jingdongAuthed
                            // is read nowhere after initViews.
                            if (stateJd==1) {
                                mHolder.getView(R.id.iv_jingdong_auth).setBackgroundResource(R.mipmap.icon_has_auth);
                                mHolder.getView(R.id.rl_jingdong).setClickable(false);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by the give-up dialog; every other key falls
        // through to the default handling.
        boolean resval = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                showGiveUpDialog();
                resval = true ;
                break;
            default:
                resval = super.onKeyDown(keyCode, event);
                break;
        }
        return resval ;
    }
}
