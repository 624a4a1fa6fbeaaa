/*
 * Lets the user scan both sides of an identity card, uploads the two images, and returns the
 * recognized name and number to the caller. At start a license check runs on a background thread
 * and only reports failure. Submitting is a chain of callbacks: the token request answers in
 * onSuccess, which calls uploadImages. The front upload's completion starts the back upload, whose
 * completion calls submitIdcard. That request's answer sets RESULT_OK with "name" and "idNmber"
 * extras and finishes. The chain can start only after both image arrays have been filled by scan
 * results.
 */
package com.brivenor.amer.ui.activity.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.megvii.idcardlib.IDCardScanActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.ApiConfig;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.IdcardTokenInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.LoadingProgressDialog;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * 描述:身份证识别页
 * </ul>
 */
public class UpLoadIdcardActivity extends BaseActivity implements
        View.OnClickListener,ApiClient.ApiCallback {

    /**
     * frontImage and backImage hold the raw bytes returned by the scanner for each side; each
     * stays null until a scan of that side returns OK.
     */
    private ImageView frontView, backView;
    private byte[] frontImage, backImage;
    /**
     * Created only in uploadImages, so it is null until the first submission; onError checks for
     * null for that reason.
     */
    private ProgressDialog progressDialog;

    /**
     * Keys reported by the upload completions; submitIdcard sends them only when both are
     * non-empty.
     */
    private String frontKey, backKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_idcard);
        initViews();
        checkLicense();
    }


    /**
     * Sizes both previews to the screen width minus 80 at an 11:5 aspect, e.g. a 1080-wide screen
     * gives width 1000 and height 1000*5/11 = 454 by integer division; one params object is shared
     * so both previews always match.
     */
    private void initViews()
    {
        mHolder.setText(R.id.topbar_name,"扫描身份证");
        frontView = (ImageView) mHolder.getView(R.id.iv_front);
        backView = (ImageView) mHolder.getView(R.id.iv_back);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = mSession.getScreenWidth()-80;
        params.height = params.width * 5 / 11;
        frontView.setLayoutParams(params);
        backView.setLayoutParams(params);
        frontView.setOnClickListener(this);
        backView.setOnClickListener(this);
        mHolder.getView(R.id.bt_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both sides use request code 100 and differ only by the "side" extra (0 front, 1
            // back); onActivityResult tells them apart by the "side" value in the returned intent.
            case R.id.iv_front:
                intent = new Intent(UpLoadIdcardActivity.this, IDCardScanActivity.class);
                intent.putExtra("side", 0);
                intent.putExtra("isvertical", false);
                startActivityForResult(intent, 100);
                break;
            case R.id.iv_back:
                intent = new Intent(UpLoadIdcardActivity.this, IDCardScanActivity.class);
                intent.putExtra("side", 1);
                intent.putExtra("isvertical", false);
                startActivityForResult(intent, 100);
                break;
            case R.id.bt_commit:
                checkAndSubmit();
                break;
        }
    }

    private void checkAndSubmit()
    {
        // A side that was never scanned, or came back empty, blocks the upload; only when both
        // sides have bytes does the token request go out.
        if (frontImage == null ||frontImage.length==0||backImage==null ||backImage.length==0) {
            CommonUtils.showToast(UpLoadIdcardActivity.this, "请上传身份证信息");
        }else {
            requestUploadToken();
        }
    }

    //请求上传的token
    private void requestUploadToken()
    {
        // The answer comes back through onSuccess or onError under the RISK_ID_CARD_UPTOKEN code.
        new ApiClient(this).request(this, ApiAction.RISK_ID_CARD_UPTOKEN);
    }


    /**
     * The license work runs off the UI thread; a positive value from idCardLicenseManager.a()
     * counts as success, and the boolean is handed to notifyLicenseResult.
     */
    private void checkLicense() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.megvii.b.b checker = new com.megvii.b.b(UpLoadIdcardActivity.this);
                com.megvii.a.b idCardLicenseManager = new com.megvii.a.b(UpLoadIdcardActivity.this);
                checker.a(idCardLicenseManager);
                checker.c("13213214321424");
                Log.w("ceshi", "contextStr===="+checker.a("13213214321424"));
                Log.w("ceshi", "idCardLicenseManager.checkCachedLicense()==="+idCardLicenseManager.a());
                if (idCardLicenseManager.a() > 0) {
                    notifyLicenseResult(true);
                } else {
                    notifyLicenseResult(false);
                }
            }
        }).start();
    }


    /**
     * Posts the result to the UI thread, since the toast in showLicenseError must be shown there
     * and not from the worker thread.
     */
    private void notifyLicenseResult(final boolean result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLicenseError(result);
            }
        });
    }

    /**
     * Only a failed check produces feedback; success is silent.
     */
    private void showLicenseError(boolean result) {
        if (!result) {
            CommonUtils.showToast(UpLoadIdcardActivity.this, "联网授权失败！请检查网络或找服务商");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the earlier image and its preview untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // A result without a "side" extra reads as 0 and is treated as the front.
                    if (data.getIntExtra("side",0) == 0) {
                        frontImage = data.getByteArrayExtra("idcardImg");
                        Bitmap front = BitmapFactory.decodeByteArray(frontImage, 0,
                                frontImage.length);
                        frontView.setImageBitmap(front);
                    } else {
                        backImage = data.getByteArrayExtra("idcardImg");
                        Bitmap back = BitmapFactory.decodeByteArray(backImage, 0,
                                backImage.length);
                        backView.setImageBitmap(back);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int actionMethod, String json) {
        if (actionMethod == ApiAction.RISK_ID_CARD_UPTOKEN.code)
        {
            CommonUtils.log("result:" + json);
            Gson gson = new Gson();
            // The first token and key are for the front and the second for the back, matching the
            // argument order of uploadImages.
            IdcardTokenInfo info = gson.fromJson(json,IdcardTokenInfo.class);
            if (info!=null)
            {
                IdcardTokenInfo.Uptoken1Bean bean1 = info.getUptoken1();
                IdcardTokenInfo.Uptoken2Bean bean2 = info.getUptoken2();
                uploadImages(bean1.getUptoken(),bean2.getUptoken(),bean1.getKey(),bean2.getKey());
            }

        }
        else if (actionMethod == ApiAction.RISK_ID_CARD_INFO.code)
        {
            CommonUtils.log("result:"+json);
            // progressDialog is set here because RISK_ID_CARD_INFO is requested only from
            // submitIdcard, which is reached only through uploadImages.
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            try {
                JSONObject resultJson = new JSONObject(json);
                String name = resultJson.getString("name");
                String idNumber = resultJson.getString("idNumber");
                Intent intent = new Intent();
                intent.putExtra("name",name);
                // The caller must read the number under the key "idNmber" exactly as written here.
                intent.putExtra("idNmber",idNumber);
                this.setResult(RESULT_OK,intent);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.showToast(UpLoadIdcardActivity.this,"提交失败");
            }
        }
    }

    @Override
    public void onError(int actionMethod, int errorCode, String json) {
        // Any failed request only closes the dialog; no message is shown to the user.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    //上传图片
    private void uploadImages(String frontToken,final String backToken,String frontUploadKey,final String backUploadKey)
    {
        // Uploads run one after the other: the back upload starts only inside the front upload's
        // success callback. A failure at either step closes the dialog, shows a toast and stops
        // the chain before anything is sent to the server. backToken and backUploadKey are final
        // so the inner callback can capture them.
        progressDialog = LoadingProgressDialog.showLoading(this);
        progressDialog.show();
        UploadManager manager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
        manager.put(this.frontImage, frontUploadKey, frontToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK())
                {
                    // The front key is stored before the back upload begins so that submitIdcard
                    // sees both keys.
                    frontKey = key;
                    UploadManager manager2 = new UploadManager(ApiConfig.uploadConfiguration(appContext));
                    manager2.put(backImage,backUploadKey,backToken,new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK())
                            {
                                backKey = key;
                                submitIdcard();
                            }else {
                                if (progressDialog.isShowing())
                                {
                                    progressDialog.dismiss();
                                }
                                CommonUtils.showToast(UpLoadIdcardActivity.this,"提交失败");
                            }
                        }
                    },null);
                }else {
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    CommonUtils.showToast(UpLoadIdcardActivity.this,"提交失败");
                }
            }
        },null);
    }

    //提交图片信息到服务器
    private void submitIdcard()
    {
        if (!TextUtils.isEmpty(frontKey)&&!TextUtils.isEmpty(backKey))
        {
            // The session flag is raised before the request is sent, so it stays set even if the
            // request later fails.
            if (mSession.isAuthPending())
            {
                mSession.setUpPinganMsg(true);
            }
            // TreeMap keeps the parameters ordered by key, so backKey comes before frontKey.
            TreeMap<String ,Object> map = new TreeMap<>();
            map.put("frontKey",frontKey);
            map.put("backKey",backKey);
            new ApiClient(appContext).requestWithParams(this,ApiAction.RISK_ID_CARD_INFO,map);
        }
    }
}
