/*
 * Reads merchant credentials and liveness options from the launching intent, signs the credentials
 * with an MD5 digest, and saves them through AuthHelper so later screens can read them. On Android
 * 6.0 and later it requests camera and storage permission. When a result for request code 12354
 * arrives, a pass sends a save request and a usage request and then returns a "result" message to
 * the caller, while a cancel returns a cancel message. It registers for AuthEvent to close on
 * demand and unregisters in onDestroy.
 */
package com.brivavia.idshield.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivavia.idshield.sdk.auth.AuthEvent;
import com.brivavia.idshield.sdk.auth.InfoCallback;
import com.brivavia.idshield.sdk.auth.InfoError;
import com.brivavia.idshield.sdk.auth.RequestManager;
import com.brivavia.idshield.sdk.auth.dto.UdResponse;
import com.brivavia.idshield.sdk.auth.dto.ZyAuthDto;
import com.brivavia.idshield.sdk.util.AuthHelper;
import com.brivavia.idshield.sdk.util.Md5Util;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LivingActivity extends Activity implements InfoCallback {

    /**
     * These option defaults hold unless the intent supplies a replacement under the same key.
     */
    private String imageConfig = "single"; //图片配置
    private String imagePath = Environment.getExternalStorageDirectory() + "/udlive/"; //图片保存路径
    private boolean soundNotice = true; //是否开启语音提示
    private String sequence = "BLINK NOD MOUTH YAW"; //动作序列

    /**
     * Stays empty unless the intent provides transactionId, and is sent as-is in the save request.
     */
    private String transactionId = ""; //请求id

    /**===============================             申请api入参          ===================================*/
    private String merchNo;        //渠道号
    private String partnerKey;       //合作方标识
    private String userId;    //用户标识
    private String signature;   //签名
    private String reqType; //请求类型

    ZyAuthDto authDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the permission check; a missing required extra throws here and
        // stops onCreate.
        loadIntentParams();
        checkPermissions();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(AuthEvent event) {
        if (event != null && event.shouldClose()) {
            finish();
        }
    }


    private void onPermissionsGranted() {
    }

    /**
     * 加载基础信息
     */
    private void loadIntentParams() {
        Bundle bundle = getIntent().getExtras();
        // Without extras this whole block is skipped, leaving the credentials and authDto null.
        if (bundle != null) {
            merchNo = this.getRequiredExtra(bundle, "merchNo");
            partnerKey = this.getRequiredExtra(bundle, "partnerKey");
            userId = this.getRequiredExtra(bundle, "userId");
            // The signature is an MD5 of merchNo, partnerKey and userId joined in that order,
            // followed by a fixed suffix.
            signature = Md5Util.md5(merchNo + partnerKey + userId + "SIGN_SALT_PLACEHOLDER");

            if (bundle.containsKey("imageConfig")) {
                imageConfig = bundle.getString("imageConfig");
            }

            if (bundle.containsKey("imagePath")) {
                imagePath = bundle.getString("imagePath");
            }

            if (bundle.containsKey("soundNotice")) {
                soundNotice = bundle.getBoolean("soundNotice");
            }

            if (bundle.containsKey("sequence")) {
                sequence = bundle.getString("sequence");
            }

            if (bundle.containsKey("transactionId")) {
                transactionId = bundle.getString("transactionId");
            }

            // Stores userId as the out-user id, and the saved copy is what AuthHelper hands back
            // to other screens.
            authDto = new ZyAuthDto()
                    .setMerchNo(merchNo)
                    .setPartnerKey(partnerKey)
                    .setOutUserId(userId)
                    .setSignture(signature);

            AuthHelper authHelper = new AuthHelper(this);
            authHelper.saveAuthDto(authDto);
        }
    }

    /**
     * Returns the value only when the key is present; an absent key throws
     * IllegalArgumentException, whose message names the key.
     */
    private String getRequiredExtra(Bundle bundle, String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        } else {
            throw new IllegalArgumentException("****** " + key + " 不能为空 ******");
        }
    }

    private void checkPermissions() {  //是否检查安全权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Requests both permissions together when either one is missing, using request code
            // 222.
            if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                        222);
            } else {
                onPermissionsGranted();
            }
        } else {
            onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 222) {
            // The camera and storage permissions must both be granted; a shorter result array, for
            // example after the request was interrupted, counts as a denial and only shows a
            // toast.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                this.onPermissionsGranted();
            } else {
                Toast.makeText(this, "权限被拒绝，将不能进行活体监测.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 12354) {
            Intent intent = new Intent();
            switch (resultCode) {
                case RESULT_OK:  //检测通过，提交保存请求并消耗接口次数
                    // The save request goes out before the usage request, and both are sent
                    // asynchronously before finish returns the result.
                    saveResult();

                    //消耗接口次数
                    JSONObject requestObj = new JSONObject();
                    requestObj.put("product", "F1001003");
                    AuthHelper authHelper = new AuthHelper(this);
                    Map map = authHelper.getParams();
                    map.put("reqInfo", requestObj);
                    RequestManager.getInstance().request(this, this, map, "merchDebt");

                    intent.putExtra("result", "通过活体检测");
                    this.setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case RESULT_CANCELED: //检测被取消
                    intent.putExtra("result", "活体检测被取消");
                    this.setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
                // Any other result code closes the screen without calling setResult.
                default:  //其他结果直接结束
                    finish();
                    break;
            }
        }

    }

    /**
     * 提交保存请求
     */
    private void saveResult() {
        // reqType is only recorded here; the request itself is sent under the merchDebt action.
        this.reqType = "save";
        RequestManager.getInstance().request(this, this, this.buildRequestParams(), "merchDebt");
    }

    /**
     * Builds the parameters directly from this activity's fields rather than from AuthHelper, with
     * a fixed reqInfo JSON string.
     */
    private Map buildRequestParams() {
        Map tmp = new HashMap();
        tmp.put("merchNo", this.merchNo);
        tmp.put("partnerKey", this.partnerKey);
        tmp.put("transactionId", transactionId);
        tmp.put("signature", this.signature);
        tmp.put("outUserId", this.userId);
        tmp.put("reqInfo", "{\"product\":\"B10002\"}");
        return tmp;
    }

    @Override
    public void onInfoReady(UdResponse response) {
        // Replies are only logged; neither request changes the activity's state or its returned
        // result.
        Log.d("SaveProgress Ready", response.toString());
    }

    @Override
    public void onInfoFailed(InfoError error) {
    }
}
